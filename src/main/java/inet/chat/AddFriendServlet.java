/*
 * Shows the add-friend form and, when action is ADD_FRIEND with a non-blank txtFriendNick, saves a
 * friend record for the user held in the session under INET_CHAT_USER. The user's groups are
 * loaded first so the form can list them. The form fields are then copied into an IMFriend and
 * passed to IMFriendDAO.insertFriend. A non-null result keeps the form page with the message and
 * entered data, while a null result switches the target to forward.jsp. Every path ends in a
 * single forward from forwardToPage.
 */
package inet.chat;

import inet.db.sms2.IMFriendDAO;
import inet.db.sms2.IMGroupDAO;
import inet.db.sms2.IMNick;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collection;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AddFriendServlet extends HttpServlet {

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		this.doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		request.setCharacterEncoding("utf-8");
		String jspPage = "/chat/addfriend.jsp";
		String sAction = request.getParameter("action");
		request.setAttribute("REFRESH_URI", request.getRequestURI());
		try {
			HttpSession session = request.getSession();
			IMNick imNick = (IMNick) session.getAttribute("INET_CHAT_USER");
			// Without a session user nothing is loaded or saved, and the plain form page is shown.
			if (imNick != null) {

				IMGroupDAO groupDAO = new IMGroupDAO();
				Collection groupList = groupDAO.getGroups(imNick.getNickname());
				// CHAT_GROUP is set only for a non-empty list, so the page sees no attribute at
				// all rather than an empty one.
				if (groupList != null && !groupList.isEmpty()) {
					request.setAttribute("CHAT_GROUP", groupList);
				}
				String sGroupId = request.getParameter("txtGroupId");
				String sFriendNick = request.getParameter("txtFriendNick");
				String sFriendName = request.getParameter("txtFriendName");
				String sFriendAddr = request.getParameter("txtFriendAddr");
				String sFriendBirthday = request.getParameter("txtFriendBirthday");
				String sFriendPhone = request.getParameter("txtFriendPhone");
				if ("ADD_FRIEND".equals(sAction) && sFriendNick != null
						&& !"".equals(sFriendNick.trim())) {
					IMFriendDAO imFriendDAO = new IMFriendDAO();
					IMFriend imFriend = new IMFriend();
					imFriend.setNickname(imNick.getNickname());
					imFriend.setFriendNick(sFriendNick);
					// A missing or non-numeric txtGroupId throws here; the catch below logs it,
					// nothing is inserted, and the form page is shown.
					imFriend.setGroupId(new BigDecimal(sGroupId));
					imFriend.setFriendName(sFriendName);
					imFriend.setFriendAddress(sFriendAddr);
					imFriend.setFriendBirthday(sFriendBirthday);
					imFriend.setFriendPhone(sFriendPhone);
					String msg = imFriendDAO.insertFriend(imFriend);
					// A non-null message keeps addfriend.jsp and hands back both the message and
					// the filled IMFriend so the entered values can be shown again.
					if(msg!=null){
						request.setAttribute("SYSTEM_MESS",msg);
						request.setAttribute("CHAT_FRIEND_ADD", imFriend);
					}else{
						jspPage = "/chat/forward.jsp";
					}
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also reached after any caught exception, so the request is forwarded to whichever page
		// jspPage held last.
		forwardToPage(jspPage, request, response);
	}

	private void forwardToPage(String jspPage, HttpServletRequest request,
			HttpServletResponse response) {
		ServletContext application = getServletContext();
		RequestDispatcher rd = application.getRequestDispatcher(jspPage);
		try {
			rd.forward(request, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
