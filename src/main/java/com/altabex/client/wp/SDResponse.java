/*
 * Holds a decision-service response: sections of key/value pairs, an optional data version, a def
 * flag and optional trace info. It is built either by parse, which walks a StAX reader through a
 * res element and hands each child to the matching element class, or by Java serialization through
 * readExternal and writeExternal. serializeBody and the static serialize write it back out as XML.
 * The XML and external forms must keep the same set of children, and the Externalizable pair must
 * read fields in exactly the order they were written.
 */
package com.altabex.client.wp;

import com.altabex.client.Trace;
import com.altabex.exception.SDRuntimeException;
import com.altabex.sdo.interfaces.client.ChoiceArrayInterface;
import com.altabex.util.SDCategory;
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

public class SDResponse extends WPElement implements Externalizable {
    private static final SDCategory log = SDLogger.getInstance(SDResponse.class);

    SDResponseSection[] sections = null;
    DataVersion dv = null;
    TraceInfo traceInfo = null;
    /**
     * Stays -1 unless set. Only the value 1 is ever written to XML, so any other value is dropped
     * on output.
     */
    int def = -1;

    public SDResponse(SDResponseSection[] sections, DataVersion dv, int def,
	    TraceInfo traceInfo) {
	super();
	this.sections = sections;
	this.dv = dv;
	this.def = def;
	this.traceInfo = traceInfo;
    }

    /**
     * Externalizable needs this public no-arg constructor to create the instance before calling
     * readExternal, and deserialize uses it too.
     */
    public SDResponse() {
	super();
    }

    public SDResponseSection[] getSa() {
	return this.sections;
    }

    public void setSa(SDResponseSection[] sections) {
	this.sections = sections;
    }

    public int getDef() {
	return this.def;
    }

    public void setDef(int def) {
	this.def = def;
    }

    public DataVersion getV() {
	return this.dv;
    }

    public void setV(DataVersion dv) {
	this.dv = dv;
    }

    public TraceInfo getTr() {
	return this.traceInfo;
    }

    public void setTr(TraceInfo tr) {
	this.traceInfo = tr;
    }

    /**
     * Logs each section index, then each key with its values joined by '|', indented two spaces
     * more than the section line. It returns at once unless one of the two trace flags is on.
     */
    public void trace(int indent) {
	if (!Trace.RTIS_MESSAGES && !Trace.SDCLIENT) {
	    return;
	}
	for (int i = 0; i < sections.length; ++i) {
	    Trace.trace("{0}Response.section[{1}]", StringUtil.spaces(indent),
		    Integer.toString(i));
	    SDResponseSection section = sections[i];
	    for (int j = 0; j < section.getKv().length; ++j) {
		KeyValue kv = section.getKv()[j];
		Trace.trace("{0}name={1}, value={2}",
			StringUtil.spaces(indent + 2), kv.getK(),
			StringUtil.join(kv.getV(), '|'));
	    }
	}
    }

    @Override
	public void parse(XMLStreamReader reader) throws XMLStreamException {
	// Moves from wherever the reader stands onto the root start tag, so callers pass a reader
	// positioned before the response element.
	int event = WPElement.nextTag(reader);
	String localName = reader.getLocalName();
	    
	    if (Trace.RTIS_MESSAGES) {
		log.debug("Parsing SDResponse {0}",
			new Object[] { localName });
	    }

	    List sectionList = new ArrayList();
	    // Children may come in any order and sections may repeat. The first tag that is none of
	    // sa, def, v or tr ends the loop; normally that is the closing res tag, which the assert
	    // checks.
	    while (true) {
		event = WPElement.nextTag(reader);
		localName = reader.getLocalName();
		if (localName.equals("sa")) {
		    SDResponseSection rs = new SDResponseSection();
		    rs.parse(reader);
		    sectionList.add(rs);
		} else if (localName.equals("def")) {
		    // Throws NumberFormatException if the def text is not an integer.
		    def = Integer.parseInt(reader.getElementText());
		} else if (localName.equals("v")) {
		    dv = new DataVersion();
		    dv.parse(reader);
		} else if (localName.equals("tr")) {
		    traceInfo = new TraceInfo();
		    traceInfo.parse(reader);
		} else {
		    break;
		}
	    }
	    // A response with no sa children ends with an empty array rather than null.
	    sections = (SDResponseSection[]) sectionList
		    .toArray(new SDResponseSection[sectionList.size()]);
	    assert (event == XMLStreamReader.END_ELEMENT);
	    if (Trace.RTIS_MESSAGES) {
		log.debug("Parsed SDResponse {0}",
			new Object[] { localName });
	    }
	}

    public void serialize(Writer w) {
	serialize(w, "res");
    }

    protected void serializeBody(Writer w) {
	try {
	    if (sections != null && sections.length > 0) {
		for (int i = 0; i < sections.length; ++i) {
		    sections[i].serialize(w, "sa", false);
		}
	    }
	    if (dv != null) {
		dv.serialize(w, "v", false);
	    }
	    // Children are written as sa, v, def, tr, without their own namespace, because the
	    // enclosing res element written by serialize carries it.
	    if (def == 1) {
		w.write("<def>1</def>");
	    }
	    if (traceInfo != null) {
		traceInfo.serialize(w, "tr", false);
	    }
	} catch (IOException e) {
	    log.error(SER_MSG[0], SER_MSG[1], new Object[] { "SDResponse" },  e);
	}
    }
    
    /**
     * Writes a complete res element straight from a choice array without building an SDResponse.
     * It writes no def element, and writes a tr element only when trace or logMsg is non-null.
     * Unlike serializeBody, it rethrows write failures as SDRuntimeException.
     */
    public static void serialize(Writer w, ChoiceArrayInterface choices, String trace, String logMsg, DataVersion dv) {
	try {
		w.write("<res ");
		w.write(DS_NAMESPACE_STR);
		w.write(">");
	for(int i=0; i < choices.size(); i++)
	{
		choices.getChoiceInterface(i).returnXML(w);
	}
	if (dv != null) {
	    dv.serialize(w, "v", false);
	}
	TraceInfo tr = null;
	if (trace != null || logMsg != null) {
	    tr = new TraceInfo(trace, logMsg);
	}
	if (tr != null) {
	    tr.serialize(w, "tr", false);
	}
	w.write("</res>");
	  } catch (IOException e) {
	      throw new SDRuntimeException(e);
	  }
   }

    public static SDResponse deserialize(XMLStreamReader reader)
	    throws XMLStreamException {
	SDResponse res = new SDResponse();
	res.parse(reader);
	return res;
    }

    public void readExternal(ObjectInput in) throws IOException,
	    ClassNotFoundException {
	int size = in.readInt();
	sections = new SDResponseSection[size];
	for (int i = 0; i < size; i++) {
	    sections[i] = (SDResponseSection) in.readObject();
	}
	def = in.readInt();
	dv = (DataVersion) in.readObject();
	traceInfo = (TraceInfo) in.readObject();
    }

    public void writeExternal(ObjectOutput out) throws IOException {
	// A null section array is written as count 0, so after readExternal it comes back as an empty
	// array, not null.
	if (sections != null) {
	    out.writeInt(sections.length);
	    for (int i = 0; i < sections.length; i++) {
		out.writeObject(sections[i]);
	    }
	} else {
	    out.writeInt(0);
	}
	out.writeInt(def);
	out.writeObject(dv);
	out.writeObject(traceInfo);
    }

}
