/*
 * Tag that looks up a client in the session, under the attribute named by its client property,
 * closes it when the tag starts, and skips the body.
 */
package com.altabex.client.tags;

import com.altabex.client.SDClientInterface;

import javax.servlet.jsp.tagext.BodyTagSupport;

public class CloseClientTag extends BodyTagSupport
{
    protected String client = null;

    public int doStartTag()
    {
        SDClientInterface clientObj = (SDClientInterface)pageContext.getSession().getAttribute(client);
        // The closed client stays in the session; CreateClientTag sees isClosed and builds a new
        // one under the same name.
        clientObj.close();

        return SKIP_BODY;
    }

    public synchronized String getClient() {
        return client;
    }

    public synchronized void setClient(String client)
    {
        this.client = client;
    }
}
