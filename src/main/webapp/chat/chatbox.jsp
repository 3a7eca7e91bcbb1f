<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
	import="java.util.*,inet.chat.*,inet.db.sms2.IMNick" %>
<%
	String ctx = request.getContextPath();
	IMNick user = (IMNick) session.getAttribute("INET_CHAT_USER");
	String nick = (String) request.getAttribute("FRIEND_CHAT_NICK");
	Collection list = (Collection) request.getAttribute("FRIEND_CHAT_BOX_LIST");
	ConfigTool configTool = new ConfigTool();
%>
<html>
<head><title>Chat</title></head>
<body>
<% if (user == null || nick == null) { %>
<p><a href="<%= ctx %>/chat/messenger">Đăng nhập</a></p>
<% } else { %>
<h3>Chat với <%= request.getAttribute("FRIEND_CHAT_NAME") %></h3>
<div id="chatList">
<% if (list != null) for (Iterator it = list.iterator(); it.hasNext();) {
	IMChatBox chatBox = (IMChatBox) it.next(); %>
	<div><b><%= chatBox.getFrom() %></b> (<%= chatBox.getSendTime() %>): <%= configTool.convertContent(chatBox.getContent(), ctx) %></div>
<% } %>
</div>
<form method="post" action="<%= ctx %>/chat/mess/<%= nick %>">
	<input type="text" name="txtMessage" />
	<input type="submit" value="Gửi" />
</form>
<p><a href="<%= ctx %>/chat/messenger">Về trang chủ</a></p>
<script type="text/javascript">
setInterval(function() {
	var xhr = new XMLHttpRequest();
	xhr.onreadystatechange = function() {
		if (xhr.readyState == 4 && xhr.status == 200)
			document.getElementById("chatList").innerHTML = xhr.responseText;
	};
	xhr.open("GET", "<%= ctx %>/chat/getchat?from=<%= user.getNickname() %>&to=<%= nick %>", true);
	xhr.send(null);
}, 5000);
</script>
<% } %>
</body>
</html>
