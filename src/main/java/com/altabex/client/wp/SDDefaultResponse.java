/*
 * Holds a data version and a list of default response items, written to and read from XML under
 * the short element names v and i. serializeBody writes the version first and then each item.
 * parse starts on this element's own start tag and moves forward with nextTag from WPElement,
 * accepting v and i in any order until some other tag appears.
 */
package com.altabex.client.wp;

import com.altabex.client.Trace;
import com.altabex.util.SDCategory;
import com.altabex.util.SDLogger;

import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class SDDefaultResponse extends WPElement {
    private static final SDCategory log = SDLogger.getInstance(SDDefaultResponse.class);
	
	DataVersion dataVersion = null;
	SDDefaultResponseItem [] items = null;
	
	public SDDefaultResponse(DataVersion dataVersion,
			SDDefaultResponseItem [] items) {
		super();
		this.dataVersion = dataVersion;
		this.items = items;
	}
	
	public SDDefaultResponse() {
		super();
	}

	public DataVersion getV() {
		return dataVersion;
	}

	public SDDefaultResponseItem [] getI() {
		return items;
	}
	
	@Override
	protected void serializeBody(Writer w) {
		// Null fields and empty arrays produce no element, so after a round trip items is an empty
		// array, never null.
		if (dataVersion!=null)
			dataVersion.serialize(w, "v", false);
		if (items!=null && items.length>0) {
			for (int i=0; i<items.length; i++)
				items[i].serialize(w, "i",false);
		}
	}
	
	@Override
	public void serialize(Writer w) {
		serialize(w,"r");
	}

	@Override
	public void parse(XMLStreamReader reader) throws XMLStreamException {
		String localName = reader.getLocalName();
	    if (Trace.RTIS_MESSAGES) log.debug("Parsing Default Response {0}",new Object[]{localName});
	    // Raw list; the cast on toArray below is what gives the result its element type.
	    List itemList = new ArrayList();
		int event = -1;
		while (true) {
			event = nextTag(reader);
			localName = reader.getLocalName();
			// A second v replaces the first one, while items build up in the order they arrive.
			if (localName.equals("v")) {
				dataVersion = new DataVersion();
				dataVersion.parse(reader);
			} else if (localName.equals("i")) {
				SDDefaultResponseItem item = new SDDefaultResponseItem();
				item.parse(reader);
				itemList.add(item);
			} else {
				// Any other tag, normally this element's end tag, ends the loop, and that tag's
				// local name is what the closing debug line logs.
				break;
			}
		}
		items = (SDDefaultResponseItem[])
			itemList.toArray(new SDDefaultResponseItem[itemList.size()]);
		// This is checked only when assertions are enabled; otherwise an unexpected start tag
		// passes through silently.
		assert event == XMLStreamReader.END_ELEMENT;
		if (Trace.RTIS_MESSAGES) log.debug("Parsed Default Response {0}",new Object[]{localName});
	}
	
	/**
	 * Expects the reader to be on this element's start tag, because parse reads forward from there
	 * without advancing first.
	 */
	public static SDDefaultResponse deserialize(XMLStreamReader reader) throws XMLStreamException
	{
		SDDefaultResponse res = new SDDefaultResponse();
		res.parse(reader);
		return res;
	}
}
