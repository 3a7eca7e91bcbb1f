<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,inet.chat.*" %>
<%!
	static String value(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
%>
<%
	String ctx = request.getContextPath();
	Object mess = request.getAttribute("SYSTEM_MESS");
	Collection groups = (Collection) request.getAttribute("CHAT_GROUP");
	IMFriend friend = (IMFriend) request.getAttribute("CHAT_FRIEND_ADD");
	if (friend == null)
		friend = new IMFriend();
%>
<html>
<head><title>Thêm bạn</title></head>
<body>
<h3>Thêm bạn</h3>
<%= mess == null ? "" : mess %>
<form method="post" action="<%= ctx %>/chat/addfriend">
	<input type="hidden" name="action" value="ADD_FRIEND" />
	Nhóm: <select name="txtGroupId">
<% if (groups != null) for (Iterator it = groups.iterator(); it.hasNext();) {
	IMGroup group = (IMGroup) it.next(); %>
		<option value="<%= group.getId() %>"<%= group.getId().equals(friend.getGroupId()) ? " selected" : "" %>><%= group.getName() %></option>
<% } %>
	</select><br />
	Nick: <input type="text" name="txtFriendNick" value="<%= value(friend.getFriendNick()) %>" /><br />
	Tên: <input type="text" name="txtFriendName" value="<%= value(friend.getFriendName()) %>" /><br />
	Địa chỉ: <input type="text" name="txtFriendAddr" value="<%= value(friend.getFriendAddress()) %>" /><br />
	Ngày sinh: <input type="text" name="txtFriendBirthday" value="<%= value(friend.getFriendBirthday()) %>" /><br />
	Điện thoại: <input type="text" name="txtFriendPhone" value="<%= value(friend.getFriendPhone()) %>" /><br />
	<input type="submit" value="Thêm" />
</form>
<p><a href="<%= ctx %>/chat/messenger">Về trang chủ</a></p>
</body>
</html>
