/*
 * RemoteClient sends integration point requests through one static ClientDispatcher that every
 * instance shares. The constructor initializes that dispatcher with the client's config and
 * registers the client with it. close, which finalize also calls, unregisters it. doInvoke picks
 * an endpoint, may first fetch configuration from the server, and calls the endpoint. Whatever the
 * outcome, it then lets the dispatcher inspect the result for configuration changes. The timeout,
 * default-response and cookie settings are all read from or written to the shared dispatcher, not
 * stored on the client.
 */
package com.altabex.client;

import com.altabex.exception.SDRuntimeException;
import com.altabex.exception.SDTimeoutException;
import com.altabex.util.SDCategory;
import com.altabex.util.SDLogger;

import java.lang.ref.WeakReference;

/**
 * Describes a the functionality of a client connection.
 */
public class RemoteClient extends SDClientBase{

    /**
     * Static, so all RemoteClient instances use this one dispatcher object, and each constructor
     * calls init and addClient on it again.
     */
    private static ClientDispatcher dispatcher = ClientDispatcher.getInstance();

    protected SDCategory log = SDLogger.getInstance(RemoteClient.class);
    private boolean closed = false;
    /**
     * Created before the dispatcher sees the client, so getWeakReference never returns null.
     * Holding only this reference does not keep the client from being collected.
     */
    private WeakReference<RemoteClient> weakRef;
    private String endpointOverride = null;
    // forces a config request on every invoke when set
    private boolean doConfigRequestSet = false;
    /**
     * Any exception from init or addClient is wrapped in an unchecked SDRuntimeException naming
     * the concrete class, so no half-registered client is returned to the caller.
     */
    RemoteClient(SmartClientConfig config){
        weakRef = new WeakReference<RemoteClient>(this);
        try {
            dispatcher.init(config);
            dispatcher.addClient(this);
        } catch (Exception e) {
            throw new SDRuntimeException("SD_EX_SmartClientCreateError","Error initializing: {0}",new Object[]{this.getClass().getName()},e);
        }
    }

    /**
     * Nothing clears the flag, so once it is set every later doInvoke performs a config request.
     */
    public void setDoConfigRequest(){
        doConfigRequestSet = true;
    }
    
    public void setEndpointOverride(String endpointUrl) {
        endpointOverride = endpointUrl;
    }

    /**
     * Ensures a client that was never closed is still removed from the dispatcher when collected;
     * the closed flag keeps this from removing it twice.
     */
    protected void finalize(){
        close();
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Synchronized and guarded by closed, so removeClient runs at most once even if close and
     * finalize both run.
     */
    public synchronized void close(){
        if (!closed){
            this.closed = true;
            dispatcher.removeClient(this);
        }
    }

    public WeakReference<RemoteClient> getWeakReference(){
        return weakRef;
    }

    /**
     * Fixed order: endpoint lookup, optional config request, then the call. checkConfigChanged
     * runs in the finally block even when a step throws.
     */
    protected IntegrationPointResponse doInvoke(IntegrationPointRequestInterface requestIfc) throws SDPreviousRequestStillRunning, SDTimeoutException, Throwable{

        IntegrationPointRequest request = (IntegrationPointRequest) requestIfc;
        IntegrationPointResponse response = null;

        try {

            // Find the correct endpoint for this client.
            ClientEndPoint endPoint;
            if (endpointOverride == null) {
                endPoint = dispatcher.findEndPoint(request);
            } else {
                // The override URL selects the endpoint in place of the request's own routing; it
                // applies only to synchronous invokes.
                endPoint = dispatcher.findEndPoint(endpointOverride);
            }

            //check to see if we should do a config request
            boolean doConfigRequest = doConfigRequestSet || dispatcher.doClientConfigRequest();

            // When doConfigRequestSet is true the conditional above never asks the dispatcher, so
            // doClientConfigRequest is consulted only while the flag is unset.
            if (doConfigRequest) {
                dispatcher.setupAppConfigFromServer();
            }

            response = endPoint.invokeEntryPoint(request,this);

            return response;

        } finally {
            // If lookup, config setup or the call threw, response is still null here, and
            // checkConfigChanged receives null together with the request.
            dispatcher.checkConfigChanged(response,request);
        }
    }

    /**
     * Unlike doInvoke, this ignores endpointOverride and never performs a config request or
     * checkConfigChanged.
     */
    protected void doInvokeAsync(IntegrationPointRequestInterface requestIfc) throws SDPreviousRequestStillRunning, SDTimeoutException, Throwable {

        IntegrationPointRequest request = (IntegrationPointRequest) requestIfc;

        // Find the correct endpoint for this client.
        ClientEndPoint endPoint = dispatcher.findEndPoint(request);
        endPoint.invokeAsyncEntryPoint(request,this);
    }

    // get the timeout value from the dispatcher
    public long getTimeout(){
        return dispatcher.getTimeout();
    }

    protected IntegrationPointResponseInterface getDefaultResponse(IntegrationPointRequestInterface request){
        return dispatcher.getDefaultResponse(request);
    }

    protected boolean getClientDeliversDefaultResponse(){
        return dispatcher.getClientDeliversDefaultResponse();
    }

    /**
     * Passes the mode to the shared dispatcher and returns its result; the flag is not kept on
     * this instance.
     */
    public boolean enableDefaultResponse(boolean mode) {
        return dispatcher.setClientDeliversDefaultResponse(mode);
    }

    public boolean enableSessionCookies(boolean enable) {
        return dispatcher.setUseCookieSets( enable );
    }
}
