<% response.sendRedirect(request.getContextPath() + request.getAttribute("INET_CHAT_FW")); %>
