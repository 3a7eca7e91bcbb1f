/*
 * Serves the main messenger view and the send-message action for the logged-in chat user. Without
 * a to parameter, or without a session user, it builds the home view. The user's groups, the
 * friends of the selected group, the online-friend table and a table of offline message counts are
 * placed as request attributes, and the request is forwarded to /chat/home.jsp. With both present,
 * it stores the posted message as an IMChatBox through IMChatBoxDAO and forwards to
 * /chat/chatto.jsp. Both paths forward in a finally block, so a page is shown even when a DAO call
 * throws.
 */
package inet.chat;

import inet.db.sms2.IMChatBoxDAO;
import inet.db.sms2.IMFriendDAO;
import inet.db.sms2.IMGroupDAO;
import inet.db.sms2.IMNick;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class MessengerServlet extends HttpServlet {
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        
        // Must precede any getParameter call so non-ASCII message text is decoded as UTF-8.
        request.setCharacterEncoding("utf-8");
        
		String jspPage = "/chat/home.jsp";
        
		String strSelGroup	= request.getParameter("selGroup");
		String sTo 			= request.getParameter("to");
        String txtToNick	= request.getParameter("txtToNick");
        String txtMessageTo	= request.getParameter("txtMessageTo");
        
        request.setAttribute("REFRESH_URI", request.getRequestURI());
        
        
        IMNick imNick = null;
        HttpSession session = request.getSession();
        
        request.setAttribute("ACT_SHOW", request.getParameter("act"));
        
        
		// A request without a session user lands here even if to is set; only REFRESH_URI and
		// ACT_SHOW are then attached before home.jsp is shown.
		if (sTo == null || session.getAttribute("INET_CHAT_USER")== null) {
			try {
				//===============
				//Do get Friend:
				//===============
				if (session.getAttribute("INET_CHAT_USER")!= null) {
					//reload INET_CHAT_USER from session
					imNick = (IMNick) session.getAttribute("INET_CHAT_USER");
					if (imNick != null) {
		                //Get Groups:
						IMGroupDAO groupDAO = new IMGroupDAO();
						Collection groupList = groupDAO.getGroups(imNick.getNickname());
						if (groupList != null && !groupList.isEmpty()) {
							//put list to parameter
							request.setAttribute("CHAT_GROUP", groupList);
							// With no group chosen, the first group the DAO returns becomes the
							// selection, and its id string is what getFriends receives below. If
							// the user has no groups, strSelGroup stays as passed, possibly null.
							if (strSelGroup == null) {
								IMGroup firstGroup = (IMGroup) groupList.iterator().next();
								strSelGroup = firstGroup.getId().toString();
							}
							request.setAttribute("selGroup", strSelGroup);
						}
		                //Get friends:
						IMFriendDAO imFriendDAO = new IMFriendDAO();
						Collection friendList = imFriendDAO.getFriends(imNick.getNickname(), strSelGroup);
						if (friendList != null && !friendList.isEmpty()) {
							//put list to parameter
							request.setAttribute("FRIEND_LIST", friendList);
						}
		                //Get online friends:
						Hashtable onlineTb = imFriendDAO.getOnlineTb(imNick.getNickname());
						if (onlineTb != null) {
							//put table to parameter
							request.setAttribute("FRIEND_ONLINE", onlineTb);
						}
		                //offline messages:
		                //Get table content chatbox offline: key is nickname, value is count message:
						IMChatBoxDAO chatBoxDAO = new IMChatBoxDAO();
		                // The casts below require each value to be a BigDecimal; any other type
		                // throws ClassCastException, which the outer catch logs before the home
		                // page is still forwarded.
		                Hashtable offlineTable = chatBoxDAO.getOffline(imNick.getNickname());
		                
		                if (offlineTable != null && !offlineTable.isEmpty()) {
		                    Enumeration keys = offlineTable.keys();
		                    String key = "";
		                    
		                    Hashtable newOfflineTable = (Hashtable) offlineTable.clone();
		                    
		                    //Get friends has message:
		                    Hashtable friendTable = imFriendDAO.getFriendsTb(imNick.getNickname());
		                    if (friendTable != null && !friendTable.isEmpty()) {
		                        //Clear:
		                        IMFriend friend = null;
		                        newOfflineTable.clear();
		                        Object objTemp = null;
		                        
		                        while (keys.hasMoreElements()) {
		                            // Keys equal to the user's own nickname are skipped, but only
		                            // in this branch, where a friend table exists.
		                            key = (String) keys.nextElement();
		                            
		                            //name + ___ + nickname
		                            //Ko lay ban than
		                            if (!imNick.getNickname().equals(key)) {
		                                objTemp = friendTable.get(key);
		                                if (objTemp != null) {
		                                    friend = (IMFriend) objTemp;
		                                    // Rewrites each entry for display: the key becomes the
		                                    // friend's name when one is set, and the value becomes
		                                    // the count, three underscores, then the sender's
		                                    // nickname. Example: offlineTable {"bob": 3}, where
		                                    // friend bob has the name "Bob B.", yields {"Bob B.":
		                                    // "3___bob"}.
		                                    newOfflineTable.put( (friend.getFriendName() == null ? key : friend.getFriendName()), ((BigDecimal) offlineTable.get(key)).toString() + "___" + key);
		                                } else {
		                                    // Senders missing from the friend table keep their
		                                    // nickname as key, with the same count___nickname
		                                    // value.
		                                    newOfflineTable.put(key, ((BigDecimal) offlineTable.get(key)).toString() + "___" + key);
		                                }
		                            }
		                        }
		                        
		                    } else {
		                        //only clear
		                        newOfflineTable.clear();
		                        // Without a friend table, every sender, the user's own nickname
		                        // included, keeps its nickname as key.
		                        while (keys.hasMoreElements()) {
		                            key = (String) keys.nextElement();
		                            newOfflineTable.put(key, ((BigDecimal) offlineTable.get(key)).toString() + "___" + key);
		                        }
		                    }
		                    
		                    request.setAttribute("OFFLINE_TABLE", newOfflineTable);
		                }
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					// Forwarding in finally means an exception from any lookup still produces the
					// home page, just with fewer attributes set.
					forwardToPage(jspPage, request, response);
				}
				catch (Exception e) { }
			}
		}
		else {
			try {
				jspPage = "/chat/chatto.jsp";
				// The message is stored only when the session user is present and both the target
				// nickname and the text are non-empty; otherwise chatto.jsp is shown without
				// CHAT_TO or CHAT_MESS_TO.
				imNick = (IMNick) session.getAttribute("INET_CHAT_USER");
				//store the sent message
				if (imNick != null && txtToNick != null && txtMessageTo != null && !"".equals(txtToNick) && !"".equals(txtMessageTo)) {
					request.setAttribute("CHAT_TO", txtToNick);
					request.setAttribute("CHAT_MESS_TO", txtMessageTo);
					
					IMChatBoxDAO chatBoxDAO = new IMChatBoxDAO();
					IMChatBox chatBox = new IMChatBox();
					chatBox.setFrom(imNick.getNickname());
					chatBox.setTo(txtToNick);
					chatBox.setContent(txtMessageTo);
					chatBoxDAO.insertRow(chatBox);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				// If storing fails, CHAT_TO is taken off the request while CHAT_MESS_TO is kept,
				// and chatto.jsp is still forwarded to.
				request.removeAttribute("CHAT_TO");
			} finally {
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
}
