<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*" %>
<%
	String ctx = request.getContextPath();
	Hashtable current = (Hashtable) request.getAttribute("CURRENT_TABLE");
%>
<html>
<head><title>Đang chat</title></head>
<body>
<h3>Đang chat</h3>
<table border="1">
	<tr><th>Nick</th><th>Tin chưa đọc</th></tr>
<% if (current != null) for (Enumeration keys = current.keys(); keys.hasMoreElements();) {
	String name = (String) keys.nextElement();
	String[] value = ((String) current.get(name)).split("___"); %>
	<tr><td><a href="<%= ctx %>/chat/mess/<%= value[1] %>"><%= name %></a></td><td><%= value[0] %></td></tr>
<% } %>
</table>
<p><a href="<%= ctx %>/chat/messenger">Về trang chủ</a></p>
</body>
</html>
