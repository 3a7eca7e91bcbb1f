<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
	import="java.util.*,inet.chat.*,inet.db.sms2.IMNick" %>
<%
	String ctx = request.getContextPath();
	IMNick user = (IMNick) session.getAttribute("INET_CHAT_USER");
	Object mess = request.getAttribute("SYSTEM_MESS");
%>
<html>
<head><title>Messenger</title></head>
<body>
<h2>Messenger</h2>
<%= mess == null ? "" : mess %>
<% if (user == null) { %>
<form method="post" action="<%= ctx %>/chat/login">
	Nick: <input type="text" name="nickname" />
	Mật khẩu: <input type="password" name="password" />
	<input type="submit" value="Đăng nhập" />
</form>
<% } else {
	Collection groups = (Collection) request.getAttribute("CHAT_GROUP");
	Collection friends = (Collection) request.getAttribute("FRIEND_LIST");
	Hashtable online = (Hashtable) request.getAttribute("FRIEND_ONLINE");
	Hashtable offline = (Hashtable) request.getAttribute("OFFLINE_TABLE");
	String selGroup = (String) request.getAttribute("selGroup");
%>
<p>Chào <b><%= user.getNickname() %></b> |
	<a href="<%= ctx %>/chat/current">Đang chat</a> |
	<a href="<%= ctx %>/chat/addfriend">Thêm bạn</a> |
	<a href="<%= ctx %>/chat/addgroup">Thêm nhóm</a></p>
<h3>Nhóm</h3>
<ul>
<% if (groups != null) for (Iterator it = groups.iterator(); it.hasNext();) {
	IMGroup group = (IMGroup) it.next();
	String id = group.getId().toString(); %>
	<li><a href="<%= ctx %>/chat/messenger?selGroup=<%= id %>"><%= id.equals(selGroup) ? "<b>" + group.getName() + "</b>" : group.getName() %></a></li>
<% } %>
</ul>
<h3>Bạn bè</h3>
<ul>
<% if (friends != null) for (Iterator it = friends.iterator(); it.hasNext();) {
	IMFriend friend = (IMFriend) it.next();
	String nick = friend.getFriendNick(); %>
	<li><a href="<%= ctx %>/chat/mess/<%= nick %>"><%= friend.getFriendName() == null ? nick : friend.getFriendName() %></a>
		(<%= online != null && online.containsKey(nick) ? "online" : "offline" %>)</li>
<% } %>
</ul>
<h3>Tin chưa đọc</h3>
<table border="1">
<% if (offline != null) for (Enumeration keys = offline.keys(); keys.hasMoreElements();) {
	String name = (String) keys.nextElement();
	String[] value = ((String) offline.get(name)).split("___"); %>
	<tr><td><a href="<%= ctx %>/chat/mess/<%= value[1] %>"><%= name %></a></td><td><%= value[0] %></td></tr>
<% } %>
</table>
<h3>Gửi tin</h3>
<form method="post" action="<%= ctx %>/chat/messenger">
	<input type="hidden" name="to" value="1" />
	Tới nick: <input type="text" name="txtToNick" />
	Tin: <input type="text" name="txtMessageTo" />
	<input type="submit" value="Gửi" />
</form>
<% } %>
</body>
</html>
