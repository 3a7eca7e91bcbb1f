<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%
	String ctx = request.getContextPath();
	Object mess = request.getAttribute("ADD_GROUP_MESS");
%>
<html>
<head><title>Thêm nhóm</title></head>
<body>
<h3>Thêm nhóm</h3>
<%= mess == null ? "" : mess %>
<form method="post" action="<%= ctx %>/chat/addgroup">
	<input type="hidden" name="action" value="ADD_GROUP" />
	Tên nhóm: <input type="text" name="txtGroupName" />
	<input type="submit" value="Thêm" />
</form>
<p><a href="<%= ctx %>/chat/messenger">Về trang chủ</a></p>
</body>
</html>
