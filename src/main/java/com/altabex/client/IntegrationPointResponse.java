/*
 * Holds the answer to an integration point call as an ordered list of response items. Each item is
 * a keyed set of plain or array values with an optional id, and the response also carries trace
 * and log text, a default flag, a data version and possibly a SOAP fault. It is filled either by
 * parse from an eps XML fragment, through the static deserialize methods, or by converting an
 * SDResponse or bare sections. serialize writes it back out as eps with one c element per item, or
 * as a fault envelope when a fault is set, in which case no items are written.
 */
package com.altabex.client;

import com.altabex.client.wp.DataVersion;
import com.altabex.client.wp.KeyValue;
import com.altabex.client.wp.SDResponse;
import com.altabex.client.wp.SDResponseSection;
import com.altabex.exception.SDRuntimeException;
import com.altabex.exception.SDSOAPFaultDetail;
import com.altabex.util.Null;
import com.altabex.util.SDCategory;
import com.altabex.util.SDHtmlEscaper;
import com.altabex.util.SDLogger;
import com.altabex.util.StringUtil;
import com.altabex.util.ser.MessageDeserialize;
import com.altabex.util.ser.SDMessageDeserializer;
import com.altabex.util.ser.SDMessageSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class IntegrationPointResponse extends RtisResponseMessage
        implements IntegrationPointResponseInterface {

    protected static final SDCategory log = SDLogger.getInstance(IntegrationPointResponse.class);

    /**
     * Items in arrival order. parse and the converters append to it, and serializeMessageBody
     * treats every entry as a ResponseItem.
     */
    private ArrayList<ResponseItemInterface> items = new ArrayList<ResponseItemInterface>();
    /**
     * Array cache filled by getResponseItems.
     */
    private ResponseItemInterface[] itemArray = null;
    private boolean isDefault = false;
    /**
     * Transient, so Java serialization drops it and a deserialized copy starts with null. Neither
     * serialize nor parse handles it.
     */
    private transient DataVersion dataVersion;
    /**
     * trace and logmsg hold what parse or fromSDResponse found. The three-argument serialize
     * writes its parameters instead of these fields, and the one-argument form writes neither.
     */
    private String trace = null;
    private String logmsg = null;

    public ResponseItemInterface[] getResponseItems() {
        // The array is built on the first call and the same instance is returned until add, set,
        // remove or clear drops it, so later calls see the list as it is now.
        if (itemArray == null) {
            itemArray = new ResponseItemInterface[items.size()];
            itemArray = items.toArray(itemArray);
        }

        return itemArray;
    }

    public IntegrationPointResponse() {
        super(RtisMessageType.ENTRY_POINT_RESPONSE);
    }

    public DataVersion getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(DataVersion dataVersion) {
        this.dataVersion = dataVersion;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    /**
     * Sets the inherited fault. Once it is non-null, both serialize methods write only the fault.
     */
    public void setSoapFault(SDSOAPFaultDetail soapFault) {
        this.soapFault = soapFault;
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Indexing follows ArrayList: an index outside 0..size()-1 throws IndexOutOfBoundsException.
     */
    public ResponseItemInterface get(int index) {
        return items.get(index);
    }

    public ResponseItemInterface set(int index, ResponseItemInterface element) {
        itemArray = null;
        return items.set(index, element);
    }

    public void add(ResponseItemInterface element) {
        itemArray = null;
        items.add(element);
    }

    public ResponseItemInterface remove(int index) {
        itemArray = null;
        return items.remove(index);
    }

    public void clear() {
        itemArray = null;
        items.clear();
    }

    public String getLogMsg() {
        return logmsg;
    }

    public void setLogMsg(String logmsg) {
        this.logmsg = logmsg;
    }

    public String getTrace() {
        return trace;
    }

    public void setTrace(String trace) {
        this.trace = trace;
    }


    @SuppressWarnings("unchecked")
    public void trace(int indent) {
        // Runs only when either trace switch is on. Each item is read as a HashMap, and its
        // entries are printed two spaces deeper than the section header.
        if (Trace.RTIS_MESSAGES || Trace.SDCLIENT) {
            for (int i = 0; i < size(); i++) {
                Trace.trace(
                        "{0}Response.section[{1}]",
                        StringUtil.spaces(indent),
                        Integer.toString(i)
                );
                HashMap section = (HashMap) get(i);
                Iterator it = section.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry e = (Map.Entry) it.next();
                    Trace.trace(
                            "{0}name={1}, value={2}",
                            StringUtil.spaces(indent + 2),
                            e.getKey(),
                            e.getValue()
                    );
                }
            }
            // The version line is added only when a data version has been set.
            if (dataVersion != null) {
                Trace.trace(
                        "{0}appVersion={1}, clusterVersion={2}",
                        StringUtil.spaces(indent + 2),
                        String.valueOf(dataVersion.getA()),
                        String.valueOf(dataVersion.getC())
                );
            }

        }
    }

    /**
     * Fills an empty response through SDMessageDeserializer. Any XMLStreamException from it
     * reaches the caller.
     */
    public static IntegrationPointResponse deserialize(byte[] bytes) throws XMLStreamException {
        IntegrationPointResponse response = new IntegrationPointResponse();

        SDMessageDeserializer.deserialize(bytes, response);

        return response;
    }


    public static IntegrationPointResponse deserialize(InputStream is) throws XMLStreamException {
        IntegrationPointResponse response = new IntegrationPointResponse();
        SDMessageDeserializer.deserialize(is, response);
        return response;

    }


    public void parse(XMLStreamReader reader) throws XMLStreamException {
        int event = reader.getEventType();
        // The item being built between a c start tag and its end tag. a elements add their values
        // to it.
        ResponseItem item = null;

        while (event != XMLStreamConstants.END_DOCUMENT) {
            switch (event) {
                case XMLStreamConstants.START_ELEMENT: {
                    String localName = reader.getLocalName();
                    if (Trace.RTIS_XML) {
                        log.debug("XML: startElement, name={0}", new Object[]{localName});
                    }
                    // eps carries optional tr and log attributes, matched by name, so their order
                    // does not matter.
                    if (localName.equals("eps")) {

                        for (int x = 0; x < reader.getAttributeCount(); x++) {
                            String attrName = reader.getAttributeLocalName(x);
                            if ("tr".equals(attrName)) {
                                trace = reader.getAttributeValue(x);
                            } else if ("log".equals(attrName)) {
                                logmsg = reader.getAttributeValue(x);
                            }
                        }
                    } else if (localName.equals("c")) {
                        // Each c starts a new item. Its id comes from the optional i attribute.
                        item = new ResponseItem();

                        for (int x = 0; x < reader.getAttributeCount(); x++) {
                            String attrName = reader.getAttributeLocalName(x);
                            if ("i".equals(attrName)) {
                                item.setId(reader.getAttributeValue(x));
                            }
                        }
                    } else if (localName.equals("a")) {
                        String attrName = null;
                        // A missing v leaves Null.STRING in place of null.
                        String attrValue = Null.STRING;
                        String type = null;

                        for (int x = 0; x < reader.getAttributeCount(); x++) {
                            String n = reader.getAttributeLocalName(x);
                            if ("k".equals(n)) {
                                attrName = reader.getAttributeValue(x);
                            } else if ("v".equals(n)) {
                                String val = reader.getAttributeValue(x);
                                if (val != null) {
                                    attrValue = val;
                                }

                            } else if ("ar".equals(n)) {
                                type = reader.getAttributeValue(x);
                            }
                        }

                        // No ar means a plain value. ar=1 marks the key as an array and stores the
                        // decoded String[]. Any other ar value is ignored.
                        if (type == null) {
                            item.setValue(attrName, attrValue);
                        } else if ("1".equals(type)) {
                            item.setIsArray(attrName);
                            String[] arr = MessageDeserialize.toStringArray(attrValue);
                            item.put(attrName, arr);
                        }
                    } else if (localName.equals("Fault")) {
                        // The fault detail reads its own content from the reader, and then the
                        // loop resumes with the next event.
                        soapFault = new SDSOAPFaultDetail();
                        soapFault.parse(reader);
                    }
                    break;
                }
                case XMLStreamConstants.END_ELEMENT: {
                    // Only the end of c commits the item, so each item is added once, after all
                    // its a children have been read.
                    if ("c".equals(reader.getLocalName())) {
                        add(item);
                        item = null;
                    } else if ("eps".equals(reader.getLocalName())) {
                        // Stops at the end of eps, leaving the reader on that end element.
                        return;
                    }
                    break;
                }
            }
            event = reader.next();

        }
    }


    /**
     * Serialize this response to the given writer, with optional trace and
     * log message attributes.
     *
     * @param w
     * @param trace
     * @param logmsg
     */
    @Override
    public void serialize(Writer w, String trace, String logmsg) {
        // A fault replaces the whole eps body, so items, trace and log text are not written.
        if (soapFault != null) {
            SDMessageSerializer.serializeFaultInsideEnvelope(w, soapFault.getDetailMessage());
        } else {
            try {
                w.write("<eps");
                // Uses the trace and logmsg parameters, which hide the fields of the same names. A
                // null parameter leaves its attribute out.
                if (trace != null) {
                    w.write(" tr=\"");
                    SDHtmlEscaper.escape(trace, w);

                    w.write("\"");
                }
                if (logmsg != null) {
                    w.write(" log=\"");
                    SDHtmlEscaper.escape(logmsg, w);
                    w.write("\"");
                }
                w.write(">");
            } catch (IOException e) {
                // Write failures are rethrown wrapped in SDRuntimeException, as in the request
                // class.
                throw new SDRuntimeException(e);
            }
            serializeMessageBody(w);
        }
    }

    /**
     * Writes a bare eps start tag, so the trace and logmsg fields are not emitted here.
     */
    public void serialize(Writer w) {
        if (soapFault != null) {
            SDMessageSerializer.serializeFaultInsideEnvelope(w, soapFault.getDetailMessage());
        } else {
            try {
                w.write("<eps>");
            } catch (IOException e) {
                throw new SDRuntimeException(e);
            }
            serializeMessageBody(w);
        }
    }

    private void serializeMessageBody(Writer w) {
        try {
            for (int i = 0; i < size(); i++) {
                // Every item is cast to ResponseItem, so anything passed to add must be of that
                // class.
                ResponseItem item = (ResponseItem) get(i);
                if (item.getId() != null) {
                    w.write("<c i=\"");
                    SDHtmlEscaper.escape(item.getId(), w);
                    w.write("\">");
                } else {
                    // Items without an id get a bare c tag.
                    w.write("<c> ");
                }
                // An empty item yields an empty c element. The item's array attribute names are
                // passed to the serializer along with its values.
                if (item.size() > 0) {
                    SDMessageSerializer.serializeMap(w, "a", item.getArrayAttributes(), item);
                }

                w.write("</c>");
            }
            w.write("</eps>");
        } catch (IOException e) {
            throw new SDRuntimeException(e);
        }
    }


    /**
     * Builds a response from the SDResponse form, turning each section into one item in the same
     * order.
     */
    public static IntegrationPointResponse fromSDResponse(SDResponse sdResponse) {
        IntegrationPointResponse response = new IntegrationPointResponse();
        SDResponseSection[] sections = sdResponse.getSa();
        SDResponseSection section;
        if (sections != null) {
            for (int i = 0; i < sections.length; i++) {
                section = sections[i];
                ResponseItem item = new ResponseItem();
                KeyValue[] kvs = section.getKv();
                KeyValue kv;
                for (int j = 0; j < kvs.length; j++) {
                    kv = kvs[j];
                    // Flag 1 keeps the whole value array. Otherwise only the first element is
                    // stored, so a plain KeyValue holding {a, b} becomes just a.
                    if ("1".equals(kv.getAr())) {
                        item.setValue(kv.getK(), kv.getV());
                    } else {
                        item.setValue(kv.getK(), kv.getV()[0]);
                    }
                }
                if (section.getId() != null) {
                    item.setId(section.getId());
                }
                response.add(item);

            }
        }
        // Trace and log text come from the same tr object, so both are set or both stay null.
        if (sdResponse.getTr() != null) {
            response.setTrace(sdResponse.getTr().getTrace());
            response.setLogMsg(sdResponse.getTr().getLogMsg());
        }

        // Only a def value of exactly 1 marks the response as default.
        if (sdResponse.getDef() == 1) {
            response.setDefault(true);
        }

        DataVersion dv = sdResponse.getV();
        if (dv != null) {
            // A new DataVersion is built from the same two parts instead of keeping the
            // SDResponse's instance.
            response.setDataVersion(new DataVersion(dv.getA(), dv.getC()));
        }

        return response;
    }


    /**
     * Same section conversion as fromSDResponse, but trace, default flag and data version stay at
     * their initial values.
     */
    public static IntegrationPointResponse fromSDResponseSections(SDResponseSection[] sections) {
        IntegrationPointResponse response = new IntegrationPointResponse();
        SDResponseSection section;
        if (sections != null) {
            for (int i = 0; i < sections.length; i++) {
                section = sections[i];
                ResponseItem item = new ResponseItem();
                KeyValue[] kvs = section.getKv();
                KeyValue kv;
                for (int j = 0; j < kvs.length; j++) {
                    kv = kvs[j];
                    if ("1".equals(kv.getAr())) {
                        item.setValue(kv.getK(), kv.getV());
                    } else {
                        item.setValue(kv.getK(), kv.getV()[0]);
                    }
                }
                if (section.getId() != null) {
                    item.setId(section.getId());
                }
                response.add(item);

            }
        }
        return response;
    }
}
