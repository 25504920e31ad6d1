/*
 * Contract for building and reading an integration point request: naming, deployment state,
 * session keys, plain and array arguments, locale, and the tracing and logging flags.
 * IntegrationPointRequest implements it.
 */
package com.altabex.client;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

public interface IntegrationPointRequestInterface {

    /**
     * Ready-made deployment state strings for setDeploymentState. The request stores and sends
     * whatever string it is given, without checking it against these.
     */
    public static final String MAX_DEPLOYMENT_STATE = "MAX";
    public static final String MIN_DEPLOYMENT_STATE = "MIN";

    public String getServiceName();

    public void setServiceName(String app);

    public void setDeploymentState(String deploymentState);

    public String getDeploymentState();

    public String getIntegrationPointName();

    public void setIntegrationPointName(String entryPointName);

    public Set<String> getSessionKeys();

    public Map<String, String> getSessionKeyMap();

    public String getSessionKey(String keyName);

    public void setSessionKey(String keyName, String keyValue);

    public String getArg(String argName);

    public String[] getArgArray(String argName);

    public void setArg(String argName, String argValue);

    public void setArg(String argName, String[] argValue);

    public boolean isArgPresent(String argName);

    /**
     * Uses a wildcard value type because argument values may be strings or string arrays.
     */
    public Map<String, ?> getArgMap();

    public void enableApplicationTrace();

    public void enableApplicationLogging();

    public Locale getLocale();

    public boolean appTracingEnabled();

    public boolean appLoggingEnabled();

    public void setLocale(Locale locale);

    public void setLocale(String language, String country);
}
