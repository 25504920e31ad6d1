/*
 * Invoke tag that submits the request through invokeAsync and returns null, so InvokeTag exposes a
 * bean whose response and items are both null.
 */
package com.altabex.client.tags;

import com.altabex.client.IntegrationPointRequestInterface;
import com.altabex.client.IntegrationPointResponseInterface;
import com.altabex.client.SDClientException;
import com.altabex.client.SDClientInterface;

public class AsyncInvokeTag extends InvokeTag
{
    @Override
    protected IntegrationPointResponseInterface
    doInvoke(SDClientInterface client, IntegrationPointRequestInterface request) throws SDClientException
    {
        client.invokeAsync(request);
        return null;
    }
}
