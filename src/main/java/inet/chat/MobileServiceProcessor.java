/*
 * Echoes the param1, param2 and param3 request parameters back as plain text, one per line after a
 * leading blank line, and also logs them to standard output.
 */
package inet.chat;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MobileServiceProcessor extends HttpServlet {
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	
		System.out.println("doPost in MobileServiceProcessor");
		response.setContentType("text/plain");
		PrintWriter out = response.getWriter();
		
		String strParam1  = request.getParameter("param1");
		String strParam2  = request.getParameter("param2");
		String strParam3  = request.getParameter("param3");
		
		System.out.println(strParam1);
		System.out.println(strParam2);
		System.out.println(strParam3);
		
		// A missing parameter is printed as the text "null", because string concatenation converts
		// a null reference that way.
		out.print("\n" + strParam1 + "\n");
		out.print(strParam2 + "\n");
		out.print(strParam3 + "\n");
		
		out.flush();
		out.close();
		
	}
}
