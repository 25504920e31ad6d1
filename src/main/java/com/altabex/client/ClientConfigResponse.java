/*
 * Carries the dispatcher's answer to a configuration request: the dispatcher id, the request and
 * session timeouts, the default-response flag and one ApplicationClientConfig per inline service.
 * serialize writes a ccs element with four attributes, followed by each app's own serialization.
 * parse reads them back in the same order and hands each app element to a new
 * ApplicationClientConfig. A Fault element fills the inherited soapFault instead.
 */
package com.altabex.client;

import com.altabex.client.outofband.ApplicationClientConfig;
import com.altabex.exception.SDSOAPFaultDetail;
import com.altabex.util.SDCategory;
import com.altabex.util.SDLogger;
import com.altabex.util.StringUtil;
import com.altabex.util.ser.SDMessageDeserializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * The response to a client configuration request. Holds all the needed configuration data of all applications.
 *
 *
 */
public class ClientConfigResponse extends RtisResponseMessage
{
	private int requestTimeoutMilliSec;
	private int sessionIdleTimeoutMilliSec;
	private boolean clientDeliversDefaultResponse;
	private String dispatcherId;

	protected static final SDCategory log = SDLogger.getInstance(ClientConfigResponse.class);

	public ClientConfigResponse()
	{
		super(RtisMessageType.CLIENT_CONFIG_RESPONSE);
	}

	/**
	 * Holds the configuration of all known applications.
	 */
	private List<ApplicationClientConfig> apps = null;

	public void addApp(ApplicationClientConfig app)
	{
		// The list is created on the first add, so a response with no apps keeps apps null and
		// getApps returns null.
		if (apps == null)
		{
			apps = new ArrayList<ApplicationClientConfig>();
		}
		apps.add(app);
	}

	public void setApps(List<ApplicationClientConfig> apps)
	{
		// Keeps the caller's list itself, so later changes to that list show through this
		// response.
		this.apps = apps;
	}

	public List<ApplicationClientConfig> getApps()
	{
		return apps;
	}

	public String getDispatcherId()
	{
		// Never returns null, so serialize writes d="" when no id was set.
		return dispatcherId == null ? "" : dispatcherId;
	}

	public void setDispatcherId(String dispatcherId)
	{
		this.dispatcherId = dispatcherId;
	}

	public boolean getClientDeliversDefaultResponse()
	{
		return clientDeliversDefaultResponse;
	}

	public void setClientDeliversDefaultResponse(boolean clientDeliversDefaultResponse)
	{
		this.clientDeliversDefaultResponse = clientDeliversDefaultResponse;
	}

	public int getRequestTimeoutMilliSec()
	{
		return requestTimeoutMilliSec;
	}

	public void setRequestTimeoutMilliSec(int requestTimeoutMilliSec)
	{
		this.requestTimeoutMilliSec = requestTimeoutMilliSec;
	}

	public int getSessionIdleTimeoutMilliSec()
	{
		return sessionIdleTimeoutMilliSec;
	}

	public void setSessionTimeoutMilliSec(int sessionTimeoutMilliSec)
	{
		// Despite the setter's name, it writes sessionIdleTimeoutMilliSec, the value
		// getSessionIdleTimeoutMilliSec returns and serialize writes as sto.
		this.sessionIdleTimeoutMilliSec = sessionTimeoutMilliSec;
	}

	public void trace(SDCategory log, int indent)
	{
		if (Trace.RTIS_MESSAGES || Trace.SDCLIENT)
		{
			log.debug("{0}Client Config Response, dispatcherId:{1}, requestTimeout:{2}, sessionTimeout:{3}, clientDeliversDefaultResponse:{4}",
					new Object[] {
					StringUtil.spaces(indent),
					getDispatcherId(),
					String.valueOf(requestTimeoutMilliSec),
					String.valueOf(sessionIdleTimeoutMilliSec),
					String.valueOf(clientDeliversDefaultResponse) });

			if (apps != null)
			{
				for (ApplicationClientConfig appConfig : apps)
				{
					// Each app traces itself two spaces deeper than this header line.
					appConfig.trace(indent + 2);
				}
			}
		}
	}

	public static ClientConfigResponse deserialize(byte[] bytes) throws XMLStreamException
	{
		ClientConfigResponse ccr = new ClientConfigResponse();
		SDMessageDeserializer.deserialize(bytes, ccr);
		return ccr;
	}

	public static ClientConfigResponse deserialize(InputStream is) throws XMLStreamException
	{
		ClientConfigResponse ccr = new ClientConfigResponse();
		SDMessageDeserializer.deserialize(is, ccr);
		return ccr;
	}

	public void parse(XMLStreamReader reader)
			throws XMLStreamException
	{
		String localName;

		// Starts from the reader's current event rather than advancing first, so a reader already
		// positioned on ccs has that element handled.
		for (int event = reader.getEventType();
			 event != XMLStreamConstants.END_DOCUMENT;
			 event = reader.next())
		{
			switch (event)
			{
				case XMLStreamConstants.START_ELEMENT:
					localName = reader.getLocalName();
					if (Trace.RTIS_XML)
					{
						log.debug("XML: startElement, name={0}", new Object[] { localName });
					}
					if (localName.equals("ccs"))
					{
						// Attributes are read by position, not by name: 0 to 3 must be d, rto, sto
						// and ddr, in the order serialize writes them. A non-numeric rto or sto
						// throws NumberFormatException.
						this.setDispatcherId(reader.getAttributeValue(0));
						this.setRequestTimeoutMilliSec(Integer.parseInt(reader.getAttributeValue(1)));
						this.setSessionTimeoutMilliSec(Integer.parseInt(reader.getAttributeValue(2)));
						this.setClientDeliversDefaultResponse(Boolean.valueOf(reader.getAttributeValue(3)));
					}
					else if (localName.equals("app"))
					{
						ApplicationClientConfig app = new ApplicationClientConfig();
						this.addApp(app);
						// The app parser advances the shared reader, so this loop resumes from
						// wherever that parser stops.
						app.parse(reader);
					}
					else if (localName.equals("Fault"))
					{
						soapFault = new SDSOAPFaultDetail();
						soapFault.parse(reader);
					}
					break;

				case XMLStreamConstants.END_ELEMENT:
					// Returns at the closing ccs tag, leaving the reader on it; without that end
					// tag the loop runs to END_DOCUMENT.
					if ("ccs".equals(reader.getLocalName())) return;
					break;
			}
		}
	}

	public void serialize(Writer w)
	{
		try
		{
			// For example, id d1, timeouts 5000 and 60000 and flag true give <ccs d="d1"
			// rto="5000" sto="60000" ddr="true">, then the apps, then </ccs>.
			w.write("<ccs d=\"");
			w.write(getDispatcherId());
			w.write("\" rto=\"");
			w.write(String.valueOf(getRequestTimeoutMilliSec()));
			w.write("\" sto=\"");
			w.write(String.valueOf(getSessionIdleTimeoutMilliSec()));
			w.write("\" ddr=\"");
			w.write(String.valueOf(getClientDeliversDefaultResponse()));
			w.write("\">");
			if (apps != null)
			{
				for (ApplicationClientConfig app : apps)
				{
					app.serialize(w);
				}
			}
			w.write("</ccs>");
		}
		catch (IOException e)
		{
			// A write failure is only logged, so the writer may be left holding a partial element.
			if (log.isErrorEnabled()) log.error(e);
		}
	}
}
