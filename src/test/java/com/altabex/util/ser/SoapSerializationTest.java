/*
 * Round-trips messages through SDMessageSerializer's SOAP envelope and SDMessageDeserializer to
 * check that text holding markup, quotes and newlines comes back unchanged. Note is a minimal
 * SDSerializable: serialize writes one element with the text in an escaped attribute, and parse
 * steps to that element from a reader that body() leaves at the envelope body. Further tests cover
 * a fault's text, an argument map written as "a" elements, and the string encodings of
 * MessageSerializer and MessageDeserialize, including Null sentinels and typed arrays.
 */
package com.altabex.util.ser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.altabex.client.wp.SDResponse;
import com.altabex.client.wp.TraceInfo;
import com.altabex.exception.SDRuntimeMessageOnlyException;
import com.altabex.util.Null;
import com.altabex.util.SDBooleanArray;
import com.altabex.util.SDDoubleArray;
import com.altabex.util.SDHtmlEscaper;
import com.altabex.util.SDIntArray;
import com.altabex.util.SDLongArray;
import com.altabex.util.SDStringArray;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.junit.Test;

public class SoapSerializationTest {

    /** Writes and reads back one element carrying its text as an attribute. */
    static class Note implements SDSerializable {
        String text;

        Note(String text) {
            this.text = text;
        }

        public void serialize(Writer w) {
            try {
                w.write("<note t=\"");
                // Under XML attribute normalization, a literal newline would read back as a space;
                // the escaper writes it as &#10; instead, and turns <, & and the quote into
                // references.
                SDHtmlEscaper.escape(text, w);
                w.write("\"/>");
            } catch (IOException e) {
                // serialize declares no IOException, so a writer failure is wrapped unchecked.
                throw new RuntimeException(e);
            }
        }

        public void parse(XMLStreamReader rdr) throws XMLStreamException {
            // nextTag skips whitespace to the note's start tag, and the null namespace matches the
            // unqualified attribute t.
            rdr.nextTag();
            text = rdr.getAttributeValue(null, "t");
        }
    }

    private static XMLStreamReader body(StringWriter w) throws Exception {
        // deserializeEnvelope reads bytes, so the written text is encoded as UTF-8 first.
        return SDMessageDeserializer.deserializeEnvelope(new ByteArrayInputStream(w.toString().getBytes("UTF-8")));
    }

    @Test
    public void envelopeAndFaultReadBack() throws Exception {
        StringWriter w = new StringWriter();
        SDMessageSerializer.serializeAsSOAP(w, new Note("a<b & \"c\"\n"));
        Note back = new Note(null);
        back.parse(body(w));
        assertEquals("a<b & \"c\"\n", back.text);

        w = new StringWriter();
        // For an exception, serialize writes a SOAP fault, with the fixed faultstring "Server
        // Error" and the exception's own message in detailedErrorMessage.
        SDMessageSerializer.serialize(w, new SDRuntimeMessageOnlyException("bad <x> & y"));
        XMLStreamReader r = body(w);
        nextStart(r, "faultstring");
        assertEquals("Server Error", r.getElementText());
        nextStart(r, "detailedErrorMessage");
        assertEquals("bad <x> & y", r.getElementText());
    }

    @Test
    public void traceInfoWithMarkupReadsBack() throws Exception {
        StringWriter w = new StringWriter();
        SDMessageSerializer.serializeAsSOAP(w, new SDResponse(null, null, -1, new TraceInfo("a<b & c", "<log> \"x\"")));
        TraceInfo back = SDResponse.deserialize(body(w)).getTr();
        assertEquals("a<b & c", back.getTrace());
        assertEquals("<log> \"x\"", back.getLogMsg());
    }

    private static void nextStart(XMLStreamReader r, String name) throws XMLStreamException {
        // The loop has no end-of-document check, so a missing element ends in an exception from
        // next().
        while (r.next() != XMLStreamReader.START_ELEMENT || !name.equals(r.getLocalName())) {
        }
    }

