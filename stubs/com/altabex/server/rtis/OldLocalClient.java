/*
 * Stand-in for the decision server's in-process client, which these machines lack. SDClientFactory
 * loads it by name for a local client. It answers with the stand-in decision server's own logic
 * (DecisionServer), without HTTP: the same choices, faults for unknown names, and defaults.
 */
package com.altabex.server.rtis;

import com.altabex.client.IntegrationPointRequest;
import com.altabex.client.IntegrationPointRequestInterface;
import com.altabex.client.IntegrationPointResponse;
import com.altabex.client.IntegrationPointResponseInterface;
import com.altabex.client.SDClientBase;
import com.altabex.client.wp.InlineServiceRef;
import com.altabex.client.wp.SDResponseSection;

public class OldLocalClient extends SDClientBase {

    private boolean closed = false;
    private boolean deliversDefaultResponse = true;

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public long getTimeout() {
        return DecisionServer.requestTimeoutSetting();
    }

    public boolean enableDefaultResponse(boolean mode) {
        boolean old = deliversDefaultResponse;
        deliversDefaultResponse = mode;
        return old;
    }

    /** In process there are no cookies to keep, so this is always off. */
    public boolean enableSessionCookies(boolean mode) {
        return false;
    }

    protected IntegrationPointResponse doInvoke(IntegrationPointRequestInterface request) throws Throwable {
        return IntegrationPointResponse.fromSDResponse(DecisionServer.invoke(service(request),
                ((IntegrationPointRequest) request).toSDRequest(false)));
    }

    protected void doInvokeAsync(IntegrationPointRequestInterface request) throws Throwable {
        DecisionServer.invoke(service(request), ((IntegrationPointRequest) request).toSDRequest(true));
    }

    private static InlineServiceRef service(IntegrationPointRequestInterface request) {
        return new InlineServiceRef(request.getServiceName(), request.getDeploymentState());
    }

    protected IntegrationPointResponseInterface getDefaultResponse(IntegrationPointRequestInterface request) {
        SDResponseSection[] sections = DecisionServer.defaultChoices(request.getServiceName(),
                request.getIntegrationPointName());
        if (sections == null) {
            sections = DecisionServer.defaultChoices(request.getServiceName(), null);
        }
        if (sections == null) {
            return null;
        }
        IntegrationPointResponse response = IntegrationPointResponse.fromSDResponseSections(sections);
        response.setDefault(true);
        return response;
    }

    protected boolean getClientDeliversDefaultResponse() {
        return deliversDefaultResponse;
    }
}
