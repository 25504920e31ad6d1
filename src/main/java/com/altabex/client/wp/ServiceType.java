/*
 * Wraps a single service-type string, written and read as an st element that holds only text.
 * Unlike the section classes, parse advances to the st start tag itself, so the reader must stand
 * before it.
 */
package com.altabex.client.wp;

import com.altabex.client.Trace;
import com.altabex.util.SDCategory;
import com.altabex.util.SDLogger;

import java.io.IOException;
import java.io.Writer;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * <p/>
 * &lt;st&gt;...&lt;/st&gt;
 */
public class ServiceType extends WPElement 
{
    private static final SDCategory log = SDLogger.getInstance(ServiceType.class);

    String serviceType = null;

    public ServiceType(String serviceType) 
    {
		super();
		this.serviceType = serviceType;
    }

    public ServiceType() 
    {
		super();
    }

    protected void serializeBody(Writer w) 
    {
		try 
		{
		    // The string is the whole body, with no child elements.
		    w.write(serviceType);
		} 
		catch (IOException e)
		{
		    log.error(SER_MSG[0], SER_MSG[1], new Object[] { "ServiceType" }, e);
		}
    }

    public String getSt()
    {
		return serviceType;
    }

    public void serialize(Writer w)
    {
    	serialize(w, "st");
    }

    public void parse(XMLStreamReader reader) throws XMLStreamException 
    {
    	WPElement.nextTag(reader);
		String localName = reader.getLocalName();
		
		if (Trace.RTIS_MESSAGES) {
		    log.debug("Parsing ServiceType {0}", new Object[] { localName });
		}

		// getElementText reads the text and leaves the reader on the st end tag, which the assert
		// checks. If the st element has child elements, it throws XMLStreamException.
		serviceType = reader.getElementText();
		 
        assert reader.isEndElement();

		if (Trace.RTIS_MESSAGES) {
		    localName = reader.getLocalName();
		    log.debug("Parsed ServiceType {0}", new Object[] { localName });
		}
    }
    
    public static ServiceType deserialize(XMLStreamReader reader) throws XMLStreamException 
    {
    	ServiceType st = new ServiceType();
    	st.parse(reader);
    	return st;
    }
    
}
