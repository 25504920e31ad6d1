/*
 * Holds one application's client configuration (its name, a data version, an application-wide
 * default response, and a map from Integration Point name to that point's default response or
 * null) and converts it to and from a compact XML form. serialize writes an app element with a and
 * v attributes, then the application default response, then one e element per map entry. parse
 * reads that shape back from a StAX reader and expects responses as eps elements. An eps inside an
 * e element becomes that entry's response; one outside any e becomes the application default.
 * Entries are added through addEntryPointDefaultResponse, which creates the map on first use and
 * flags non-null responses as defaults.
 */
package com.altabex.client.outofband;

import com.altabex.client.IntegrationPointResponse;
import com.altabex.client.IntegrationPointResponseInterface;
import com.altabex.client.Trace;
import com.altabex.sdo.interfaces.client.ChoiceArrayInterface;
import com.altabex.util.SDCategory;
import com.altabex.util.SDHtmlEscaper;
import com.altabex.util.SDLogger;
import com.altabex.util.StringUtil;
import com.altabex.util.ser.SDSerializable;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Client configuration of an application: the application level default response
 * and the default responses of its Integration Points.
 */
public class ApplicationClientConfig implements SDSerializable
{
    /**
     * Shared by all instances; it reports serialization failures and, when Trace.RTIS_XML is on,
     * each start element seen while parsing.
     */
    static final SDCategory log = SDLogger.getInstance (ApplicationClientConfig.class);
    /**
     * Stays null until set or parsed; serialize writes it as the a attribute.
     */
    private String appName = null;
    /**
     * Written as the v attribute and read back with Integer.parseInt.
     */
    private int dataVersion = 0;

    //application level default response
    private IntegrationPointResponse defaultResponse = null;

    //entry level advisors
    //key - String
    //value - entry default response
    private HashMap advisors = null;

    /**
     * Registers the specified Integration Point without a default response.
     *
     * @param epID               Integration Point name
     * @param choices not used
     */
    public void addDefaultResponse(String epID, ChoiceArrayInterface choices)
    {
        // Goes through the ChoiceArrayInterface overload, which stores a null response. The name
        // is therefore registered: advisorExists returns true, while getEntryPointDefaultResponse
        // still returns null.
        addEntryPointDefaultResponse(epID, choices);
    }

    /**
     * Keeps the caller's map by reference, so later adds change that map too. Its values must be
     * IntegrationPointResponse or null, because serialize and trace cast them to that type.
     */
    public void setAdvisors(HashMap advisors)
    {
        this.advisors = advisors;
    }

    public String getAppName() {
        return appName;
    }
    public void setAppName(String appName) {
        this.appName = appName;
    }
    public int getDataVersion() {
        return dataVersion;
    }
    public void setDataVersion(int version) {
        this.dataVersion = version;
    }

    public IntegrationPointResponseInterface getDefaultResponse()
    {
        return defaultResponse;
    }

    public void setDefaultResponse(IntegrationPointResponse defaultResponse)
    {
        this.defaultResponse = defaultResponse;
    }

    public void addEntryPointDefaultResponse(String entryPointName, ChoiceArrayInterface choices)
    {
        // The cast selects the IntegrationPointResponse overload; without it this call would
        // resolve back to this same method. The choices argument is discarded.
        addEntryPointDefaultResponse(entryPointName, (IntegrationPointResponse)null);
    }

    public void addEntryPointDefaultResponse(String entryPointName, IntegrationPointResponse response)
    {
        // The map is created lazily, so a config with no entries keeps advisors null, and every
        // reader checks for that.
        if (this.advisors == null)
        {
            this.advisors = new HashMap();
        }

        // A null response is allowed and means the point is registered without a default response.
        if (response != null)
        {
            response.setDefault(true);
        }

        // A name added twice keeps only the last response.
        this.advisors.put(entryPointName, response);
    }

    /**
     * Returns null both for an unknown name and for a name registered without a response;
     * advisorExists tells the two apart.
     */
    public IntegrationPointResponseInterface getEntryPointDefaultResponse(String entryPointName)
    {
        if (this.advisors==null)
            return null;

        return (IntegrationPointResponseInterface)this.advisors.get(entryPointName);
    }

    public boolean advisorExists(String entryPointName)
    {
        if (this.advisors==null)
            return false;

        return this.advisors.containsKey(entryPointName);
    }

