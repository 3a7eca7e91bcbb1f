/*
 * Keeps an in-memory record of logged-in chat nicknames and mirrors it to the database through
 * IMNickDAO. As a context listener, it marks every nick offline at startup. As a session listener,
 * it removes a user when a session holding INET_CHAT_USER ends. The static table maps each
 * nickname to the millisecond time of its last addOnline call and is shared by every caller of the
 * static methods, LoginServlet among them.
 */
package inet.chat;

import inet.db.sms2.IMNick;
import inet.db.sms2.IMNickDAO;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class SessionListenner implements ServletContextListener, HttpSessionListener {

	IMNickDAO imNickDAO 		= new IMNickDAO();
	
	/**
	 * Static and shared across all sessions and threads; puts and removes run in blocks
	 * synchronized on the table itself.
	 */
	private static Hashtable	tableOnline			= new Hashtable();		//List of users online
	
    public final static long TIMEOUT_ONLINE = 30;
    
    
    public void sessionCreated(HttpSessionEvent event) {
    }

    public void sessionDestroyed(HttpSessionEvent event) {
        HttpSession session = event.getSession();
        if (session.getAttribute("INET_CHAT_USER") != null) {
            IMNick nick = (IMNick) session.getAttribute("INET_CHAT_USER");
            
            removeOnline(nick.getNickname(), true);
            imNickDAO.setOnline(nick.getNickname(), false);

        }
    }

    public void contextDestroyed(ServletContextEvent event) {
    }

    public void contextInitialized(ServletContextEvent event) {
        System.out.println(" SessionListenner Init. ");
        // Makes the database agree with the in-memory table, which starts empty when the context
        // starts.
        imNickDAO.setOfflineAll();
    }

	/**
	 * Add user online
	 * @param nickname
	 */
	public static void addOnline(String nickname, boolean isLoggin) {
		try {
			//add new time online
			if (tableOnline == null) {
				tableOnline = new Hashtable();
			}
			
			if (isLoggin)
				System.out.println(" " + nickname + " logged in.");
			
			//Remove to add
			removeOnline(nickname, false);
			
			synchronized (tableOnline) {
				// The stored value is the current time in milliseconds, which viewOnline turns
				// into seconds elapsed.
				tableOnline.put(nickname, Long.valueOf(System.currentTimeMillis()));
			}
		}
		catch (Exception ex) {
		}
	}
	
	/**
	 * Remove user online
	 * @param nickname
	 */
	public static void removeOnline(String nickname, boolean isLoggout) {
		try {
			if (tableOnline != null) {
				if (isLoggout)
					System.out.println(" " + nickname + " logged out.");

				synchronized (tableOnline) {
					tableOnline.remove(nickname);
					tableOnline.notify();
				}
			}
		}
		catch (Exception ex) {
		}
	}
	
	/**
	 * Refreshes the online time of a user.
	 * @param nickname
	 */
	public static void updateTimeOnline(String nickname) {
		//Remove to add
		removeOnline(nickname, false);

		//Add to add
		addOnline(nickname, false);
	}
	
	/**
	 * get all user online.
	 */
	public static Hashtable getTableOnline() {
		return tableOnline;
	}
	
	public static void viewOnline() {
		//Table online.
		int online = 0;
		Enumeration keys = null;
		if (tableOnline != null) {
			online = tableOnline.size();
			keys = tableOnline.keys();
		}
		
		System.out.println(" [ Online: " + online + " ]");
			
		if (keys != null) 
		{
			String key = "";
			Long times = null;
			long hTime = 0;
			while (keys.hasMoreElements()) {
				try {
					key = (String) keys.nextElement();
					
					times = (Long) tableOnline.get(key);
					
					// Elapsed seconds since the stored time, by integer division: an entry added
					// 90500 ms ago prints 90. An entry removed by another thread between keys()
					// and get() yields null here, and the catch skips it.
					hTime = (System.currentTimeMillis() - times.longValue())/1000;
	                
					System.out.println("   " + key + " : " + hTime + " giay.");
				}
				catch (Exception ex) {}
	        }
		}
	}

}
