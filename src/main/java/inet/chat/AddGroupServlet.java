/*
 * Creates a chat group named by txtGroupName for the session user when action is ADD_GROUP and the
 * name is not blank, then forwards to forward.jsp. If the insert returns a non-empty message, the
 * request goes back to the add-group form with that message under ADD_GROUP_MESS. Any other
 * request just shows the form.
 */
package inet.chat;

import inet.db.sms2.IMGroupDAO;
import inet.db.sms2.IMNick;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AddGroupServlet extends HttpServlet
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
		String jspPage = "/chat/addgroup.jsp";
		String sAction = request.getParameter("action");
		String groupName = request.getParameter("txtGroupName");
		request.setAttribute("REFRESH_URI", request.getRequestURI());
		try
		{
			if ("ADD_GROUP".equals(sAction) && groupName != null
					&& !"".equals(groupName.trim()))
			{
				// The target switches before the session check, so a valid request with no
				// logged-in user also goes to forward.jsp without inserting anything.
				jspPage = "/chat/forward.jsp";
				HttpSession session = request.getSession();
				IMNick imNick = (IMNick) session.getAttribute("INET_CHAT_USER");
				if (imNick != null)
				{
					IMGroupDAO imGroupDAO = new IMGroupDAO();
					String msg = imGroupDAO.insertGroup(groupName, imNick.getNickname());
					// Null and empty results are both treated as success.
					if(msg!=null && !"".equals(msg)){
						request.setAttribute("ADD_GROUP_MESS", msg);
						jspPage = "/chat/addgroup.jsp";
					}
				}
			}
		}
		catch (Exception e)
		{

		}
		// Exceptions above are dropped without logging; one thrown by insertGroup leaves jspPage
		// as forward.jsp.
		forwardToPage(jspPage, request, response);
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
