/*
 * SDClientBase implements the public client calls on top of two abstract hooks, doInvoke and
 * doInvokeAsync. invoke and invokeAsync are synchronized on the client, so one instance runs only
 * one of them at a time. A synchronous failure is either a thrown exception or a response carrying
 * a SOAP fault. Either kind becomes a cause message and goes through getAndLogDefaultResponse.
 * That method returns the subclass's default response when default mode is on and one exists;
 * otherwise it logs and throws SDClientException. Asynchronous failures are always logged and
 * rethrown.
 */
package com.altabex.client;

import com.altabex.exception.SDMessageOnlyException;
import com.altabex.exception.SDSOAPFaultDetail;
import com.altabex.exception.SDTimeoutException;
import com.altabex.util.SDCategory;
import com.altabex.util.SDLogger;
import com.altabex.util.SDResources;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The {@code SDClientBase} class is a base
 * {@link com.altabex.client.SDClientInterface} implementation, whose invocation methods
 * wrap failures into default responses or {@link com.altabex.client.SDClientException}s.
 */
public abstract class SDClientBase implements SDClientInterface{
    
    /**
     * Static logger shared by every subclass. RemoteClient declares its own instance field named
     * log, which hides this one inside RemoteClient.
     */
    protected static final SDCategory log = SDLogger.getInstance(SDClientBase.class);
    
    protected SDClientBase() {
        
    }
    
    /**
     * Creates a new instance of a {@link com.altabex.client.IntegrationPointRequestInterface}.
     * @return {IntegrationPointRequestInterface}
     */
    public IntegrationPointRequestInterface createRequest(){
        return new IntegrationPointRequest();
    }
    
    /**
     * Creates a new instance of a {@link com.altabex.client.IntegrationPointRequestInterface}.
     * @param inlineServiceName {String} the inline service name to set the request
     * @param integrationPointName {String} the integration point name to set the request
     */
    public IntegrationPointRequestInterface createRequest(String inlineServiceName,String integrationPointName){
        // The deployment name is left null; the three-argument overload sets it.
        return new IntegrationPointRequest(inlineServiceName, null, integrationPointName);
    }
    
    /**
     * Creates a new instance of a {@link com.altabex.client.IntegrationPointRequestInterface}.
     * @param inlineServiceName {String} the inline service name to set the request
     * @param deploymentName {String} the deployment name to set the request
     * @param integrationPointName {String} the integration point name to set the request
     */
    public IntegrationPointRequestInterface createRequest(String inlineServiceName,String deploymentName,String integrationPointName){
        return new IntegrationPointRequest(inlineServiceName, deploymentName, integrationPointName);
    }
    
    /**
     * Invokes the {@link com.altabex.client.IntegrationPointRequestInterface}. On failure, returns the
     * default response if configured, otherwise throws a {@link com.altabex.client.SDClientException}.
     * @param request {IntegrationPointRequestInterface} the request instance
     */
    public synchronized IntegrationPointResponseInterface invoke(IntegrationPointRequestInterface request) 
        throws SDClientException{
        
        IntegrationPointResponse response;
        if(Trace.RTIS_MESSAGES) Trace.trace("SDClientBase: synchronous invoke");
        // Each failure kind yields its own cause text: a request still running and a timeout use
        // fixed localized messages, while any other Throwable supplies its message or stack trace.
        try {
            response = doInvoke(request);

        } catch(SDPreviousRequestStillRunning stillRunning){
            String causeMsg = SDResources.getString("SD_SmartClient_InvokePrevStillRunning",
                    "Request not attempted because previous request is still running.");
            // No Throwable is passed along here, so any SDClientException thrown has no cause
            // attached.
            return getAndLogDefaultResponse(request,causeMsg); //provides a default response if configured, or throws an exception
        } catch (SDTimeoutException ste){
            String causeMsg = SDResources.getString("SD_SmartClient_InvokeTimedOut","Request timed out.");
            return getAndLogDefaultResponse(request,causeMsg); //provides a default response if configured, or throws an exception
        } catch (Throwable t){
            return getAndLogDefaultResponse(request,t); //provides a default response if configured, or throws an exception
        }
        
        // A returned response with a SOAP fault is handled like a thrown failure. The fault's
        // detail message becomes the cause text, and no Throwable is attached.
        SDSOAPFaultDetail error = response.getError();
        if (error != null) {
            return getAndLogDefaultResponse(request,error.getDetailMessage()); //provides a default response if configured, or throws an exception
        } else {
            return response;
        }
    }

