package inet.chat;

import inet.db.sms2.DBTool;
import inet.util.Md5;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web application in Jetty on a free local port, on a throwaway H2 database;
 * an instance is a browser that keeps its session cookie.
 */
public class ChatApp {

	static WebAppContext context;
	static String base;

	String cookie;
	int status;
	String location;

	/**
	 * This is synchronized and returns early once started, so every test class shares one server
	 * and one database.
	 */
	static synchronized void start() throws Exception {
		if (context != null)
			return;
		// DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive when its last connection closes.
		// Without it, the data would vanish between requests.
		System.setProperty("db.url", "jdbc:h2:mem:chat;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
		System.setProperty("icon.conf", "src/main/webapp/WEB-INF/icon.conf");
		Server server = new Server(0);
		// This adds annotation scanning before jetty-web.xml processing, so annotated servlets and
		// listeners get registered.
		Configuration.ClassList.setServerDefault(server).addBefore(JettyWebXmlConfiguration.class.getName(),
				AnnotationConfiguration.class.getName());
		context = new WebAppContext("src/main/webapp", "/");
		server.setHandler(context);
		server.start();
		// Port 0 asks for any free port, so the real port is only known after start.
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	/** Stops and starts the web application, as a redeploy does. */
	static void restart() throws Exception {
		// Only the context restarts. The server, port and database data stay, so startup work runs
		// again on existing rows.
		context.stop();
		context.start();
	}

	/** Adds a nick with the password "secret". */
	static void nick(String nickname, int status) {
		DBTool.execute("INSERT INTO im_nick (nickname, password, status) VALUES (?, ?, ?)",
				new Object[] { nickname, Md5.Hash("secret"), Integer.valueOf(status) });
	}

	/** The first column of the first row, as text; null when there is no row. */
	static String value(String sql) {
		Vector rows = DBTool.query(sql, new Object[0]);
		// A SQL NULL comes back as the text "null", not as null.
		return rows.isEmpty() ? null : String.valueOf(((Object[]) rows.get(0))[0]);
	}

	static ChatApp login(String nickname) throws Exception {
		ChatApp browser = new ChatApp();
		browser.post("/chat/login", "nickname", nickname, "password", "secret");
		return browser;
	}

	String get(String path) throws Exception {
		return send(path, null);
	}

	/** Posts the form of the name and value pairs. */
	String post(String path, String... form) throws Exception {
		StringBuffer body = new StringBuffer();
		// Pairs are read two at a time, so an odd count throws. Names are sent unencoded.
		for (int i = 0; i < form.length; i += 2)
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		return send(path, body.toString());
	}

	private String send(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		// Redirects are not followed, so tests can check the 302 status and Location.
		c.setInstanceFollowRedirects(false);
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		if (body != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes("UTF-8"));
		}
		status = c.getResponseCode();
		location = c.getHeaderField("Location");
		String setCookie = c.getHeaderField("Set-Cookie");
		if (setCookie != null)
			cookie = setCookie.split(";")[0];
		// On 400 and above the body comes from the error stream, which can be null, hence the
		// check in the loop.
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; in != null && (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toString("UTF-8");
	}
}
