/*
 * Represents the empty message that asks a dispatcher for the client configuration. It serializes
 * to a bare ccr element and reads no content back, so the type code set in the constructor is all
 * it carries. The static deserialize methods create an instance and pass it, with the input, to
 * SDMessageDeserializer.
 */
package com.altabex.client;

import com.altabex.util.SDCategory;
import com.altabex.util.SDLogger;
import com.altabex.util.ser.SDMessageDeserializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * The request for an out-of-bound client configuration gathering. It contains nothing but it's
 * invocation is enough to get the complete configuration of all inline services and integration
 * points deployed to the dispatcher.
 *
 *
 */
public class ClientConfigRequest extends RtisMessage
{
	static final SDCategory log = SDLogger.getInstance(ClientConfigRequest.class);

	public ClientConfigRequest()
	{
		super(RtisMessageType.CLIENT_CONFIG_REQUEST);
	}

	public void trace(SDCategory log)
	{
		if (Trace.RTIS_MESSAGES || Trace.SDCLIENT) log.debug("ClientConfigRequest");
	}

	public void serialize(Writer w)
	{
		try
		{
			// The request has no fields, so this one empty element is its whole body.
			w.write("<ccr/>");
		}
		catch (IOException e)
		{
			log.error("SD_EX_ClientConfigRequest_Serialize", "Could not serialize a client " +
					"configuration request.", e);
		}
	}

	public void parse(XMLStreamReader reader)
			throws XMLStreamException
	{
		// Nothing is read because the element has no attributes or children; the call only traces.
		if (Trace.RTIS_XML)
		{
			log.debug("XML: startElement, name={0}", new Object[] { reader.getLocalName() });
		}
	}

	public static ClientConfigRequest deserialize(byte[] bytes) throws XMLStreamException
	{
		ClientConfigRequest ccr = new ClientConfigRequest();
		SDMessageDeserializer.deserialize(bytes, ccr);
		return ccr;
	}

	public static ClientConfigRequest deserialize(InputStream is) throws XMLStreamException
	{
		ClientConfigRequest ccr = new ClientConfigRequest();
		SDMessageDeserializer.deserialize(is, ccr);
		return ccr;
	}
}
