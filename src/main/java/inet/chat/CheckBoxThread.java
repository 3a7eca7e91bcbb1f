/*
 * Acts as a servlet context listener and starts a separate CheckBoxThread for the application.
 * That thread loops forever, calling IMChatBoxDAO.deleteAfterDay and deleteAfter3Month and then
 * sleeping about 20 hours. The running thread is kept in the context attribute named by APP_STATE,
 * so contextDestroyed finds and stops that same instance.
 */
package inet.chat;

import inet.db.sms2.IMChatBoxDAO;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class CheckBoxThread extends Thread implements ServletContextListener
{
	private String APP_STATE = "APP_STATE";
	
	public void run()
	{
		System.out.println(" CheckBoxThread run.\n");
		IMChatBoxDAO imChatBoxDAO = new IMChatBoxDAO();
		
		while (true)
		{
			// Each cleanup call has its own empty catch, so one failing does not skip the other or
			// end the loop.
			try
			{
				System.out.println(" messenger.example Chat deleteAfterDay.\n");
				imChatBoxDAO.deleteAfterDay();
			}
			catch (Exception e) {
			}
			try
			{
				System.out.println(" messenger.example Chat deleteAfter3Month.\n");
				imChatBoxDAO.deleteAfter3Month();
			}
			catch (Exception e) {
			}
			// 20*1000*60*60 is 72,000,000 ms, which still fits in an int; an interrupt only cuts
			// the sleep short and the loop carries on.
			try
			{
				// 20 hours
				sleep(20*1000*60*60);
			}
			catch (InterruptedException e) {
			}
		}
	}
	
	public void contextInitialized(ServletContextEvent e){
		System.out.println("\n messenger.example Chat Application Initialized.");
		ServletContext ctx = e.getServletContext();
		CheckBoxThread cbt = null;
		// The listener object is not the worker; a new CheckBoxThread is stored if absent and
		// started only when not alive, so a repeat call with a live thread starts nothing new.
		if(ctx.getAttribute(APP_STATE) == null){
			ctx.setAttribute(APP_STATE, new CheckBoxThread());
		}
		cbt = (CheckBoxThread) ctx.getAttribute(APP_STATE);
		if(cbt == null){
			cbt = new CheckBoxThread();
			ctx.setAttribute(APP_STATE, cbt);
		}
		
		if(!cbt.isAlive()){
			cbt.start();
			System.out.println(" CheckBoxThread start.");
		}
	} 
	
	public void contextDestroyed(ServletContextEvent e){
		System.out.println(" messenger.example Chat Application Destroyed.");
		ServletContext ctx = e.getServletContext();
		CheckBoxThread cbt = null;
		if(ctx.getAttribute(APP_STATE) == null){
			ctx.setAttribute(APP_STATE, new CheckBoxThread());
		}
		cbt = (CheckBoxThread) ctx.getAttribute(APP_STATE);
		
		// Only a live stored thread is stopped.
		if(cbt!=null && cbt.isAlive()){
			cbt.stop();
			System.out.println(" CheckBoxThread stop.");
		}
	}
}
