/*
 * Contract for a client connection: it creates integration point requests and sends them, either
 * waiting for a response with invoke or sending without one with invokeAsync. The remaining
 * methods report state, expose the timeout and toggle default responses and session cookies. In
 * SDClientBase, a failed invoke ends in a default response or an SDClientException, while a failed
 * invokeAsync always throws.
 */
package com.altabex.client;

/**
 * SDClientInterface describes a the functionality of a client connection.
 */
public interface SDClientInterface {

    /**
     * Close this client.
     */
    public void close();
    
    /**
     * RemoteClient reports true here after close or finalization has removed it from its
     * dispatcher.
     */
    public boolean isClosed();
    
    /**
     * Creates a new request.
     * @return request
     */
    public IntegrationPointRequestInterface createRequest() throws SDClientException;

    
    /**
     * SDClientBase builds this request with a null deployment name.
     */
    public IntegrationPointRequestInterface createRequest(String inlineServiceName, String integrationPointName) throws SDClientException;

    
    /**
     * The three names are passed to IntegrationPointRequest in the order service, deployment,
     * integration point.
     */
    public IntegrationPointRequestInterface createRequest(String inlineServiceName, String deploymentName, String integrationPointName) throws SDClientException;
    
    
    /**
     * Invoke this service expecting a response
     * @param request
     * @return IntegrationPointResponseInterface
     * @throws SDClientException
     */
    public IntegrationPointResponseInterface invoke(IntegrationPointRequestInterface request) throws SDClientException;
    
    /**
     * Asynchronously invoke this service and does not expect a response.
     * @param request
     * @throws SDClientException
     */
    public void invokeAsync(IntegrationPointRequestInterface request) throws SDClientException;
    
    
    
    /**
     * Returns true if the client is in an error state.
     */
    public boolean isErrorState() throws SDClientException;
    
    
    
    /**
     * The timeout for the client.
     */
    public long getTimeout() throws SDClientException;
    
    /**
     * Switches the way a response is either
     * delivered by the server or by the client.
     */
    public boolean enableDefaultResponse(boolean mode) throws SDClientException;
    
    /**
     * Enables the sending of cookies to/from the server sent in responses.
     */
    public boolean enableSessionCookies(boolean mode);
}
