/*
 * Holds the result of a default-response lookup: a list of service references and a list of
 * default responses, mapped to XML as repeated is and r elements inside defs.
 * SDClient.getDefaultResponse builds it through deserialize once the SOAP envelope has been
 * unwrapped. Both lists keep the order in which their elements appear.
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

public class SDDefaultResponses extends WPElement {
    private static final SDCategory log = SDLogger.getInstance(SDDefaultResponses.class);
	
	InlineServiceRef[] serviceRefs = null;
	SDDefaultResponse[] responses = null;
	
	public SDDefaultResponses(InlineServiceRef[] serviceRefs,
			SDDefaultResponse[] responses) {
		super();
		this.serviceRefs = serviceRefs;
		this.responses = responses;
	}

	public SDDefaultResponses() {
		super();
	}

	public InlineServiceRef[] getIs() {
		return serviceRefs;
	}

	public SDDefaultResponse[] getR() {
		return responses;
	}

	@Override
	protected void serializeBody(Writer w) {
		// Every is element is written before every r element, but parse also accepts them
		// interleaved.
		if (serviceRefs!=null && serviceRefs.length>0) {
			for (int i=0; i<serviceRefs.length; i++)
				serviceRefs[i].serialize(w, "is", false);
		}
		if (responses!=null && responses.length>0) {
			for (int i=0; i<responses.length; i++)
				responses[i].serialize(w, "r", false);
		}
	}
	
	@Override
	public void serialize(Writer w) {
		serialize(w,"defs");
	}

	@Override
	public void parse(XMLStreamReader reader) throws XMLStreamException {
		// Unlike SDDefaultResponse.parse, this method first moves the reader onto the wrapping
		// element's start tag and only then reads the children.
		nextTag(reader);
		String localName = reader.getLocalName();
	    if (Trace.RTIS_MESSAGES) log.debug("Parsing SDDefaultResponses {0}",new Object[]{localName});
	    List<InlineServiceRef> isList = new ArrayList<InlineServiceRef>();
	    List<SDDefaultResponse> rList = new ArrayList<SDDefaultResponse>();
		while (true) {
			nextTag(reader);
			localName = reader.getLocalName();
			if (localName.equals("is")) {
				InlineServiceRef ref = new InlineServiceRef();
				// The reader is on the is start tag when parseBody is called.
				ref.parseBody(reader);
				isList.add(ref);
			} else if (localName.equals("r")) {
				SDDefaultResponse res = new SDDefaultResponse();
				res.parse(reader);
				rList.add(res);
			} else {
				// No assertion follows this loop; any unexpected tag simply ends it.
				break;
			}
		}
		// Both arrays are non-null after parse, and each is empty when no matching element
		// appeared.
		serviceRefs = isList.toArray(new InlineServiceRef[isList.size()]);
		responses =rList.toArray(new SDDefaultResponse[rList.size()]);
	}

	public static SDDefaultResponses deserialize(XMLStreamReader reader) throws XMLStreamException
	{
		SDDefaultResponses resps = new SDDefaultResponses();
		resps.parse(reader);
		return resps;
	}


}
