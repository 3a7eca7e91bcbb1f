/*
 * Authenticates a chat user from nickname and password parameters. On success it stores the IMNick
 * in the session and records the user as online, both in SessionListenner's in-memory table and
 * through IMNickDAO. It then makes sure the user has the default group and redirects one level up.
 * Each failure case (unknown nickname, wrong password, locked account) puts an HTML error message
 * into SYSTEM_MESS and forwards to /chat/messenger, with REFRESH_URI also set.
 */
package inet.chat;

import inet.db.sms2.IMGroupDAO;
import inet.db.sms2.IMNick;
import inet.db.sms2.IMNickDAO;
import inet.util.Md5;

import java.io.IOException;
import java.security.MessageDigest;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LoginServlet extends HttpServlet {
	IMNickDAO imNickDAO = new IMNickDAO();
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        
        // Must run before the parameters are read, or non-ASCII nicknames and passwords are
        // decoded with the container default instead of UTF-8.
        request.setCharacterEncoding("utf-8");
        
		String jspPage="/chat/messenger";
		String jspPageOk = "../";
		String nickname = request.getParameter("nickname");
        String password = request.getParameter("password");
        
        request.setAttribute("REFRESH_URI", request.getRequestURI());
        
        IMNick imNick = null;
		
        // Starts empty so the forwarded page always finds the attribute; each failure branch
        // overwrites it with its own message.
        request.setAttribute("SYSTEM_MESS", "");
        
        // getRemoteHost may return a host name rather than a numeric address; whatever it returns
        // is copied onto the IMNick at login.
        String ip = request.getRemoteHost();
        System.out.println("ip=" + ip);
        
        if (nickname != null && password != null && !"".equals(nickname.trim()) && !"".equals(password.trim())) {
            imNick = imNickDAO.getRow(nickname);
            if (imNick != null) {
                // The stored password is compared byte for byte with Md5.Hash of the submitted
                // one, so the stored field has to hold the hash in that same string form; isEqual
                // takes a time that does not depend on where the bytes first differ.
                if (MessageDigest.isEqual(imNick.getPassword().getBytes(), Md5.Hash(password).getBytes())) {
                    // Status 0 marks a locked account and gets the "account locked" message; any
                    // other value may log in.
                    if (imNick.getStatus() != 0) {
                        imNick.setIp(ip);
                        HttpSession session = request.getSession();
                        session.setAttribute("INET_CHAT_USER", imNick);
                        // The session expires after 900 seconds (15 minutes) idle, and
                        // SessionListenner.sessionDestroyed then takes the nickname off the online
                        // table and the database.
                        session.setMaxInactiveInterval(900);
                        //online
                        SessionListenner.addOnline(imNick.getNickname(), true);
                        imNickDAO.setOnline(imNick.getNickname(), true);
                        //create group default
                        IMGroupDAO groupDAO = new IMGroupDAO();
                        // Every logged-in user is given the default group; insertGroup runs only
                        // when the lookup for that group name returns null.
                        IMGroup group = groupDAO.getGroup(imNick.getNickname(), "SMS.vn");
                        if (null == group) {
                            groupDAO.insertGroup("SMS.vn", imNick.getNickname());
                        }
                        forwardToPageOk(jspPageOk, request, response);
                    } else {
                        request.setAttribute("SYSTEM_MESS", "<div class='textnormal acenter'><font color='#ff0000'>Tài khoản đã bị khóa!</font></div>");
                        forwardToPage(jspPage, request, response);
                    }
                } else {
                    request.setAttribute("SYSTEM_MESS", "<div class='textnormal acenter'><font color='#ff0000'>Sai mật khẩu!</font></div>");
                    forwardToPage(jspPage, request, response);
                }
            } else {
                // the nickname is echoed into HTML, so escape it
                String safeNickname = nickname.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                        .replace("\"", "&quot;").replace("'", "&#39;");
                request.setAttribute("SYSTEM_MESS", "<div class='textnormal acenter'><font color='#ff0000'>Không tồn tại username: " + safeNickname + " !</font></div>");
                forwardToPage(jspPage, request, response);
            }
        }
	}

    private void forwardToPage(String jspPage, HttpServletRequest request, HttpServletResponse response) {
        ServletContext application = getServletContext();
        RequestDispatcher rd = application.getRequestDispatcher(jspPage);
        try {
            rd.forward(request, response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
        
        
        
    private void forwardToPageOk(String jspPageOk, HttpServletRequest request, HttpServletResponse response) {
        try {
			// The target "../" is relative, so the browser resolves it against the login request's
			// URI.
			response.sendRedirect(jspPageOk);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