    /**
     * Invokes (asynchronously) the {@link com.altabex.client.IntegrationPointRequestInterface}. If an exception occurs,
     * this method throws a {@link com.altabex.client.SDClientException}.
     * @param request {IntegrationPointRequestInterface} the request instance
     */
    public synchronized void invokeAsync(IntegrationPointRequestInterface request) throws SDClientException{
        // There is no default-response fallback for asynchronous calls: every failure is logged
        // with the integration point and service names, then rethrown inside SDClientException.
        try {
            if(Trace.RTIS_MESSAGES) Trace.trace("SDClientBase: asynchronous invoke");
            doInvokeAsync(request);
        } catch(SDPreviousRequestStillRunning stillRunning){
            log.error("SD_ERROR_com.altabex.client.SDClientBase.AsyncInvokePrevStillRunning",
                      "Asynchronous invoke not attempted because previous request is still running.\n"+
                      " Integration Point: {0}, Inline Service: {1}",
                      new Object[]{request.getIntegrationPointName(),request.getServiceName()});
            throw new SDClientException(stillRunning);
        } catch (SDTimeoutException ste){
            log.error("SD_SmartClient_AsyncInvokeTimedOut",
                      "Asynchronous invoke timed out for Integration Point \"{0}\" in Inline Service \"{1}\"",
                      new Object[]{request.getIntegrationPointName(),request.getServiceName()});
            throw new SDClientException(ste);
        } catch (Throwable t){
        	// Exceptions marked SDMessageOnlyException are logged by message alone; any other
        	// Throwable is passed to the logger, so its stack trace is logged too.
        	if (t instanceof SDMessageOnlyException){
            log.error("SD_SmartClient_AsyncInvokeFailedForCommonReason",
                      "Asynchronous invoke failed for Integration Point \"{0}\" in Inline Service \"{1}\"\n"+
                      " Cause: {2}",
                      new Object[]{request.getIntegrationPointName(),request.getServiceName(),t.getMessage()});
        	} else {
                log.error("SD_SmartClient_AsyncInvokeFailedForUncommonReason",
                          "Asynchronous invoke failed for Integration Point \"{0}\" in Inline Service \"{1}\"\n",
                          new Object[]{request.getIntegrationPointName(),request.getServiceName()},t);
        	}
            throw new SDClientException(t);
        }
    }
    
    /**
     * Defines the behaviour of the SD Client when the invoke method is called. This method must be implemented
     * in the subclasses of the {@link com.altabex.client.SDClientBase}.
     * @param requestIfc {IntegrationPointRequestInterface} the request instance
     * @return {IntegrationPointResponse}
     * @throws {@link SDPreviousRequestStillRunning}
     * @throws {@link SDTimeoutException}
     * @throws {Throwable}
     */
    protected abstract IntegrationPointResponse doInvoke(IntegrationPointRequestInterface requestIfc) 
        throws SDPreviousRequestStillRunning, SDTimeoutException, Throwable;
    
    /**
     * Defines the behaviour of the SD Client when the invokeAsync method is called.
     * This method must be implemented in the subclasses of the {@link com.altabex.client.SDClientBase}.
     * @param requestIfc {IntegrationPointRequestInterface} the request instance
     * @throws {@link SDPreviousRequestStillRunning}
     * @throws {@link SDTimeoutException}
     * @throws {Throwable}
     */
    protected abstract void doInvokeAsync(IntegrationPointRequestInterface requestIfc) 
        throws SDPreviousRequestStillRunning, SDTimeoutException, Throwable;
    
    /**
     * Check if the SD Client is in error state.
     * @return {boolean}
     */
    public boolean isErrorState() {
        // Always false here; a subclass reports an error state only by overriding it.
        return false;
    }
    
    /**
     * Returns the default response for the request if default response mode is on and one exists.
     * Otherwise throws a {@link com.altabex.client.SDClientException}. 
     */
    private IntegrationPointResponseInterface getAndLogDefaultResponse(IntegrationPointRequestInterface request,Throwable cause) 
        throws SDClientException{
        // Message-only exceptions contribute only getMessage. Anything else contributes its full
        // printed stack trace, for example a NullPointerException's class name followed by its "at
        // ..." frame lines.
        String msg ;
        if (cause instanceof SDMessageOnlyException){
        	msg = cause.getMessage();
        } else {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            cause.printStackTrace(pw);
            msg = sw.toString();
        }
        // The original Throwable is kept so that it becomes the cause of any SDClientException
        // thrown.
        return getAndLogDefaultResponse(request,msg,cause);
    }

