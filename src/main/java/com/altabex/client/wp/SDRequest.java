/*
 * A decision request made of session keys, attributes, a required name in ip, and optional async,
 * locale and trace values. It travels in two forms: as XML under req through serializeBody and
 * parse, and through Java serialization via writeExternal and readExternal, which handle the
 * fields in the same fixed order. In the XML, sk and at elements come first in any mix, then ip,
 * then as, l and tr in any order.
 */
package com.altabex.client.wp;

import com.altabex.client.Trace;
import com.altabex.exception.SDRuntimeException;
import com.altabex.util.SDCategory;
import com.altabex.util.SDHtmlEscaper;
import com.altabex.util.SDLogger;
import com.altabex.util.StringUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class SDRequest extends WPElement implements Externalizable {
    private static final SDCategory log = SDLogger.getInstance(SDRequest.class);
    /**
     * Fixes the class's stream identity for Java serialization; the byte layout itself is set by
     * writeExternal and readExternal.
     */
    static final long serialVersionUID = 2249451453163916779L;

	KeyValue [] sessionKeys = null;
	KeyValue [] attrs = null;
	String iname = null;
	String async = null;
	Locale locale = null;
	String traceEnabled = null;
	
    public SDRequest() {
		super();
	}
	
	public SDRequest(KeyValue[] sessionKeys, KeyValue[] attrs, String iname,
			String async, Locale locale, String traceEnabled) {
		super();
		this.sessionKeys = sessionKeys;
		this.attrs = attrs;
		this.iname = iname;
		this.async = async;
		this.locale = locale;
		this.traceEnabled = traceEnabled;
	}
	
	public KeyValue[] getSk() {
		return sessionKeys;
	}
	
	public KeyValue[] getAt() {
		return attrs;
	}
	
	public String getIp() {
		return iname;
	}
	
	public String getAs() {
		return async;
	}
	
	public Locale getL() {
		return locale;
	}
	
	public String getTr() {
		return traceEnabled;
	}

	
	/**
	 * Logs only when Trace.RTIS_MESSAGES is set, and requires both arrays to be non-null, as parse
	 * and readExternal leave them. Multi-valued entries are joined with a pipe, so the values a
	 * and b are logged as a|b.
	 */
	public void trace(SDCategory alog) {
		if (Trace.RTIS_MESSAGES) {
			alog.debug("Request {0}",new Object[]{getIp()});
			for (int i=0;i<sessionKeys.length;i++) {
				alog.debug ("  key={0}, value={1}",
						new Object[]{sessionKeys[i].getK(), 
						StringUtil.join(sessionKeys[i].getV(),'|')});
			}
			for (int i=0;i<attrs.length;i++) {
				alog.debug ("  attr={0}, value={1}",
						new Object[]{attrs[i].getK(), 
						StringUtil.join(attrs[i].getV(),'|')});
			}
		}
	}
	
	@Override
	public void parse(XMLStreamReader reader) throws XMLStreamException {
		// Moves onto the request's own start tag first, as SDDefaultResponses.parse does.
		nextTag(reader);
		String localName=reader.getLocalName();
		if (Trace.RTIS_XML) Trace.trace("Parsing SDRequest {0}",localName);
		List sessionKeyList = new ArrayList();
		List attrList = new ArrayList();
		// sk and at may be interleaved, and each list keeps its arrival order; the first other tag
		// ends the loop and must be ip.
		while (true) {
			nextTag(reader);
			localName=reader.getLocalName();
			if (localName.equals("sk")) {
				KeyValue kv = new KeyValue();
				kv.parse(reader);
				sessionKeyList.add(kv);
			} else if  (localName.equals("at")) {
				KeyValue kv = new KeyValue();
				kv.parse(reader);
				attrList.add(kv);
			} else {
				break;
			}
		}
		sessionKeys = (KeyValue[])sessionKeyList.toArray(new KeyValue[sessionKeyList.size()]);
		attrs = (KeyValue[])attrList.toArray(new KeyValue[attrList.size()]);
		// ip is mandatory: any other tag here, including an end tag, aborts the parse with
		// SDRuntimeException, after both key arrays have already been filled.
		if (localName.equals("ip")) {
			iname = reader.getElementText();
		} else {
			throw new SDRuntimeException(ERR_MSG[0],ERR_MSG[1]);
		}
		int event = -1;
		// Reads the optional trailing elements. Each may repeat, with the last one winning, and
		// the loop ends at the first other tag, normally the end tag of req.
		while (true) {
			event = nextTag(reader);
			localName=reader.getLocalName();
			if (localName.equals("as")) {
				async = reader.getElementText();
			} else if (localName.equals("l")) {
				locale = new Locale();
				locale.parse(reader);
			} else if (localName.equals("tr")) {
				traceEnabled=reader.getElementText();
			} else
				break;
		}
		assert event == XMLStreamReader.END_ELEMENT;
	    if (Trace.RTIS_MESSAGES) log.debug("Parsed SDRequest {0}",new Object[]{localName});
	}
	
	@Override
	public void serialize(Writer w) {
		serialize(w,"req");		
	}

	@Override
	protected void serializeBody(Writer w) {
		try {
			if (sessionKeys!=null && sessionKeys.length>0) {
				for (int i=0; i<sessionKeys.length; i++)
					sessionKeys[i].serialize(w,"sk",false);
			}
			if (attrs!=null && attrs.length>0) {
				for (int i=0; i<attrs.length; i++)
					attrs[i].serialize(w, "at",false);
			}
			// ip is always written, matching parse's rule that it must be present, so iname must
			// be non-null here.
			w.write("<ip>");
			SDHtmlEscaper.escape(iname, w);
			w.write("</ip>");
			// Optional fields are left out when null, and parse then leaves them null.
			if (async!=null)
				{
					w.write("<as>");
					w.write(async);
					w.write("</as>");
				}
			if (locale!=null)
				locale.serialize(w, "l",false);
			
			if (traceEnabled!=null)
				{
					w.write("<tr>");
					w.write(traceEnabled);
					w.write("</tr>");
				}
		}
		catch (IOException e) {
		    // An IOException is logged and not rethrown, which leaves the output cut off at the
		    // write that failed.
		    log.error(SER_MSG[0], SER_MSG[1], new Object[]{"SDRequest"}, e);
		}
			
	}
	
	public static SDRequest deserialize(XMLStreamReader reader) throws XMLStreamException
	{
		SDRequest request = new SDRequest();
		request.parse(reader);
		return request;
	}

	/**
	 * Reads in exactly the order writeExternal writes, and each array is preceded by its count. A
	 * null array written as count 0 therefore comes back as an empty array; for example, null
	 * session keys read back as a zero-length array.
	 */
	public void readExternal(ObjectInput in)
			throws IOException, ClassNotFoundException {
		int size = in.readInt();
		sessionKeys = new KeyValue[size];
		for (int i=0; i<size; i++)
			sessionKeys[i] = (KeyValue)in.readObject();
		size = in.readInt();
		attrs = new KeyValue[size];
		for (int i=0; i<size; i++)
			attrs[i] = (KeyValue)in.readObject();
		// These four objects may be null, exactly as they were written.
		iname = (String)in.readObject();
		async = (String)in.readObject();
		locale = (Locale)in.readObject();
		traceEnabled = (String)in.readObject();
	}

	/**
	 * Must stay in step with readExternal: session key count and entries, attribute count and
	 * entries, then the ip, as, l and tr objects.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		if (sessionKeys!=null) {
			out.writeInt(sessionKeys.length);
			for (int i=0; i<sessionKeys.length; i++)
				out.writeObject(sessionKeys[i]);
		} else {
			// A null array is written as count 0 with no entries following.
			out.writeInt(0);
		}
		if (attrs!=null) {
			out.writeInt(attrs.length);
			for (int i=0; i<attrs.length; i++)
				out.writeObject(attrs[i]);
		} else {
			out.writeInt(0);
		}
		out.writeObject(iname);
		out.writeObject(async);
		out.writeObject(locale);
		out.writeObject(traceEnabled);
	}
}
