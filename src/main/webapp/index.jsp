<%@ page contentType="text/html; charset=UTF-8" isELIgnored="true"
    import="com.altabex.client.IntegrationPointRequestInterface, com.altabex.client.tags.InvokeTag, com.altabex.client.tags.ResponseItemBean, java.util.Arrays, java.util.Map" %>
<%@ taglib uri="http://www.altabex.com/sdclient" prefix="sd" %>
<jsp:useBean id="input" class="com.altabex.client.tags.test.TestBean" scope="page"/>
<sd:createClient name="sdClient" configURL="file:${rootDir}/WEB-INF/sdclient.properties"/>
<sd:syncInvoke client="sdClient" appName="examples" entryPoint="TestResponseTiming" response="choices">
<%
    IntegrationPointRequestInterface req = (IntegrationPointRequestInterface) pageContext.getAttribute(InvokeTag.REQUEST_ATTRIBUTE_NAME);
    req.setSessionKey("customerID", input.getE());
    req.setArg("products", input.getF());
    req.setArg("channel", input.getG());
%>
</sd:syncInvoke>
<sd:asyncInvoke client="sdClient" appName="examples" entryPoint="TestResponseTiming" response="sent">
<%
    ((IntegrationPointRequestInterface) pageContext.getAttribute(InvokeTag.REQUEST_ATTRIBUTE_NAME)).setSessionKey("customerID", input.getE());
%>
</sd:asyncInvoke>
<html>
<body>
<p>Client: <%= System.identityHashCode(session.getAttribute("sdClient")) %></p>
<ul>
<% for (ResponseItemBean item : choices.getItems()) { %>
  <li><%= item.getId() %>:<% for (Object o : item.getValues().entrySet()) { Map.Entry entry = (Map.Entry) o; %>
    <%= entry.getKey() %>=<%= entry.getValue() instanceof String[] ? Arrays.toString((String[]) entry.getValue()) : entry.getValue() %><% } %></li>
<% } %>
</ul>
<p>Asynchronous request sent; its response: <%= sent.getResponse() %></p>
<p><a href="close.jsp">Close the client</a> | <a href="properties.jsp">The client from application-scope properties</a></p>
</body>
</html>
