/*
 * Stand-in for the decision server, a host these machines lack. It speaks the client's SOAP wire
 * format at http://localhost:<port>/rtis/sdwp, parsing and writing it with the project's own wp and
 * ser classes, and answers getConfiguration, getDefaultResponse and invoke. Its services,
 * integration points, choices and defaults come from DecisionServer.properties beside it; every
 * choice it returns also carries the request's session keys and arguments. An unknown service or
 * integration point gives a SOAP fault. OldLocalClient answers with the same logic in process.
 * Settings (system properties): decisionserver.port (8080), decisionserver.requestTimeout (5000 ms)
 * and decisionserver.sessionTimeout (1800000 ms).
 */
package com.altabex.server.rtis;

import com.altabex.client.wp.ClientConfiguration;
import com.altabex.client.wp.DataVersion;
import com.altabex.client.wp.InlineServiceRef;
import com.altabex.client.wp.KeyValue;
import com.altabex.client.wp.SDClient;
import com.altabex.client.wp.SDDefaultResponse;
import com.altabex.client.wp.SDDefaultResponseItem;
import com.altabex.client.wp.SDDefaultResponses;
import com.altabex.client.wp.SDRequest;
import com.altabex.client.wp.SDResponse;
import com.altabex.client.wp.SDResponseSection;
import com.altabex.client.wp.TraceInfo;
import com.altabex.exception.SDRuntimeMessageOnlyException;
import com.altabex.util.SDCategory;
import com.altabex.util.SDLogger;
import com.altabex.util.StringUtil;
import com.altabex.util.SystemPropertiesHelper;
import com.altabex.util.ser.SDMessageDeserializer;
import com.altabex.util.ser.SDMessageSerializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.stream.XMLStreamReader;

public class DecisionServer implements HttpHandler {

    private static final SDCategory log = SDLogger.getInstance(DecisionServer.class);
    private static final String SESSION_COOKIE = "JSESSIONID";
    private static final Properties data = new Properties();

