<%@ page contentType="text/html; charset=UTF-8" import="com.altabex.client.tags.ResponseItemBean, java.util.Arrays, java.util.Map" %>
<%@ taglib uri="http://www.altabex.com/sdclient" prefix="sd" %>
<jsp:useBean id="sdClientProperties" class="java.util.Properties" scope="application"/>
<%
    if (sdClientProperties.isEmpty()) {
        sdClientProperties.load(application.getResourceAsStream("/WEB-INF/sdclient.properties"));
    }
%>
<sd:createClient name="sdPropsClient" configPropertiesName="sdClientProperties"/>
<sd:syncInvoke client="sdPropsClient" appName="examples" entryPoint="TestResponseTiming" response="choices">
<%
    ((com.altabex.client.IntegrationPointRequestInterface) pageContext.getAttribute(com.altabex.client.tags.InvokeTag.REQUEST_ATTRIBUTE_NAME)).setSessionKey("customerID", "fromProperties");
%>
</sd:syncInvoke>
<html>
<body>
<ul>
<% for (ResponseItemBean item : choices.getItems()) { %>
  <li><%= item.getId() %>:<% for (Object o : item.getValues().entrySet()) { Map.Entry entry = (Map.Entry) o; %>
    <%= entry.getKey() %>=<%= entry.getValue() instanceof String[] ? Arrays.toString((String[]) entry.getValue()) : entry.getValue() %><% } %></li>
<% } %>
</ul>
</body>
</html>
