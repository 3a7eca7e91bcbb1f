/*
 * Handles one conversation between the session user and the nick taken from the path info. With a
 * non-blank txtMessage, it stores the message through IMChatBoxDAO and forwards to chatboxres.jsp
 * with INET_CHAT_FW set to /chat/mess/ plus the nick. Otherwise it loads the conversation for
 * chatbox.jsp and marks each loaded message addressed to the user as read. FRIEND_CHAT_NAME is the
 * friend's saved name, falling back to the nick. An unknown nick or any exception routes to
 * /chat/messenger with a red error in SYSTEM_MESS.
 */
package inet.chat;

import inet.db.sms2.IMChatBoxDAO;
import inet.db.sms2.IMFriendDAO;
import inet.db.sms2.IMNick;
import inet.db.sms2.IMNickDAO;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ChatServlet extends HttpServlet
{
	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		this.doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		request.setCharacterEncoding("utf-8");
		String pathInfo = request.getPathInfo();
		IMNick imNick = null;
		String jspPage = "/chat/chatbox.jsp";
		request.setAttribute("REFRESH_URI", request.getRequestURI());
		try
		{
			HttpSession session = request.getSession();
			if (session.getAttribute("INET_CHAT_USER") != null)
			{
				imNick = (IMNick) session.getAttribute("INET_CHAT_USER");
				if (imNick != null)
				{
					if (pathInfo != null)
					{
						// Example: path info "/alice?x=1" becomes "alice?x=1" and then "alice".
						// The > 0 tests leave a '#' or '?' at position 0 in place.
						if (pathInfo.startsWith("/"))
							pathInfo = pathInfo.substring(1);
						if (pathInfo.indexOf("#") > 0)
						{
							pathInfo = pathInfo.substring(0, pathInfo.indexOf("#"));
						}
						if (pathInfo.indexOf("?") > 0)
						{
							pathInfo = pathInfo.substring(0, pathInfo.indexOf("?"));
						}

						IMNickDAO imNickDAO = new IMNickDAO();
						IMNick nickFriend = imNickDAO.getRow(pathInfo);
						if (nickFriend == null)
						{
							jspPage = "/chat/messenger";
							request.setAttribute(
									"SYSTEM_MESS",
									"<font color='#ff0000'>Tên nick messenger.example không tồn tại.</font>");
							forwardToPage(jspPage, request, response);
						}
						

						IMFriendDAO imFriendDAO = new IMFriendDAO();
						// The friend record only supplies a display name; it may be null when the
						// nick is not in the user's friend list.
						IMFriend imFriend = imFriendDAO.getFriend(imNick.getNickname(), pathInfo);
						if (nickFriend != null)
						{
							if (imFriend != null && imFriend.getFriendName() != null)
								request.setAttribute("FRIEND_CHAT_NAME", imFriend.getFriendName());
							else
								request.setAttribute("FRIEND_CHAT_NAME",
										nickFriend.getNickname());
							request.setAttribute("FRIEND_CHAT_NICK", pathInfo);

							String txtMessage = request.getParameter("txtMessage");
							IMChatBoxDAO chatBoxDAO = new IMChatBoxDAO();
							// A whitespace-only message counts as no message, so the conversation
							// is shown instead; a real message is stored trimmed.
							if (txtMessage != null && !"".equals(txtMessage.trim()))
							{
								jspPage = "/chat/chatboxres.jsp";
								IMChatBox chatBox = new IMChatBox();
								chatBox.setFrom(imNick.getNickname());
								chatBox.setTo(pathInfo);
								chatBox.setContent(txtMessage.trim());
								chatBoxDAO.insertRow(chatBox);
								request.setAttribute("INET_CHAT_FW", "/chat/mess/" + pathInfo);
							}
							else
							{
								Collection chatBoxList = chatBoxDAO.getContent(imNick
										.getNickname(), pathInfo);
								if (chatBoxList != null && !chatBoxList.isEmpty())
								{
									request.setAttribute("FRIEND_CHAT_BOX_LIST", chatBoxList);

									// Set read.
									String ids = "";
									IMChatBox chatBox = null;
									Iterator it = chatBoxList.iterator();
									while (it.hasNext())
									{
										chatBox = (IMChatBox) it.next();
										// Only messages whose recipient equals the user, ignoring
										// case, are collected, so the user's own sent messages are
										// left unchanged. Example: ids 5 and 9 give "5,9,", which
										// is trimmed to "5,9" before setRead.
										if (chatBox != null
												&& chatBox.getTo().equalsIgnoreCase(
														imNick.getNickname()))
										{
											ids += chatBox.getId() + ",";
										}

									}
									if (ids.endsWith(","))
										ids = ids.substring(0, ids.length() - 1);
									// setRead is skipped when no loaded message is addressed to
									// the user.
									if (ids != null && !"".equals(ids))
										chatBoxDAO.setRead(ids);
								}
							}
						}
					}
					else
					{
						// With no nick in the path there is no conversation to show, so the user
						// goes to forward.jsp.
						jspPage = "/chat/forward.jsp";
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			jspPage = "/chat/messenger";
			request.setAttribute("SYSTEM_MESS", "<font color='#ff0000'>Không gửi được tin nhắn.</font>");
		}
		finally
		{
			// Runs on every path, including after an exception, so the last chosen jspPage is
			// always forwarded.
			forwardToPage(jspPage, request, response);
		}
	}

	private void forwardToPage(String jspPage, HttpServletRequest request,
			HttpServletResponse response)
	{
		ServletContext application = getServletContext();
		RequestDispatcher rd = application.getRequestDispatcher(jspPage);
		try
		{
			rd.forward(request, response);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