    @Test
    public void mapAndValuesRoundTrip() throws Exception {
        // The insertion order is kept, so the entries are written as s, arr, n.
        Map<String, Object> args = new LinkedHashMap<String, Object>();
        args.put("s", "v<1");
        args.put("arr", new String[] { "p|q", "b\\c", "" });
        args.put("n", Null.STRING);
        StringWriter w = new StringWriter();
        SDMessageSerializer.openSoapEnvelope(w);
        // The key set marks which entries are arrays; the reads below expect ar="1" on such an
        // entry and no ar attribute on the others.
        SDMessageSerializer.serializeMap(w, "a", Collections.singleton("arr"), args);
        SDMessageSerializer.closeSoapEnvelope(w);
        final Map<String, String[]> read = new LinkedHashMap<String, String[]>();
        // Each "a" element is gathered into read as its k attribute mapped to its v and ar
        // attributes.
        SDMessageDeserializer.deserialize(w.toString().getBytes("UTF-8"), new SDPullParseable() {
            public void parse(XMLStreamReader r) throws XMLStreamException {
                while (r.hasNext()) {
                    if (r.next() == XMLStreamReader.START_ELEMENT && "a".equals(r.getLocalName())) {
                        read.put(r.getAttributeValue(null, "k"),
                                new String[] { r.getAttributeValue(null, "v"), r.getAttributeValue(null, "ar") });
                    }
                }
            }
        });
        assertArrayEquals(new String[] { "v<1", null }, read.get("s"));
        // The whole array travels packed in one v attribute and is unpacked with its |, backslash
        // and empty element intact.
        assertArrayEquals(new String[] { "p|q", "b\\c", "" }, MessageDeserialize.toStringArray(read.get("arr")[0]));
        assertEquals("1", read.get("arr")[1]);
        // Null.STRING is written without a v attribute, so it reads back as null.
        assertArrayEquals(new String[] { null, null }, read.get("n"));

        // Null.INT reads back as Integer.MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, MessageDeserialize.toInt(MessageSerializer.toString(Null.INT)));
        assertEquals(-5L, MessageDeserialize.toLong(MessageSerializer.toString(-5L)));
        // NaN never equals itself, so isNaN checks the round trip.
        assertTrue(Double.isNaN(MessageDeserialize.toDouble(MessageSerializer.toString(Double.NaN))));
        assertTrue(MessageDeserialize.toBoolean(MessageSerializer.toString(true)));
        assertNull(MessageDeserialize.toString(MessageSerializer.toString((String) null)));

        SDIntArray ints = new SDIntArray(new int[] { 1, Null.INT, 3 });
        assertEquals(ints, MessageDeserialize.toSDIntArray(MessageSerializer.toString(ints)));
        SDLongArray longs = new SDLongArray(new long[] { Null.LONG, 7 });
        assertEquals(longs, MessageDeserialize.toSDLongArray(MessageSerializer.toString(longs)));
        SDDoubleArray doubles = new SDDoubleArray(new double[] { 1.5, Double.NaN });
        // assertArrayEquals with a delta counts NaN as equal to NaN, which assertEquals on the
        // arrays would not show here.
        assertArrayEquals(doubles.toArray(), MessageDeserialize.toSDDoubleArray(MessageSerializer.toString(doubles)).toArray(), 0);
        SDBooleanArray bools = new SDBooleanArray(new boolean[] { true, false });
        assertEquals(bools, MessageDeserialize.toSDBooleanArray(MessageSerializer.toString(bools)));
        SDStringArray strings = new SDStringArray(new String[] { "x|y", "z" });
        assertEquals(strings, MessageDeserialize.toSDStringArray(MessageSerializer.toString(strings)));
        assertEquals(0, MessageDeserialize.toSDIntArray(MessageSerializer.toString(new SDIntArray(0))).size());
        // A Null.INT element is written as an empty string.
        assertArrayEquals(new String[] { "1", "" }, MessageSerializer.toStringArray(new SDIntArray(new int[] { 1, Null.INT })));
    }
}
