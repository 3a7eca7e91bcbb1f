/*
 * Streams the chat messages between the logged-in user and one partner as HTML fragments, then
 * marks the ones addressed to that user as read. A request is served only when the session holds
 * an IMNick under INET_CHAT_USER whose nickname matches the from parameter, ignoring case;
 * otherwise the body is just a single space. Each message is passed through
 * ConfigTool.convertContent with the context path before it is written. The read flag is updated
 * only after the whole list has been rendered.
 */
package inet.chat;

import inet.db.sms2.IMChatBoxDAO;
import inet.db.sms2.IMNick;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class GetChatServlet extends HttpServlet {
    ConfigTool			configTool			= null;
    
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}
    
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/html; charset=utf-8");
		PrintWriter out = response.getWriter();
        // Written before any check, so a rejected request or an empty conversation still returns a
        // one-space body instead of nothing.
        out.print(" ");
		
        String from  = request.getParameter("from");
        String to    = request.getParameter("to");
        IMNick imNick = null;
        HttpSession session = request.getSession();
		if (session.getAttribute("INET_CHAT_USER")!= null) {
			imNick = (IMNick) session.getAttribute("INET_CHAT_USER");
            // Ties the request to the session owner: a caller can only fetch conversations whose
            // from side is their own nickname.
            if (imNick != null && from != null && to != null && from.equalsIgnoreCase(imNick.getNickname())) {
                
                configTool = new ConfigTool();
                
                //DAO
                IMChatBoxDAO chatBoxDAO = new IMChatBoxDAO() ;
                Collection chatBoxList      = chatBoxDAO.getContent(from, to);
                if (chatBoxList != null && !chatBoxList.isEmpty()) {
                    request.setAttribute("FRIEND_CHAT_BOX_LIST", chatBoxList);
                    IMChatBox chatBox = null;
                    
                    String mess = "";
                    String ids	= "";
                    
                    for (Iterator itChatBox = chatBoxList.iterator(); itChatBox.hasNext();) {
                        chatBox = (IMChatBox) itChatBox.next();
                        if (chatBox == null)
                            continue;
                        
                        // Only messages whose recipient is the current user are queued for marking
                        // as read; with messages 5 and 9 addressed to them, ids ends as "5,9,"
                        // before the trailing comma is stripped.
                        if (chatBox.getTo().equalsIgnoreCase(imNick.getNickname())) {
                            ids = ids + chatBox.getId() + ",";
                        }
                        
                        if (chatBox.getFrom().equalsIgnoreCase(chatBox.getTo())) {
                            String content = chatBox.getContent();
                            String path 	= request.getContextPath();
                            content = configTool.convertContent(content, path);
                            out.println("<div style=\"color:#990000\" class=\"textnormal\">&laquo; <i>" + content + "</i></div>");
                        }
                        
                        // This test is case-sensitive, unlike the nickname checks above: messages
                        // sent by the partner get the green » style, and everything else gets the
                        // red italic « style.
                        if (to.equals(chatBox.getFrom())) {
                            String content = chatBox.getContent();
                            String path     = request.getContextPath();
                            content = configTool.convertContent(content, path);
                            out.println("<div style=\"color:#003300\" class=\"textnormal\">&raquo; " + content + "</div>");
                        } else {
                            String content = chatBox.getContent();
                            String path     = request.getContextPath();
                            content = configTool.convertContent(content, path);
                            out.println("<div style=\"color:#990000\" class=\"textnormal\">&laquo; <i>" + content + "</i></div>"); 
                        }
                        
                    }
                    
                    if (ids.endsWith(",")) {
                    	//remove last ","
                    	ids = ids.substring(0, ids.length() - 1);
                    }
                    // Calls setRead once with the comma-joined ids, so a list with no messages for
                    // the current user triggers no update.
                    if (ids != null && !"".equals(ids)) {
                    	//set all message is read
                        chatBoxDAO.setRead(ids);
                    }
                }
            }
		}
		out.flush();
		out.close();
	}
}