    static {
        try {
            InputStream in = DecisionServer.class.getResourceAsStream("DecisionServer.properties");
            try {
                data.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final int requestTimeout;
    private final int sessionTimeout;
    private final AtomicInteger sessionCount = new AtomicInteger();
    private volatile String lastCookies;

    /**
     * Starts serving on localhost at the given port (0 picks a free one).
     */
    public DecisionServer(int port, int requestTimeout, int sessionTimeout) throws IOException {
        this.requestTimeout = requestTimeout;
        this.sessionTimeout = sessionTimeout;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(SDClient.ENDPOINT_ADDR, this);
        server.setExecutor(executor);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        DecisionServer s = new DecisionServer(SystemPropertiesHelper.getInt("decisionserver.port", 8080),
                requestTimeoutSetting(), SystemPropertiesHelper.getInt("decisionserver.sessionTimeout", 1800000));
        System.out.println("Decision server stand-in at http://localhost:" + s.getPort() + SDClient.ENDPOINT_ADDR);
    }

    static int requestTimeoutSetting() {
        return SystemPropertiesHelper.getInt("decisionserver.requestTimeout", 5000);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The Cookie header of the last request, null when it had none. */
    public String getLastCookies() {
        return lastCookies;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public void handle(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestHeaders().getFirst("SOAPAction");
        lastCookies = exchange.getRequestHeaders().getFirst("Cookie");
        log.info("SD_DecisionServer.request", "{0}, cookies: {1}", new Object[] {action, lastCookies});
        if (lastCookies == null || !lastCookies.contains(SESSION_COOKIE + "=")) {
            exchange.getResponseHeaders().add("Set-Cookie",
                    SESSION_COOKIE + "=" + getPort() + "-" + sessionCount.incrementAndGet() + "; Path=/");
        }
        StringWriter w = new StringWriter();
        int status = 200;
        try {
            if (SDClient.GET_CONFIGURATION.equals(action)) {
                SDMessageSerializer.serializeAsSOAP(w, new ClientConfiguration(requestTimeout, sessionTimeout));
            } else if (SDClient.GET_DEFAULT_RESPONSE.equals(action)) {
                SDMessageSerializer.serializeAsSOAP(w, defaultResponses());
            } else if (SDClient.INVOKE.equals(action)) {
                XMLStreamReader reader = SDMessageDeserializer.deserializeEnvelope(exchange.getRequestBody());
                InlineServiceRef service = InlineServiceRef.deserialize(reader);
                SDRequest request = SDRequest.deserialize(reader);
                reader.close();
                SDResponse response = invoke(service, request);
                SDMessageSerializer.serializeAsSOAP(w, "1".equals(request.getAs()) ? new SDResponse() : response);
            } else {
                throw new SDRuntimeMessageOnlyException("SD_EX_DecisionServer.unknownAction",
                        "Unknown action \"{0}\"", new Object[] {action});
            }
        } catch (Exception e) {
            w = new StringWriter();
            SDMessageSerializer.serialize(w, e);
            status = 500;
        }
        byte[] body = w.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * Answers a request: the integration point's choices, each carrying the request's session keys
     * and arguments, after the integration point's delay when it has one, with a trace line when
     * the request asks for tracing.
     */
    static SDResponse invoke(InlineServiceRef service, SDRequest request) throws InterruptedException {
        String prefix = service.getN() + "." + request.getIp() + ".";
        String choices = data.getProperty(prefix + "choices");
        if (choices == null) {
            throw new SDRuntimeMessageOnlyException("SD_EX_DecisionServer.unknownIntegrationPoint",
                    "Unknown integration point \"{1}\" in service \"{0}\"",
                    new Object[] {service.getN(), request.getIp()});
        }
        Thread.sleep(Long.parseLong(data.getProperty(prefix + "delay", "0")));
        List<KeyValue> echo = new ArrayList<KeyValue>(Arrays.asList(request.getSk()));
        echo.addAll(Arrays.asList(request.getAt()));
        TraceInfo trace = "1".equals(request.getTr())
                ? new TraceInfo(service.getN() + "." + request.getIp() + " chose " + choices, null) : null;
        return new SDResponse(choices(service.getN(), choices, echo), dataVersion(), -1, trace);
    }

    /** Default choices of an integration point, or of the service when ip is null; null if none. */
    static SDResponseSection[] defaultChoices(String service, String ip) {
        String ids = data.getProperty(service + (ip == null ? "" : "." + ip) + ".default");
        return ids == null ? null : choices(service, ids, new ArrayList<KeyValue>());
    }

    private static SDDefaultResponses defaultResponses() {
        String[] services = StringUtil.split(data.getProperty("services"), ',');
        InlineServiceRef[] refs = new InlineServiceRef[services.length];
        SDDefaultResponse[] responses = new SDDefaultResponse[services.length];
        for (int i = 0; i < services.length; i++) {
            List<String> ips = new ArrayList<String>(Arrays.asList(
                    StringUtil.split(data.getProperty(services[i] + ".integrationPoints"), ',')));
            ips.add(null);
            List<SDDefaultResponseItem> items = new ArrayList<SDDefaultResponseItem>();
            for (String ip : ips) {
                SDResponseSection[] sections = defaultChoices(services[i], ip);
                if (sections != null) {
                    items.add(new SDDefaultResponseItem(ip, sections));
                }
            }
            refs[i] = new InlineServiceRef(services[i], null);
            responses[i] = new SDDefaultResponse(dataVersion(),
                    items.toArray(new SDDefaultResponseItem[items.size()]));
        }
        return new SDDefaultResponses(refs, responses);
    }

    /** One section per choice id: the choice's attributes from the data file, then echo. */
    private static SDResponseSection[] choices(String service, String ids, List<KeyValue> echo) {
        String[] idList = StringUtil.split(ids, ',');
        SDResponseSection[] sections = new SDResponseSection[idList.length];
        for (int i = 0; i < idList.length; i++) {
            String prefix = service + ".choice." + idList[i] + ".";
            List<KeyValue> attrs = new ArrayList<KeyValue>();
            for (String name : data.stringPropertyNames()) {
                if (name.startsWith(prefix)) {
                    attrs.add(new KeyValue(name.substring(prefix.length()), new String[] {data.getProperty(name)}, null));
                }
            }
            attrs.addAll(echo);
            sections[i] = new SDResponseSection(idList[i], attrs.toArray(new KeyValue[attrs.size()]));
        }
        return sections;
    }

    private static DataVersion dataVersion() {
        int version = Integer.parseInt(data.getProperty("version"));
        return new DataVersion(version, version);
    }
}
