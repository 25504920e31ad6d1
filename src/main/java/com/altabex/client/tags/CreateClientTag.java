/*
 * Tag that makes sure the session holds an open client under the given name, built either from a
 * configuration URL or from a Properties object kept in the servlet context. The source used is
 * remembered in two companion session attributes. The client is rebuilt only when none exists, the
 * existing one is closed, or the source differs from the remembered one; the client it replaces is
 * closed once the new one is in the session. configURL takes precedence when both are set, and
 * setting neither raises a JspException.
 */
package com.altabex.client.tags;

import com.altabex.client.SDClientException;
import com.altabex.client.SDClientFactory;
import com.altabex.client.SDClientInterface;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class CreateClientTag extends BodyTagSupport
{
    /**
     * Appended to name to form the companion session keys; for example, name sd gives
     * sd__configURL and sd__configProperties.
     */
    private static final String ConfigURLSuffix = "__configURL";  //$NON-NLS-1$
    private static final String ConfigPropSuffix = "__configProperties";  //$NON-NLS-1$
    protected String name;

    protected String configURL;

    protected String configPropertiesName;

    /**
     * Only msgs[1] is used, as the text of the exception thrown when no configuration source is
     * given.
     */
    private String[] msgs = {
    "SD_EX_" + CreateClientTag.class.getName() + ".NeedToSpecifyConfig",  //$NON-NLS-1$  //$NON-NLS-2$
    "Either configURL or configPropertiesName must be specified"  //$NON-NLS-1$
    };


    public int doEndTag() throws JspException
    {
        //
        // check whether we've already created a client object and have it associated to a session
        //
        SDClientInterface client = (SDClientInterface)pageContext.getSession().getAttribute(name);
        
        if (configURL != null)
        {
            String oldConfigURL = (String) pageContext.getSession().getAttribute(name+ConfigURLSuffix);

            //
            //replacing ${rootDir}
            //
            String rootDir = getRootDir();
            // String.replace substitutes every literal occurrence. For example,
            // file:${rootDir}/conf/client.xml with root /srv/app becomes
            // file:/srv/app/conf/client.xml. The field itself is overwritten, and the
            // substituted URL is both compared with and stored under the URL key.
            configURL = configURL.replace("${rootDir}", rootDir);

            // has never been created before, has been closed since, or the config URL changed
            if ((client == null) || client.isClosed() || !configURL.equals(oldConfigURL)) {
                try {
                    SDClientInterface oldClient = client;
                    client = SDClientFactory.create(configURL);
                    pageContext.getSession().setAttribute(name, client);
                    if (oldClient != null) oldClient.close(); // the client this request found stale

                    pageContext.getSession().setAttribute(name + ConfigURLSuffix, configURL);
                    // Clearing the properties key means a later switch back to properties always
                    // finds no match and rebuilds.
                    pageContext.getSession().setAttribute(name + ConfigPropSuffix, null); // remove the previous config properties
                } catch (SDClientException e) {
                    throw new JspException(e);
                }
            }
        } 
        else if (configPropertiesName != null)
        {
            Properties props = (Properties)pageContext.getServletContext().getAttribute(configPropertiesName);

            Properties oldProps = (Properties) pageContext.getSession().getAttribute(name+ConfigPropSuffix);

            // A null Properties object always forces a rebuild and is passed as-is to
            // createFromProperties.
            if ((client == null) || client.isClosed() || (props == null) || !props.equals(oldProps))
            {
                try
                {
                    SDClientInterface oldClient = client;
                    client = SDClientFactory.createFromProperties(props);
                    pageContext.getSession().setAttribute(name, client);
                    if (oldClient != null) oldClient.close(); // the client this request found stale

                    // Clears the URL key for the same reason the URL branch clears the properties
                    // key.
                    pageContext.getSession().setAttribute(name + ConfigURLSuffix, null);
                    pageContext.getSession().setAttribute(name + ConfigPropSuffix, props);
                }
                catch (SDClientException e)
                {
                    throw new JspException(e);
                }
            }
        }
        else
        {
            //  SD_EX_com.altabex.client.tags.CreateClientTag.NeedToSpecifyConfig=Either configURL or configPropertiesName must be specified  //$NON-NLS-1$
            throw new JspException(msgs[1]);
        }

        return BodyTagSupport.EVAL_PAGE;
    }

    public String getName() {
        return name;
    }

    public void setName(String name)  {
        this.name = name;
    }

    public String getConfigURL() {
        return configURL;
    }

    public void setConfigURL(String url) {
        this.configURL = url;
    }

    public String getConfigPropertiesName() {
        return configPropertiesName;
    }

    public void setConfigPropertiesName(String bean) {
        this.configPropertiesName = bean;
    }
    
    /**
     * Resolves the web application root as the directory two levels above web.xml; for example,
     * /srv/app/WEB-INF/web.xml gives /srv/app.
     */
    private String getRootDir() {
    	String path = pageContext.getServletContext().getRealPath("/WEB-INF/web.xml");
    	if(path != null)
    		return new File(path).getParentFile().getParent();

    	// Used when getRealPath returns null; the path component of the resource URL is used
    	// instead.
    	try {
			URL url = pageContext.getServletContext().getResource("/WEB-INF/web.xml");
			path = url.getPath();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

    	return new File(path).getParentFile().getParent();

    }
}
