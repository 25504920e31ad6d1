<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://www.altabex.com/sdclient" prefix="sd" %>
<sd:closeClient client="sdClient"/>
<html>
<body>
<p>Client closed: <%= ((com.altabex.client.SDClientInterface) session.getAttribute("sdClient")).isClosed() %></p>
</body>
</html>
