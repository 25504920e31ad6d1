/*
 * Base for JSP tags that call an Integration Point. doStartTag fetches the client from the session
 * by the client attribute, creates a request for appName and entryPoint, and publishes it under
 * REQUEST_ATTRIBUTE_NAME so nested tags can add items while the buffered body runs. doEndTag
 * passes the client and request to the subclass's doInvoke. It then stores the result, wrapped in
 * an IntegrationPointResponseBean, in page scope under the name given by the response attribute.
 */
package com.altabex.client.tags;

import com.altabex.client.IntegrationPointRequestInterface;
import com.altabex.client.IntegrationPointResponseInterface;
import com.altabex.client.SDClientException;
import com.altabex.client.SDClientInterface;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public abstract class InvokeTag extends BodyTagSupport
{
    protected String client = null;

    protected String appName = null;
    protected String entryPoint = null;

    protected String response = null;

    public String getAppName()
    {
        return appName;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public String getClient()
    {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getEntryPoint()
    {
        return entryPoint;
    }

    public void setEntryPoint(String entryPoint) {
        this.entryPoint = entryPoint;
    }

    public String getResponse()
    {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    /**
     * Set by doStartTag and read by doEndTag, so the end tag depends on the start tag having run
     * first on the same instance.
     */
    private SDClientInterface clientObj = null;
    private IntegrationPointRequestInterface request = null;

    public final static String REQUEST_ATTRIBUTE_NAME = "__sdClientRequest";
    
    public int doEndTag() throws JspException
    {
        //proceed with actual Integration Point invocation and get the result
        IntegrationPointResponseInterface iresp = null;
        try
        {
            // SDClientException is rethrown as JspException, so invocation failures surface as
            // page errors.
            iresp = doInvoke(clientObj, request);
        }
        catch (SDClientException e)
        {
            throw new JspException(e);
        }

        // expose the outcome through the integration response page bean
        IntegrationPointResponseBean result = new IntegrationPointResponseBean(iresp);

        // A bean is stored even when doInvoke returns null. This page attribute backs the
        // scripting variable that InvokeTagExtraInfo declares under the same name.
        pageContext.setAttribute(response, result);

        return BodyTagSupport.EVAL_PAGE;
    }

    /**
     * Implementations may return null when no response is produced.
     */
    protected abstract IntegrationPointResponseInterface
    doInvoke(SDClientInterface client, IntegrationPointRequestInterface request) throws SDClientException;

    public int doStartTag() throws JspException
    {
        clientObj = (SDClientInterface)pageContext.getSession().getAttribute(this.client);

        try
        {
            request = clientObj.createRequest(appName, entryPoint);
            //put request object to page attributes so that tag-components can access the request in order to add new items
            pageContext.setAttribute(REQUEST_ATTRIBUTE_NAME, request);
            return BodyTagSupport.EVAL_BODY_BUFFERED;
        }
        catch (SDClientException e)
        {
            throw new JspException(e);
        }
    }
}