    /**
     * Example: app name Shop, version 3, and one entry checkout with no response produce <app
     * a="Shop" v="3"><e n="checkout"></e></app>.
     */
    public void serialize(Writer w)
    {
        try
        {
            w.write("<app a=\"");
            SDHtmlEscaper.escape(this.getAppName(), w);
            w.write("\" v=\"");
            w.write(Integer.toString(this.getDataVersion()));
            w.write("\">");

            if (this.defaultResponse != null)
            {
                this.defaultResponse.serialize(w);
            }

            if (this.advisors != null)
            {
                // HashMap iteration order is unspecified, so the order of e elements can differ
                // between runs.
                Iterator it = this.advisors.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry e = (Map.Entry)it.next();
                    String epName = (String)e.getKey();
                    IntegrationPointResponse epResponse = (IntegrationPointResponse)e.getValue();

                    // A write failure inside one entry is logged with that entry's name. The break
                    // skips the remaining entries, and the outer block still attempts to write the
                    // closing app tag.
                    try
                    {
                        w.write("<e n=\"");
                        SDHtmlEscaper.escape(epName, w);
                        w.write("\">");

                        if (epResponse != null)
                        {
                            epResponse.serialize(w);
                        }

                        w.write("</e>");
                    }
                    catch (IOException ex)
                    {
                        log.error("SD_EX_ApplicationClientConfig_SerializeEntryPointDefaultResponse",
                                  "Failed to serialize default response for Integration Point \"{0}\".",
                                  new Object[] {epName}, ex);
                        break;
                    }

                }
            }

            w.write("</app>");
        }
        catch (IOException e)
        {
            // Errors are logged, not thrown, so the caller gets no signal that the output is
            // incomplete.
            log.error("SD_EX_ApplicationClientConfig_Serialize",
                      "Failed to serialize client configuration.", e);
        }
    }

    public void serialize(Writer w, String trace, String logmsg)
    {
        assert false;
    }
    /**
     * Starts at the reader's current event and advances until the app end tag or the end of the
     * document, whichever comes first.
     */
    public void parse(XMLStreamReader reader) throws XMLStreamException
    {
        String curEntryPointName = null;
        IntegrationPointResponse curEntryPointDefaultResponse = null;

        for (int event = reader.getEventType(); event != XMLStreamConstants.END_DOCUMENT;  event = reader.next())
        {
            switch (event)
            {
                case XMLStreamConstants.START_ELEMENT:
                    String localName = reader.getLocalName();

                    if (Trace.RTIS_XML)
                        log.debug("XML: startElement, name={0}", new Object[] {localName});

                    if (localName.equals("app"))
                    {
                        // Attributes are read by position: index 0 is the name and index 1 the
                        // version, the order serialize writes them. A non-numeric version raises
                        // NumberFormatException.
                        this.appName = reader.getAttributeValue(0);
                        this.dataVersion = Integer.parseInt(reader.getAttributeValue(1));
                    }
                    else if (localName.equals("eps"))
                    {
                        // curEntryPointName is null only outside an e element, which is how an
                        // application-level eps is told apart from an entry-level one.
                        if (curEntryPointName == null)
                        {
                            //application level default response
                            this.defaultResponse = new IntegrationPointResponse();
                            this.defaultResponse.setDefault(true);
                            this.defaultResponse.parse(reader);
                        }
                        else
                        {
                            //entry level default response
                            curEntryPointDefaultResponse = new IntegrationPointResponse();
                            // This response is not flagged as a default here;
                            // addEntryPointDefaultResponse does that when the e element closes.
                            curEntryPointDefaultResponse.parse(reader);
                        }
                        //now it's a turn for IntegrationPointResponse class to parse the data
                    }
                    else if (localName.equals("e"))
                    {
                        // The entry name is taken from the first attribute, matching the n
                        // attribute serialize writes.
                        curEntryPointName = reader.getAttributeValue(0);
                    }
                    break;

                case XMLStreamConstants.END_ELEMENT:
                    localName = reader.getLocalName();

                    if ("app".equals(localName)) {
                        // Returning here leaves the reader on the app end tag, so the caller can
                        // keep reading after it.
                        return;
                    }
                    else if ("e".equals(localName))
                    {
                        // An e element with no eps inside stores a null response. Both locals are
                        // then reset so that the next e element starts clean.
                        this.addEntryPointDefaultResponse(curEntryPointName, curEntryPointDefaultResponse);
                        curEntryPointName = null;
                        curEntryPointDefaultResponse = null;
                    }
                    break;
            }
        }

    }

    public void trace(int indent)
    {
        // Emits nothing unless one of the two trace flags is on. Example at indent 0: the app
        // line, the default-response header at 2 spaces with its body at 4, and one Advisor line
        // per entry at 2 spaces.
        if (Trace.RTIS_MESSAGES || Trace.SDCLIENT)
        {
            Trace.trace("{0}App({1}), version({2})",
                        StringUtil.spaces(indent), this.appName, Integer.toString(this.dataVersion));

            if (this.defaultResponse != null)
            {
                Trace.trace("{0}App Default Response:", StringUtil.spaces(indent+2));
                this.defaultResponse.trace(indent+4);
            }

            if (this.advisors != null)
            {
                Iterator it = this.advisors.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry e = (Map.Entry)it.next();
                    String epName = (String)e.getKey();
                    IntegrationPointResponse epResponse = (IntegrationPointResponse)e.getValue();

                    Trace.trace("{0}Advisor({1}){2}",
                                StringUtil.spaces(indent+2), epName, epResponse==null ? "" : " Default Response:");

                    if (epResponse != null)
                    {
                        epResponse.trace(indent+4);
                    }
                }
            }
        }
    }
}
