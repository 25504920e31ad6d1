/*
 * Implemented by objects that read their own content from the StAX reader that
 * SDMessageDeserializer hands them.
 */
package com.altabex.util.ser;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public interface SDPullParseable {

    /**
     * Parse the given XML.
     *
     * @param rdr A {@link XMLStreamReader} to read from.
     */
    public void parse(XMLStreamReader rdr) throws XMLStreamException;

}
