/*
 * Invoke tag that calls client.invoke and returns its response, which InvokeTag wraps into the
 * page bean named by the response attribute.
 */
package com.altabex.client.tags;

import com.altabex.client.IntegrationPointRequestInterface;
import com.altabex.client.IntegrationPointResponseInterface;
import com.altabex.client.SDClientException;
import com.altabex.client.SDClientInterface;

public class SyncInvokeTag extends InvokeTag {

    @Override
    protected IntegrationPointResponseInterface doInvoke(SDClientInterface client, IntegrationPointRequestInterface request) throws SDClientException
    {
        return client.invoke(request);
    }
}
