/*
 * Page bean over one response item that exposes its id, and the item itself as a Map of values.
 */
package com.altabex.client.tags;

import com.altabex.client.ResponseItemInterface;

import java.util.Map;

public class ResponseItemBean
{
    protected ResponseItemInterface item = null;

    public ResponseItemBean(ResponseItemInterface item)
    {
        this.item = item;
    }

    public String getId() {
        return item.getId();
    }

    public Map getValues() {
        return item;
    }
}
