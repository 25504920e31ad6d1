/*
 * Page bean that wraps an invocation response and wraps each of its response items in a
 * ResponseItemBean, so JSP code can reach both through getResponse and getItems.
 */
package com.altabex.client.tags;

import com.altabex.client.IntegrationPointResponseInterface;
import com.altabex.client.ResponseItemInterface;

public class IntegrationPointResponseBean
{
    protected IntegrationPointResponseInterface response = null;

    protected ResponseItemBean responseItems[] = null;

    /**
     * Package-private, so it is built by InvokeTag. A null response or a null item array leaves
     * responseItems null rather than empty.
     */
    IntegrationPointResponseBean(IntegrationPointResponseInterface response)
    {
        this.response = response;

        // asynchronous invocations produce no response
        ResponseItemInterface[] items = response == null ? null : response.getResponseItems();
        if (items != null)
        {
            this.responseItems = new ResponseItemBean[items.length];

            for (int i = 0; i < items.length; i++)
            {
                responseItems[i] = new ResponseItemBean(items[i]);
            }
        }
    }

    public IntegrationPointResponseInterface getResponse()
    {
        return response;
    }

    public ResponseItemBean[] getItems()
    {
        return responseItems;
    }
}
