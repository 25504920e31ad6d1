/*
 * Holds one call to an integration point: its service name, deployment state, session keys, named
 * arguments that are single strings or arrays, a locale, and the tracing and logging flags.
 * Callers fill it through the setters. It then leaves the process either as an XML epr fragment
 * written by serialize, or as an SDRequest built by toSDRequest. On the way back in, the static
 * deserialize methods hand a fresh empty instance to SDMessageDeserializer, and parse reads an epr
 * element into the same fields. The arrayArgs set is shared by every path and decides whether an
 * argument is written or decoded as an array.
 */
package com.altabex.client;

import com.altabex.client.wp.KeyValue;
import com.altabex.client.wp.SDRequest;
import com.altabex.exception.SDRuntimeException;
import com.altabex.util.Null;
import com.altabex.util.SDCategory;
import com.altabex.util.SDHtmlEscaper;
import com.altabex.util.SDLogger;
import com.altabex.util.ser.MessageDeserialize;
import com.altabex.util.ser.SDMessageDeserializer;
import com.altabex.util.ser.SDMessageSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Contains the information needed to execute an Integration Point.
 */
@SuppressWarnings("unchecked")
public class IntegrationPointRequest extends RtisMessage
        implements IntegrationPointRequestInterface, Serializable {

    /**
     * Shared by the error path of serialize and the XML tracing in parse.
     */
    private static final SDCategory log = SDLogger.getInstance(IntegrationPointRequest.class);
    private String appName;
    private String integrationPointName;
    private String deploymentState;
    /**
     * Maps session key names to values. Neither is ever null when set through setSessionKey, and
     * getSessionKeyMap hands out this same map.
     */
    private HashMap<String, String> sessionKeys = new HashMap<String, String>();
    /**
     * Values are typed Object because parse stores array arguments as String[] while plain
     * arguments are Strings. Whether a name is in arrayArgs says which form to expect.
     */
    private HashMap<String, Object> args = new HashMap<String, Object>();
    /**
     * Names of arguments to handle as arrays when reading, serializing or converting. Setting a
     * plain value through setArg removes the name from it.
     */
    private HashSet<String> arrayArgs = new HashSet<String>();
    private Locale locale;
    private boolean appTracingEnabled;
    private boolean appLoggingEnabled;
    /**
     * Transient, so Java serialization does not carry it and a deserialized copy starts at false.
     * serialize does not write it either; trace only uses it to tag the log line.
     */
    private transient boolean forwardedAcrossServers = false;
    /**
     * Neither serialize nor parse touches it, so it does not travel in the epr fragment.
     */
    private String dispatcherId = null;

    /**
     * Leaves every field empty or null. The deserialize methods use it before the deserializer
     * fills the fields.
     */
    public IntegrationPointRequest() {
        super(RtisMessageType.ENTRY_POINT_REQUEST);
    }

    public IntegrationPointRequest(String appName, String deploymentState,
                                   String integrationPointName) {
        super(RtisMessageType.ENTRY_POINT_REQUEST);
        // Service and integration point names are required. Deployment state may be null, which
        // serialize writes as an empty attribute.
        if (appName == null || integrationPointName == null) {
            throw new NullPointerException();
        }
        this.appName = appName;
        this.deploymentState = deploymentState;
        this.integrationPointName = integrationPointName;
    }

    public String getDispatcherId() {
        return dispatcherId;
    }

    public void setDispatcherId(String dispatcherId) {
        this.dispatcherId = dispatcherId;
    }

    public String getServiceName() {
        return appName;
    }

    public void setServiceName(String appName) {
        this.appName = appName;
    }

    public void setDeploymentState(String deploymentState) {
        this.deploymentState = deploymentState;
    }

    public String getDeploymentState() {
        return this.deploymentState;
    }

    public String getIntegrationPointName() {
        return integrationPointName;
    }

    public void setIntegrationPointName(String integrationPointName) {
        if (integrationPointName == null) {
            throw new NullPointerException();
        }
        this.integrationPointName = integrationPointName;
    }

    /**
     * Returns the distinct session key values, not their names, in a new set. For keys {user=42,
     * acct=42} the result is {42}, and editing the result leaves the request unchanged.
     */
    public Set<String> getSessionKeys() {
        return new HashSet<String>(sessionKeys.values());
    }

    /**
     * Returns the live map, so changes made through it show up in serialize, trace and
     * toSDRequest.
     */
    public Map<String, String> getSessionKeyMap() {
        return sessionKeys;
    }

    public String getSessionKey(String keyName) {
        return sessionKeys.get(keyName);
    }

    public void setSessionKey(String keyName, String keyValue) {
        if (keyName == null || keyValue == null) {
            throw new NullPointerException();
        }
        sessionKeys.put(keyName, keyValue);
    }

    /**
     * For an array argument, the stored value is cast to String[] and only its first element is
     * returned. A missing name gives null.
     */
    public String getArg(String argName) {
        if (arrayArgs.contains(argName)) {
            return ((String[]) args.get(argName))[0];
        }
        return (String) args.get(argName);

    }

    /**
     * A plain argument is wrapped in a one-element array, so a missing name yields {null} rather
     * than null or an empty array.
     */
    public String[] getArgArray(String argName) {
        if (arrayArgs.contains(argName)) {
            return (String[]) args.get(argName);
        }
        return new String[]{(String) args.get(argName)};

    }

    public void setArg(String argName, String argValue) {
        // Rejecting nulls here means this method never puts a null name or value into the map.
        if (argName == null || argValue == null) {
            throw new NullPointerException();
        }
        args.put(argName, argValue);
        arrayArgs.remove(argName);
    }

    /**
     * Checks whether or not this Integration Point has an argument with the
     * specified name.
     *
     * @param argName
     * @return true if an argument with the specified name exists, otherwise
     *         false.
     */
    public boolean isArgPresent(String argName) {
        // Only the key is tested, so this is true even when the stored value is an empty string.
        return args.containsKey(argName);
    }

    public Map<String, Object> getArgMap() {
        return args;
    }

    public boolean appTracingEnabled() {
        return appTracingEnabled;
    }

    public void enableApplicationTrace() {
        appTracingEnabled = true;
    }

    public void enableApplicationLogging() {
        appLoggingEnabled = true;
    }

    public boolean appLoggingEnabled() {
        return appLoggingEnabled;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * A null country gives a language-only locale. A null language makes the Locale constructor
     * throw NullPointerException.
     */
    public void setLocale(String language, String country) {
        if (country == null) {
            this.locale = new Locale(language);
        } else {
            this.locale = new Locale(language, country);
        }
    }

    /**
     * Set the values in an array of Strings with the specified name.
     *
     * @param argName
     * @param argValue
     */
    public void setArg(String argName, String[] argValue) {
        if (argName == null || argValue == null) {
            throw new NullPointerException();
        }
        // The array is kept as given, as parse stores it. Recording the name in arrayArgs is what
        // makes getArg, getArgArray, serialize and toSDRequest handle it as an array.
        args.put(argName, argValue);

        arrayArgs.add(argName);
    }


    public void trace(SDCategory log) {
        // All output is gated on the static Trace.RTIS_MESSAGES switch, so nothing is iterated or
        // logged when it is off.
        if (Trace.RTIS_MESSAGES) {

            // Logs service|integration point, tagged FORWARDED when the request crossed servers,
            // then one line per session key and one per argument.
            log.debug("Request {0}|{1}{2}", new Object[]{getServiceName(),
                    getIntegrationPointName(), forwardedAcrossServers ? " FORWARDED" : ""});
            Iterator it = sessionKeys.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                log.debug("  key name={0}, value={1}", new Object[]{e.getKey(), e.getValue()});
            }
            it = args.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                log.debug("  arg name={0}, value={1}", new Object[]{e.getKey(), e.getValue()});
            }
        }
    }

    /**
     * Serialize this Integration Point Request to the given writer.
     */
    public void serialize(Writer w) {
        String appName = getServiceName();
        String entryPointName = getIntegrationPointName();
        // Sizes are taken up front so that empty maps produce no s or a child elements at all.
        int sessionKeySize = this.sessionKeys.size();
        int argsSize = args.size();

        try {
            // The attribute order a, d, e is fixed because parse reads these by position 0, 1 and
            // 2, not by name.
            w.write("<epr a=\"");
            SDHtmlEscaper.escape(appName, w);
            w.write("\" d=\"");
            // A null deployment state is written as an empty string, which parse turns back into
            // null.
            SDHtmlEscaper.escape(this.deploymentState == null ? "" : this.deploymentState, w);
            w.write("\" e=\"");
            SDHtmlEscaper.escape(entryPointName, w);
            w.write("\"");
            // Locale attributes, when present, sit at positions 3 and 4 directly after e, which is
            // where parse looks for them.
            if (this.locale != null) {
                w.write(" l=\"");
                SDHtmlEscaper.escape(this.locale.getLanguage(), w);
                w.write("\" c=\"");
                SDHtmlEscaper.escape(this.locale.getCountry(), w);
                w.write("\"");
            }
            // Flags are written only when set, with value 1. parse finds them by name, so their
            // position does not matter.
            if (appTracingEnabled) {
                w.write(" tr=\"1\"");
            }
            if (appLoggingEnabled) {
                w.write(" lo=\"1\"");
            }
            w.write(">");

            if (sessionKeySize > 0) {
                // Session keys have no array entries, hence the null set of array names.
                SDMessageSerializer.serializeMap(w, "s", null, this.sessionKeys);
            }

            if (argsSize > 0) {
                // The serializer receives the set of array argument names along with the values.
                SDMessageSerializer.serializeMap(w, "a", this.arrayArgs, this.args);
            }

            w.write("</epr>");
        } catch (IOException e) {
            log.error("SD_EX_EntryPointRequest_Serialize",
                    "Could not serialize an Integration Point request.", e);
            throw new SDRuntimeException(e);
        }

    }

    public void parse(XMLStreamReader reader) throws XMLStreamException {
        // Starts from the reader's current event. The loop ends at the end of epr or at the end of
        // the document, whichever comes first.
        int event = reader.getEventType();

        while (event != XMLStreamConstants.END_DOCUMENT) {
            switch (event) {
                case XMLStreamConstants.START_ELEMENT: {
                    String localName = reader.getLocalName();
                    if (Trace.RTIS_XML) {
                        log.debug("XML: startElement, name={0}", new Object[]{localName});
                    }
                    if (localName.equals("epr")) {
                        // These positional reads match the fixed order written by serialize:
                        // service, deployment state, integration point.
                        this.appName = reader.getAttributeValue(0);
                        this.deploymentState = reader.getAttributeValue(1);
                        // Undoes serialize writing a null deployment state as an empty attribute.
                        if (this.deploymentState.equals("")) {
                            this.deploymentState = null;
                        }
                        this.integrationPointName = reader.getAttributeValue(2);
                        int count = reader.getAttributeCount();

                        // Extract locale from the request fragment
                        if (count >= 5 && "l".equals(reader.getAttributeLocalName(3))) {
                            // An l attribute at position 3 means l and c are present at positions
                            // 3 and 4, where serialize puts them; otherwise these are the flags.
                            String language = reader.getAttributeValue(3);
                            String country = reader.getAttributeValue(4);

                            this.locale = new Locale(language, country);
                        }

                        // Flags are matched by name from position 3 on, so locale attributes are
                        // scanned too but ignored. Only the value 1 turns a flag on, and nothing
                        // here turns one off.
                        for (int x = 3; x < count; x++) {
                            String attrName = reader.getAttributeLocalName(x);
                            if ("tr".equals(attrName)) {
                                if ("1".equals(reader.getAttributeValue(x))) {
                                    appTracingEnabled = true;
                                }
                            } else if ("lo".equals(attrName)) {
                                if ("1".equals(reader.getAttributeValue(x))) {
                                    appLoggingEnabled = true;
                                }
                            }

                        }
                    } else if (localName.equals("s")) {
                        // Session key elements are read by position: attribute 0 is the name and
                        // attribute 1 the value.
                        sessionKeys.put(reader.getAttributeValue(0), reader.getAttributeValue(1));
                    } else if (localName.equals("a")) {
                        int attrCount = reader.getAttributeCount();
                        String argName = null;
                        // A missing or null v keeps this Null.STRING default instead of null.
                        String argValue = Null.STRING;
                        String type = null;

                        for (int x = 0; x < attrCount; x++) {
                            if ("k".equals(reader.getAttributeLocalName(x))) {
                                argName = reader.getAttributeValue(x);
                            } else if ("v".equals(reader.getAttributeLocalName(x))) {
                                String val = reader.getAttributeValue(x);
                                if (val != null) {
                                    argValue = val;
                                }
                            } else if ("ar".equals(reader.getAttributeLocalName(x))) {
                                type = reader.getAttributeValue(x);
                            }

                        }

                        // No ar attribute means a plain string. ar=1 decodes the value into a
                        // String[] and marks the name as an array. Any other ar value drops the
                        // element.
                        if (type == null) {
                            args.put(argName, argValue);
                        } else if ("1".equals(type)) {
                            String[] arrVal = MessageDeserialize.toStringArray(argValue);
                            args.put(argName, arrVal);
                            arrayArgs.add(argName);
                        }

                    }
                    break;
                }
                case XMLStreamConstants.END_ELEMENT: {
                    // Returning at the end of epr leaves the reader on that end element for any
                    // outer parser.
                    if ("epr".equals(reader.getLocalName())) {
                        return;
                    }
                    break;
                }
            }
            event = reader.next();
        }
    }

    /**
     * Converts to the SDRequest form. Each session key becomes a KeyValue that holds a one-element
     * array and no array flag.
     */
    public SDRequest toSDRequest(boolean async) {
        KeyValue[] sessionKeyArr = new KeyValue[sessionKeys.size()];
        int index = 0;
        for (Iterator it = sessionKeys.entrySet().iterator();
        it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            Object key = e.getKey();
            Object value = e.getValue();
            sessionKeyArr[index++] = new KeyValue((String) key, new String[]{(String) value}, null);
        }

        // Array arguments keep their String[] and are flagged 1. Plain ones are wrapped in a
        // one-element array, so a plain x=5 becomes KeyValue(x, {5}, null).
        KeyValue[] argsArr = new KeyValue[args.size()];
        index = 0;

        for (Iterator it = args.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            Object valueObj = e.getValue();
            String[] value = null;

            String key = (String) e.getKey();
            boolean isArr = arrayArgs.contains(key);

            if (isArr) {
                value = (String[]) valueObj;
            } else {
                value = new String[]{(String) valueObj};
            }

            argsArr[index++] = new KeyValue(key, value, isArr ? "1" : null);
        }

        // Only the keys, arguments, integration point name, async choice and tracing flag are
        // passed. Service name, deployment state, locale, logging flag and dispatcher id are not.
        // Both flags travel as 1 or null.
        return new SDRequest(sessionKeyArr, argsArr, getIntegrationPointName(),
                        async ? "1" : null, null, appTracingEnabled ? "1" : null);
    }


    /**
     * Deserialize from SDMessage to a new IntegrationPointRequest.
     *
     * @param bytes
     * @return
     * @throws XMLStreamException
     */
    public static IntegrationPointRequest deserialize(byte[] bytes) throws XMLStreamException {
        // Builds an empty request and lets SDMessageDeserializer fill it from the bytes. Any
        // XMLStreamException from it reaches the caller.
        IntegrationPointRequest request = new IntegrationPointRequest();

        SDMessageDeserializer.deserialize(bytes, request);
        return request;
    }


    /**
     * Same as the byte form, but reads from a stream.
     */
    public static IntegrationPointRequest deserialize(InputStream is) throws XMLStreamException {
        IntegrationPointRequest request = new IntegrationPointRequest();

        SDMessageDeserializer.deserialize(is, request);
        return request;

    }

    public boolean isForwardedAcrossServers() {
        return forwardedAcrossServers;
    }

    public void setForwardedAcrossServers(boolean forwardedAcrossServers) {
        this.forwardedAcrossServers = forwardedAcrossServers;
    }
}
