/*
 * Runs StAX pull parsing over incoming XML messages, handing each reader to an SDPullParseable
 * that consumes it. One static XMLInputFactory, configured in the static block, serves every call.
 * Readers are closed by deserialize but left open by deserializeEnvelope, whose caller takes over
 * a reader positioned on the Body element. The byte-array form wraps the bytes in a stream and
 * logs the decoded input when parsing fails.
 */
package com.altabex.util.ser;

import com.altabex.util.SDByteArrayInputStream;
import com.altabex.util.SDCategory;
import com.altabex.util.SDLogger;
import com.altabex.util.UTF8;

import java.io.InputStream;
import java.io.UTFDataFormatException;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

@SuppressWarnings({"JavadocReference"})
public class SDMessageDeserializer {

    protected static final SDCategory log = SDLogger.getInstance(SDMessageDeserializer.class);

    // Set once in the static block; after that it is only used to create readers.
    private static XMLInputFactory factory = null;

    static {
        try {
            // Looks up the implementation registered under XMLInputFactory's name through this
            // class's class loader; if that throws FactoryConfigurationError, the default lookup
            // is used instead.
            factory = XMLInputFactory.newInstance(XMLInputFactory.class.getName(),
                SDMessageDeserializer.class.getClassLoader());
        }
        catch (FactoryConfigurationError e) {
            factory = XMLInputFactory.newInstance();
        }

        // Do not resolve DTDs or external entities in incoming messages
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);

        // The property belongs to one StAX implementation, so it is set only when the factory
        // reports support, because setProperty throws IllegalArgumentException for an unknown
        // property.
        if (factory.isPropertySupported("com.ctc.wstx.normalizeLFs")) {
            factory.setProperty("com.ctc.wstx.normalizeLFs", Boolean.FALSE);
        }
    }

    /**
     * Deserialize from bytes of UTF-8 encoded XML
     *
     * @see #deserialize(java.io.InputStream, com.altabex.util.ser.SDPullParseable)
     */
    public static void deserialize(byte[] bytes, SDPullParseable contentHandler)
        throws XMLStreamException {
        SDByteArrayInputStream bais = new SDByteArrayInputStream(bytes);
        // success becomes true only after deserialize returns, so the finally block logs on any
        // exception, checked or unchecked, while that exception still reaches the caller.
        boolean success = false;
        try {
            deserialize(bais, contentHandler);
            success = true;
        }
        finally {
            if (!success) {
                if (log.isErrorEnabled()) {
                    // The whole input is decoded and logged for diagnosis; if the bytes are not
                    // valid UTF-8, a decoding error is logged instead.
                    try {
                        log.error("SD_ERROR_SDMessageDeserializer.ParserErrorBytes",
                            "Error while trying to deserialize from bytes: {0}",
                            new Object[]{UTF8.decode(bytes)});
                    }
                    catch (UTFDataFormatException e) {
                        log.error("SD_ERROR_SDMessageDeserializer.UTFDataFormatError",
                            "Invalid UTF-8 data", e);
                    }
                }
            }
        }
    }

    /**
     * Deserialize from an input stream.
     */
    public static void deserialize(InputStream istream, SDPullParseable staxParser)
        throws XMLStreamException {
        // close runs in finally, so the reader is freed even when parse throws; it does not close
        // istream, which stays with the caller.
        XMLStreamReader reader = factory.createXMLStreamReader(istream);
        try {
            staxParser.parse(reader);
        }
        finally {
            reader.close();
        }
    }

    /**
     * Deserialize envelope and return pointer to start of body.
     */
    public static XMLStreamReader deserializeEnvelope(InputStream is) throws XMLStreamException {
        // The reader is returned open, so the caller must close it once the body is read.
        XMLStreamReader reader = factory.createXMLStreamReader(is);
        // Advance to <Body>
        do {
            // nextTag returns only START_ELEMENT or END_ELEMENT events, which keeps getLocalName
            // valid in the loop test; if there is no Body element, the loop runs past the end of
            // the document and the reader throws.
            nextTag(reader);
        } while (!"Body".equals(reader.getLocalName()));
        return reader;
    }

    /*
    * Move to the next START or END tag, skipping all other events.
    */
    private static int nextTag(XMLStreamReader reader) throws XMLStreamException {
        // Unlike XMLStreamReader.nextTag, which throws on non-whitespace text, this skips text,
        // comments and every other non-tag event.
        int event;
        do {
            event = reader.next();
            if (event == XMLStreamReader.START_ELEMENT || event == XMLStreamReader.END_ELEMENT) {
                return event;
            }
        } while (true);
    }


}
