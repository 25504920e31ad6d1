/*
 * Carries a trace string and a log message, either as a tr element with trace and log children or
 * as two objects in Java serialization. Parse expects the reader to be on the tr start tag, which
 * is where SDResponse leaves it.
 */
package com.altabex.client.wp;

import com.altabex.client.Trace;
import com.altabex.exception.SDRuntimeException;
import com.altabex.util.SDCategory;
import com.altabex.util.SDHtmlEscaper;
import com.altabex.util.SDLogger;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Writer;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class TraceInfo extends WPElement implements Externalizable {
    private static final SDCategory log = SDLogger.getInstance(TraceInfo.class);

    String trace = null;
    String logMsg = null;

    public TraceInfo(String trace, String logMsg) {
	super();
	this.trace = trace;
	this.logMsg = logMsg;
    }

    public TraceInfo() {
	super();
    }

    public String getTrace() {
	return trace;
    }

    public String getLogMsg() {
	return logMsg;
    }

    public void serialize(Writer w) {
	serialize(w, "tr");
    }

    protected void serializeBody(Writer w) {
	try {
	    // Both children are always written, and a null field gives an empty element. Parsing that
	    // output yields empty strings, so null does not survive an XML round trip.
	    w.write("<trace>");
	    if (trace != null) {
		SDHtmlEscaper.escape(trace, w);
	    }
	    w.write("</trace>");
	    w.write("<log>");
	    if (logMsg != null) {
		SDHtmlEscaper.escape(logMsg, w);
	    }
	    w.write("</log>");
	} catch (IOException e) {
	    log.error(SER_MSG[0], SER_MSG[1],
		    new Object[] { "TraceInfo" }, e);
	}
    }

    @Override
    public void parse(XMLStreamReader reader) throws XMLStreamException {
	String localName = reader.getLocalName();

	if (Trace.RTIS_MESSAGES) {
	    log.debug("Parsing TraceInfo {0}", new Object[] { localName });
	}

	WPElement.nextTag(reader);
	localName = reader.getLocalName();
	// The children must appear as trace, then log; any other name fails with SDRuntimeException.
	if (!localName.equals("trace"))
	    throw new SDRuntimeException(ERR_MSG[0], ERR_MSG[1]);
	trace = reader.getElementText();
	WPElement.nextTag(reader);
	localName = reader.getLocalName();
	if (!localName.equals("log")) {
	    throw new SDRuntimeException(ERR_MSG[0], ERR_MSG[1]);
	}
	logMsg = reader.getElementText();

	// Moves from the log end tag to the tr end tag.
	int event = WPElement.nextTag(reader);
	assert (event == XMLStreamReader.END_ELEMENT);

	if (Trace.RTIS_MESSAGES) {
	    localName = reader.getLocalName();
	    log.debug("Parsed TraceInfo {0}", new Object[] { localName });
	}
    }

    public void readExternal(ObjectInput in) throws IOException,
	    ClassNotFoundException {
	// Must match the order in writeExternal: trace first, then logMsg.
	trace = (String) in.readObject();
	logMsg = (String) in.readObject();
    }

    public void writeExternal(ObjectOutput out) throws IOException {
	out.writeObject(trace);
	out.writeObject(logMsg);
    }

}
