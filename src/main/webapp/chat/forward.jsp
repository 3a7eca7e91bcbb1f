<% response.sendRedirect(request.getContextPath() + "/chat/messenger"); %>
