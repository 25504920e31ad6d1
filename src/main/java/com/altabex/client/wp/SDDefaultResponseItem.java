/*
 * One default response item: a list of response sections plus an optional name, mapped to XML as
 * repeated sa elements and an ip element. serializeBody writes all sections first and the name
 * last. parse accepts sa and ip in any order and stops at the first other tag. SDDefaultResponse
 * embeds these items under the element name i.
 */
package com.altabex.client.wp;

import com.altabex.client.Trace;
import com.altabex.util.SDCategory;
import com.altabex.util.SDHtmlEscaper;
import com.altabex.util.SDLogger;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class SDDefaultResponseItem extends WPElement {
    private static final SDCategory log = SDLogger.getInstance(SDDefaultResponseItem.class);

	SDResponseSection [] sections = null;
	String iname;
	
	public SDDefaultResponseItem(String iname, SDResponseSection [] sections) {
		super();
		this.iname = iname;
		this.sections = sections;
	}
	
	public SDDefaultResponseItem() {
		super();
	}

	public String getIp() {
		return iname;
	}

	public SDResponseSection [] getSa() {
		return sections;
	}
	
	@Override
	protected void serializeBody(Writer w) {
		try {
			if (sections!=null && sections.length>0) {
				for (int i=0; i<sections.length; i++)
					sections[i].serialize(w, "sa", false);
			}
			
			if (iname!=null) {
				w.write("<ip>");
				SDHtmlEscaper.escape(iname, w);
				w.write("</ip>");
			}
		}
		catch (IOException e) {
		    // A write failure is logged and not rethrown, so the caller only sees whatever was
		    // written before it.
		    log.error(SER_MSG[0], SER_MSG[1], new Object[]{"SDDefaultResponseItem"}, e);
		}
	}
	
	public void parse(XMLStreamReader reader) throws XMLStreamException {
		String localName = reader.getLocalName();
	    if (Trace.RTIS_MESSAGES) log.debug("Parsing SDDefaultResponseItem {0}",new Object[]{localName});
	    List sectionList = new ArrayList();
	    int event = -1;
		while (true) {
			event = nextTag(reader);
			localName = reader.getLocalName();
			// Sections keep the order they arrive in; a repeated ip overwrites the earlier name.
			if (localName.equals("sa")) {
				SDResponseSection rs = new SDResponseSection();
				rs.parse(reader);
				sectionList.add(rs);
			} else if (localName.equals("ip")) {
				// getElementText leaves the reader on ip's end tag, so the next nextTag moves on
				// to the following sibling.
				iname = reader.getElementText();
			} else {
				break;
			}
		}
		// After parse, sections is always a non-null array, empty if no sa was seen, while iname
		// stays null if there was no ip.
		sections = (SDResponseSection[])
			sectionList.toArray(new SDResponseSection[sectionList.size()]);
		assert event == XMLStreamReader.END_ELEMENT;
		if (Trace.RTIS_MESSAGES) log.debug("Parsed SDDefaultResponseItem {0}",new Object[]{localName});
	}

	@Override
	public void serialize(Writer w) {
		// The element name i is the one SDDefaultResponse.parse looks for.
		serialize(w,"i");		
	}
}
