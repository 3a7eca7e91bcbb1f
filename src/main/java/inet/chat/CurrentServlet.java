/*
 * Builds the session user's current-conversation table for current.jsp under CURRENT_TABLE.
 * IMChatBoxDAO.getCurrent supplies a table keyed by nick. Each value is rewritten as the original
 * value, "___" and the nick. When the nick appears in the user's friend table with a saved name,
 * that name becomes the key. The attribute is set only for a non-empty table, and the request is
 * forwarded to current.jsp in every case.
 */
package inet.chat;

import inet.db.sms2.IMChatBoxDAO;
import inet.db.sms2.IMFriendDAO;
import inet.db.sms2.IMNick;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class CurrentServlet extends HttpServlet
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
		request.setAttribute("REFRESH_URI", request.getRequestURI());
		IMNick imNick = null;
		HttpSession session = request.getSession();

		
		String jspPage = "/chat/current.jsp";
		try
		{
			if (session.getAttribute("INET_CHAT_USER") != null)
			{

				imNick = (IMNick) session.getAttribute("INET_CHAT_USER");
				if (imNick != null)
				{

					IMChatBoxDAO chatBoxDAO = new IMChatBoxDAO();
					IMFriendDAO imFriendDAO = new IMFriendDAO();
					Hashtable currentTable = chatBoxDAO.getCurrent(imNick.getNickname());
					if (currentTable != null && !currentTable.isEmpty())
					{
						Enumeration keys = null;
						IMFriend friend = null;
						Hashtable friendTable = null;
						String key = null;
						Object objTemp = null;
						keys = currentTable.keys();
						// The clone is cleared in both branches before it is refilled, so no
						// original entry carries over unchanged.
						Hashtable newCurrentTable = (Hashtable) currentTable.clone();
						
						friendTable = imFriendDAO.getFriendsTb(imNick.getNickname());

						if (friendTable != null && !friendTable.isEmpty())
						{
							newCurrentTable.clear();
							while (keys.hasMoreElements())
							{
								key = (String) keys.nextElement();
								// The user's own nick is dropped only in this branch; without a
								// friend table it is kept.
								if (imNick.getNickname().equals(key))
								{
									continue;
								}

								objTemp = friendTable.get(key);
								if (objTemp != null)
								{
									friend = (IMFriend) objTemp;
									// Example: nick "bob" with value "3" and saved name "Bob B"
									// becomes key "Bob B" with value "3___bob", keeping the nick
									// in the value. Two friends with the same saved name share one
									// key, so the later entry overwrites the earlier.
									newCurrentTable.put(friend.getFriendName() == null ? key
											: friend.getFriendName(), (String) currentTable.get(key)
											+ "___" + key);
								}
								else
									newCurrentTable.put(key, (String) currentTable.get(key) + "___"
											+ key);
							}

						}
						else
						{
							newCurrentTable.clear();
							while (keys.hasMoreElements())
							{
								key = (String) keys.nextElement();
								newCurrentTable.put(key, (String) currentTable.get(key) + "___"
										+ key);
							}
						}

						request.setAttribute("CURRENT_TABLE", newCurrentTable);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Forwards even after an exception, in which case CURRENT_TABLE may be absent.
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
			// Forwarding errors are ignored here without logging.
			rd.forward(request, response);
		}
		catch (Exception e)
		{
		}
	}

}
