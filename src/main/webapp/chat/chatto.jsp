<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="inet.chat.ConfigTool" %>
<%
	String ctx = request.getContextPath();
	String to = (String) request.getAttribute("CHAT_TO");
	String messTo = (String) request.getAttribute("CHAT_MESS_TO");
%>
<html>
<head><title>Gửi tin</title></head>
<body>
<% if (to == null) { %>
<p>Chưa gửi tin: hãy nhập nick và tin nhắn.</p>
<% } else { %>
<p>Đã gửi tới <b><%= new ConfigTool().convertContent(to, ctx) %></b>:
	<%= new ConfigTool().convertContent(messTo, ctx) %></p>
<% } %>
<p><a href="<%= ctx %>/chat/messenger">Về trang chủ</a></p>
</body>
</html>
