/*
 * Builds a runtime exception from a Fault element in the response XML, taking its message from the
 * text of the detailedErrorMessage element. It can only be read from XML; serialize always throws
 * UnsupportedOperationException.
 */
package com.altabex.client.wp;

import com.altabex.util.ser.SDSerializable;

import java.io.Writer;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * <p/>
 * &lt;Fault&gt;
 */
public class WPException extends RuntimeException implements SDSerializable
{
  String msg = null;
  
  public WPException(String message) 
    {
        super();
        msg = message;
    }
    
    public WPException() 
    {
        super();
    }
    
    /**
     * Returns the parsed or given text rather than the superclass message, or null if no
     * detailedErrorMessage was found.
     */
    public String getMessage()
    {
    	return msg;
    }

    public void serialize(Writer w) 
    {
        throw new UnsupportedOperationException();
    }
    
    public void parse(XMLStreamReader reader) throws XMLStreamException
    {
        // Starts at the reader's current event, which is the Fault start tag when called from
        // checkForFault. It stops at the end of the document or once the first detailedErrorMessage
        // is read, leaving the reader on that element's end tag.
        for (int event = reader.getEventType(); event != XMLStreamConstants.END_DOCUMENT; event = reader.next())
          {
            switch (event)
            {
                case XMLStreamConstants.START_ELEMENT:
                    String name = reader.getLocalName();
                    if ("detailedErrorMessage".equals(name)) 
                    {
                    	msg = reader.getElementText();                    	
                    	return;
                    }
                    break;
                case XMLStreamConstants.END_ELEMENT:
                    name = reader.getLocalName();
                    if ("detailedErrorMessage".equals(name)) 
                    {
                    	return;
                    }
                    break;
            }
        }
    }
}