    /**
     * Returns the default response for the request if default response mode is on and one exists.
     * Otherwise throws a {@link com.altabex.client.SDClientException}. 
     */
    private IntegrationPointResponseInterface getAndLogDefaultResponse(IntegrationPointRequestInterface request,String causeMsg) 
        throws SDClientException{
        return getAndLogDefaultResponse(request,causeMsg,null);
    }
    
    /**
     * Each array is a resource key followed by a fallback pattern; {0} is the integration point
     * name, {1} the service name and {2} the error detail.
     */
    private static final String [] NO_DEFAULT_RESPONSE_MSG = {"SD_ClientBase.getAndLogDefaultResponse_defaultResponseNotFound","Request failed for Integration Point \"{0}\" in Inline Service \"{1}\". This Integration Point defines no default response.\n Error detail:  {2}"};
    private static final String [] DEFAULT_RESPONSE_USED_MSG = {"SD_ClientBase.getAndLogDefaultResponse_defaultResponseOK","Request failed for Integration Point \"{0}\" in Inline Service \"{1}\" -- will use default response.\n  Error detail:  {2}"};
    private static final String [] NOT_DEFAULT_RESPONSE_MODE_MSG = {"SD_ClientBase.getAndLogDefaultResponse_errorAndNotDefaultResponseMode","Request failed for Integration Point \"{0}\" in Inline Service \"{1}\".\n Error detail:  {2}"};

    /**
     * Decision table: if default mode is off, log NOT_DEFAULT_RESPONSE_MODE_MSG and throw. If
     * default mode is on but no default response exists, log NO_DEFAULT_RESPONSE_MSG and throw. If
     * one exists, log DEFAULT_RESPONSE_USED_MSG and return it.
     */
    private IntegrationPointResponseInterface getAndLogDefaultResponse(IntegrationPointRequestInterface request,String causeMsg,Throwable cause) 
        throws SDClientException{
     	
        IntegrationPointResponseInterface response = null;

    	// Read once so that the lookup and the branch below see the same mode even if the setting
    	// changes meanwhile.
    	boolean defaultChoiceMode = getClientDeliversDefaultResponse();
    	
    	// The subclass is asked for a default response only in default mode; otherwise response
    	// stays null.
    	if (defaultChoiceMode) response = getDefaultResponse(request);

        // A null request is tolerated here: both names become empty strings in the log and
        // exception text.
        String appName = request != null ? request.getServiceName() : "";
        String epName = request != null ? request.getIntegrationPointName() : "";
        
        // Order matches the placeholders in the message patterns: integration point name first,
        // then service name, then cause.
        Object [] args = new Object [] {epName,appName,causeMsg};

        if (!defaultChoiceMode){

            log.error(NOT_DEFAULT_RESPONSE_MODE_MSG[0],NOT_DEFAULT_RESPONSE_MODE_MSG[1],args);
            throw new SDClientException(NOT_DEFAULT_RESPONSE_MODE_MSG[0],NOT_DEFAULT_RESPONSE_MODE_MSG[1],args,cause);

        }
        
        if (response == null){

            log.error(NO_DEFAULT_RESPONSE_MSG[0],NO_DEFAULT_RESPONSE_MSG[1],args);
            throw new SDClientException(NO_DEFAULT_RESPONSE_MSG[0],NO_DEFAULT_RESPONSE_MSG[1],args,cause);
            
        }

        // Logged at error level even when a default response is returned, so every failed request
        // appears in the log.
        log.error(DEFAULT_RESPONSE_USED_MSG[0],DEFAULT_RESPONSE_USED_MSG[1],args);

        return response;
    	
    }
    
    /**
     * Returning null means the integration point defines no default response, which leads to the
     * NO_DEFAULT_RESPONSE_MSG exception.
     */
    protected abstract IntegrationPointResponseInterface getDefaultResponse(IntegrationPointRequestInterface request);
    protected abstract boolean getClientDeliversDefaultResponse();
    
}
