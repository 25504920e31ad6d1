/*
 * Serves as the base class for the wire-protocol XML elements. serialize writes the start tag and
 * optional namespace, then the body each subclass supplies through serializeBody, then the closing
 * tag. nextTag lets every parse method skip text and comments, and turns a Fault element into a
 * thrown WPException.
 */
package com.altabex.client.wp;

import com.altabex.util.SDCategory;
import com.altabex.util.SDLogger;
import com.altabex.util.ser.SDSerializable;

import java.io.IOException;
import java.io.Writer;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public abstract class WPElement implements SDSerializable {
    protected static final String DS_NAMESPACE_STR = "xmlns=\"http://www.altabex.com/schema/services/DecisionService\"";
    private static final SDCategory log = SDLogger.getInstance(WPElement.class);

    /**
     * Writes the namespace by default, which a top-level element needs; nested children pass
     * false.
     */
    public void serialize(Writer w, String elem) {
	serialize(w, elem, true);
    }

    public void serialize(Writer w, String elem, boolean writeNamespace) {
	try {
	    w.write("<");
	    w.write(elem);
	    if (writeNamespace) {
		w.write(" ");
		w.write(DS_NAMESPACE_STR);
	    }
	    w.write(">");
	    serializeBody(w);
	    w.write("</");
	    w.write(elem);
	    w.write(">");
	} catch (IOException e) {
	    log.error(SER_MSG[0], SER_MSG[1],
		    new Object[] { "WPElement" }, e);
	}
    }

    protected abstract void serializeBody(Writer w);

    // Advances to the next start element, end element or end of document;
    // a start element named "Fault" is thrown as a WPException.
    protected static int nextTag(XMLStreamReader reader)
	    throws XMLStreamException {
	int event = -1;
	for (event = reader.next();; event = reader.next()) {
	    switch (event) {
	    // Every other event, such as text or comments, is skipped.
	    case XMLStreamReader.START_ELEMENT:
		checkForFault(reader);
		return event;
	    case XMLStreamReader.END_ELEMENT:
		return event;
	    case XMLStreamReader.END_DOCUMENT:
		return event;
	    }
	}
    }

    protected static void checkForFault(XMLStreamReader reader)
	    throws XMLStreamException {
	String name = reader.getLocalName();
	// The exception is parsed from the Fault start tag onward before it is thrown, so its message
	// comes from that element's contents.
	if (name.equals("Fault")) {
	    WPException ex = new WPException();
	    ex.parse(reader);
	    throw ex;
	}
    }
}
