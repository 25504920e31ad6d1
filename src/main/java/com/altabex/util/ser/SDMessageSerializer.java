/*
 * Writes outgoing messages and faults as SOAP envelopes to a Writer. openSoapEnvelope and
 * closeSoapEnvelope bracket the content, and openSoapFault and closeSoapFault bracket the fault's
 * detail text, so each pair must be called in order around what goes between them. IOExceptions
 * from the writer are rethrown as the unchecked SDRuntimeException. serializeMap writes a map as a
 * run of self-closing elements carrying the key and value as attributes.
 */
package com.altabex.util.ser;

import com.altabex.client.RtisMessage;
import com.altabex.exception.SDMessageOnlyException;
import com.altabex.exception.SDRuntimeException;
import com.altabex.util.HTMLEscapingWriter;
import com.altabex.util.Null;
import com.altabex.util.SDCategory;
import com.altabex.util.SDHtmlEscaper;
import com.altabex.util.SDLogger;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SDMessageSerializer {

    protected static final SDCategory log = SDLogger.getInstance(SDMessageSerializer.class);

    public static void serialize(Writer w, Throwable t) {
        try {
            openSoapEnvelope(w);
            openSoapFault(w);

            // The detail text goes through HTMLEscapingWriter, while the fault and envelope tags
            // are written straight to w.
            PrintWriter pw = new PrintWriter(new HTMLEscapingWriter(w));
            // An SDMessageOnlyException contributes only its message; any other throwable writes
            // its full stack trace into the detail.
            if (t instanceof SDMessageOnlyException) {
                pw.print(t.getMessage());
            }
            else {
                t.printStackTrace(pw);
            }
            // PrintWriter records IOExceptions instead of throwing them, so checkError is the only
            // way to see a failed write; it also flushes, pushing the escaped text to w before
            // closeSoapFault writes the closing tags.
            if (pw.checkError()) {
                throw new SDRuntimeException("EX_SDMessageSerializer.serializeThrowable.ioError",
                    "Error writing SOAP fault");
            }

            closeSoapFault(w);
            closeSoapEnvelope(w);
        }
        catch (IOException e) {
            throw new SDRuntimeException(e);
        }
    }

    /**
     * Writes only the fault, for a caller that has already opened an envelope and will close it; a
     * null errorMessage is printed as "null".
     */
    public static void serializeFaultInsideEnvelope(Writer w, String errorMessage) {
        openSoapFault(w);

        PrintWriter pw = new PrintWriter(new HTMLEscapingWriter(w));
        pw.print(errorMessage);
        if (pw.checkError()) {
            throw new SDRuntimeException(
                "EX_SDMessageSerializer.serializeFaultInisdeEnvelope.ioError",
                "Error writing SOAP fault");
        }

        closeSoapFault(w);
    }


    /**
     * The fault code and fault string are fixed; only the text inside detailedErrorMessage varies,
     * and this method leaves that element open.
     */
    private static void openSoapFault(Writer w) {
        try {
            w.write("<env:Fault><faultcode>env:Server</faultcode>" +
                "<faultstring>Server Error</faultstring>" +
                "<detail><detailedErrorMessage>");
        }
        catch (IOException e) {
            throw new SDRuntimeException(e);
        }
    }

    private static void closeSoapFault(Writer w) {
        try {
            w.write("</detailedErrorMessage></detail></env:Fault>");
        }
        catch (IOException e) {
            throw new SDRuntimeException(e);
        }
    }

    /**
     * msg writes its own content between the envelope tags.
     */
    public static void serializeAsSOAP(Writer w, RtisMessage msg) {
        try {
            openSoapEnvelope(w);
            msg.serialize(w);
            closeSoapEnvelope(w);
        }
        catch (IOException e) {
            throw new SDRuntimeException(e);
        }
    }

    public static void serializeAsSOAP(Writer w, RtisMessage msg, String trace, String logmsg) {
        try {
            openSoapEnvelope(w);
            msg.serialize(w, trace, logmsg);
            closeSoapEnvelope(w);
        }
        catch (IOException e) {
            throw new SDRuntimeException(e);
        }
    }

    /**
     * A null argument is skipped, so with both null the result is an empty Body; otherwise first
     * is written before second.
     */
    public static void serializeAsSOAP(Writer w, SDSerializable first, SDSerializable second) {
        try {
            openSoapEnvelope(w);
            if (first != null)
                first.serialize(w);
            if (second != null)
                second.serialize(w);
            closeSoapEnvelope(w);
        }
        catch (IOException e) {
            throw new SDRuntimeException(e);
        }
    }


    public static void serializeAsSOAP(Writer w, SDSerializable arg) {
        try {
            openSoapEnvelope(w);
            if (arg != null)
                arg.serialize(w);
            closeSoapEnvelope(w);
        }
        catch (IOException e) {
            throw new SDRuntimeException(e);
        }
    }


    /**
     * Declares the env prefix that the fault elements also use, so fault output is well-formed
     * only inside this envelope.
     */
    public static void openSoapEnvelope(Writer w) throws IOException {
        w.write("<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\"><env:Body>");
    }

    public static void closeSoapEnvelope(Writer w) throws IOException {
        w.write("</env:Body></env:Envelope>");
    }

    /**
     * Each entry becomes one self-closing element: with tag "a", key "x" and value 5 the output is
     * <a k="x" v="5"/>, and if arrayArgs contains "x", ar="1" follows v. Entries are written in
     * the map's iteration order.
     */
    public static <T> void serializeMap(Writer w, String tag, Set<String> arrayArgs,
        Map<String, T> m) {
        // Checked only when assertions are enabled; otherwise an empty map writes nothing and a
        // null map throws NullPointerException.
        assert (m != null && !m.isEmpty());

        try {
            Iterator<Map.Entry<String, T>> it = m.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<String, T> entry = it.next();
                String key = entry.getKey();
                T value = entry.getValue();
                w.write("<");
                w.write(tag);
                w.write(" k=\"");
                SDHtmlEscaper.escape(key.toString(), w);
                // serialize value of the map
                String s = null;
                // Any array value is cast to String[] and joined with '|', so an array of another
                // element type throws ClassCastException; other values use toString, and a null
                // value throws NullPointerException here.
                if (value.getClass().isArray()) {
                    s = MessageSerializer.toString((String[]) value);
                }
                else {
                    s = value.toString();
                }
                // Serialize the value unless null
                if (!Null.isNull(s)) {
                    // When Null.isNull(s) is true, the v attribute is left out entirely rather
                    // than written empty.
                    w.write("\" v=\"");
                    SDHtmlEscaper.escape(s, w);
                }
                // array args
                if (arrayArgs != null && arrayArgs.contains(key)) {
                    // Each attribute write begins with the closing quote of the one before it,
                    // which is why a single '"/>' can end the element whatever attributes were
                    // written.
                    w.write("\" ar=\"1");
                }
                w.write("\"/>");
            }
        }
        catch (IOException e) {
            throw new SDRuntimeException(e);
        }
    }


}
