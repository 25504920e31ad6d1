/*
 * Represents one response section: an ordered list of KeyValue pairs plus an optional id. It
 * travels as a sa element in XML and as a count-prefixed list in Java serialization. SDResponse
 * creates it and calls parse on meeting a sa start tag, so parse starts on that tag rather than
 * advancing to it.
 */
package com.altabex.client.wp;

import com.altabex.client.Trace;
import com.altabex.util.SDCategory;
import com.altabex.util.SDHtmlEscaper;
import com.altabex.util.SDLogger;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class SDResponseSection extends WPElement implements Externalizable {
	private static final SDCategory log = SDLogger.getInstance(SDResponseSection.class);

	public KeyValue[] attrs = null;
	public String id = null;

	public SDResponseSection(String id, KeyValue[] attrs) {
		super();
		this.id = id;
		this.attrs = attrs;
	}

	public SDResponseSection() {
		super();
	}

	public KeyValue[] getKv() {
		return attrs;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void serialize(Writer w) {
		serialize(w, "sa");
	}

	/**
	 * kv children are written before id because parse reads all kv elements first and accepts id
	 * only after them.
	 */
	protected void serializeBody(Writer w) {
		try {
			if (attrs != null && attrs.length > 0) {
				for (int i = 0; i < attrs.length; ++i) {
					attrs[i].serialize(w, "kv", false);
				}
			}
			if (id != null) {
				w.write("<id>");
				SDHtmlEscaper.escape(id, w);
				w.write("</id>");
			}
		} catch (IOException e) {
			log.error(SER_MSG[0], SER_MSG[1],
					new Object[] { "SDResponseSection" }, e);
		}
	}

	@Override
	public void parse(XMLStreamReader reader) throws XMLStreamException {
		String localName = reader.getLocalName();

		if (Trace.RTIS_MESSAGES) {
			log.debug("Parsing SDResponseSection {0}", new Object[] {
					localName });

		}

		int event = -1;

		List attrList = new ArrayList();
		while (true) {
			event = WPElement.nextTag(reader);
			localName = reader.getLocalName();
			// The first non-kv tag, either the id start tag or the closing sa tag, stops the loop
			// and is examined below.
			if (!localName.equals("kv")) {
				break;
			}
			KeyValue kv = new KeyValue();
			kv.parse(reader);
			attrList.add(kv);
		}

		attrs = (KeyValue[]) attrList.toArray(new KeyValue[attrList.size()]);

		if (localName.equals("id")) {
			id = reader.getElementText();
			// getElementText leaves the reader on the id end tag, so one more nextTag is needed to
			// reach the closing sa tag that the assert expects.
			event = WPElement.nextTag(reader);
		}

		assert (event == XMLStreamReader.END_ELEMENT);

		if (Trace.RTIS_MESSAGES) {
			localName = reader.getLocalName();
			log.debug("Parsed SDResponseSection {0}",
					new Object[] { localName });
		}

	}

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// Reads the count, then the entries, then the id, in the order writeExternal writes them.
		// A null attrs array comes back as an empty one.
		int size = in.readInt();
		attrs = new KeyValue[size];
		for (int i = 0; i < size; i++) {
			attrs[i] = (KeyValue) in.readObject();
		}
		id = (String) in.readObject();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		if (attrs != null) {
	    out.writeInt(attrs.length);
	    for (int i = 0; i < attrs.length; i++) {
		out.writeObject(attrs[i]);
	    }
	} else {
	    out.writeInt(0);
	}
	out.writeObject(id);
    }

}
