/*
 * Drives the messenger end to end over HTTP through ChatApp, against the in-memory H2 database,
 * and checks both the rendered pages and the table contents. The server starts once for the class.
 * Before each test the four tables are emptied and the nicks an and binh are added with status 1
 * and the password "secret", so every test starts from the same data. Messages are inserted
 * directly into im_chatbox so that their read state can be set, bypassing the web layer.
 */
package inet.chat;

import static inet.chat.ChatApp.nick;
import static inet.chat.ChatApp.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import inet.db.sms2.DBTool;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The messenger, through the web application as web.xml joins it. */
public class ChatTest {

	@BeforeClass
	public static void startApp() throws Exception {
		// ChatApp.start returns early once a context exists, so one server serves every test in
		// the JVM.
		ChatApp.start();
	}

	@Before
	public void emptyTables() {
		String[] tables = { "im_nick", "im_group", "im_friend", "im_chatbox" };
		for (int i = 0; i < tables.length; i++)
			DBTool.execute("DELETE FROM " + tables[i], new Object[0]);
		nick("an", 1);
		nick("binh", 1);
	}

	/** A message longer than the database keeps. */
	private static final String TOO_LONG = new String(new char[2001]).replace('\0', 'x');

	/**
	 * The sent column is left to its default, which the cleanup test later moves backwards in
	 * time.
	 */
	private static void message(String from, String to, String content, int read) {
		DBTool.execute("INSERT INTO im_chatbox (from_nick, to_nick, content, is_read) VALUES (?, ?, ?, ?)",
				new Object[] { from, to, content, Integer.valueOf(read) });
	}

	@Test
	public void loginMakesDefaultGroupOnceAndSetsOnline() throws Exception {
		ChatApp an = ChatApp.login("an");
		// A successful login answers with a 302 redirect to the root instead of a page.
		assertEquals(302, an.status);
		assertTrue(an.location.endsWith("/"));
		assertTrue(an.get("/").contains("SMS.vn"));
		assertEquals("1", value("SELECT online FROM im_nick WHERE nickname = 'an'"));
		// A second login must not create a second default group.
		ChatApp.login("an");
		assertEquals("1", value("SELECT COUNT(*) FROM im_group WHERE nickname = 'an'"));
	}

	@Test
	public void loginRefusesWrongPasswordLockedAndUnknownNick() throws Exception {
		// A nick with status 0 has to be refused with the locked message.
		nick("khoa", 0);
		ChatApp browser = new ChatApp();
		assertTrue(browser.post("/chat/login", "nickname", "an", "password", "x").contains("Sai mật khẩu!"));
		assertTrue(browser.post("/chat/login", "nickname", "khoa", "password", "secret").contains("bị khóa!"));
		assertTrue(browser.post("/chat/login", "nickname", "zz", "password", "secret").contains("Không tồn tại username: zz"));
		assertTrue(browser.get("/").contains("name=\"password\""));
		// Failed logins must not create any group.
		assertEquals("0", value("SELECT COUNT(*) FROM im_group"));
	}

	@Test
	public void homeShowsSelectedGroupOnlineFriendsAndUnreadCounts() throws Exception {
		nick("cuong", 1);
		ChatApp an = ChatApp.login("an");
		ChatApp.login("binh");
		an.post("/chat/addgroup", "action", "ADD_GROUP", "txtGroupName", "Work");
		// The group ids are read back as text and spliced straight into the SQL below.
		String home = value("SELECT id FROM im_group WHERE name = 'SMS.vn' AND nickname = 'an'");
		String work = value("SELECT id FROM im_group WHERE name = 'Work'");
		DBTool.execute("INSERT INTO im_friend (nickname, friend_nick, group_id, friend_name) VALUES"
				+ " ('an', 'binh', " + home + ", 'Binh B'), ('an', 'cuong', " + work + ", NULL)", new Object[0]);
		// Unread counts for an: binh 2 (one and two), with the read "old" and an's own "mine" not
		// counted, and cuong 1.
		message("binh", "an", "one", 0);
		message("binh", "an", "two", 0);
		message("binh", "an", "old", 1);
		message("an", "binh", "mine", 0);
		message("cuong", "an", "hi", 0);
		String page = an.get("/chat/messenger");
		// binh appears under his friend name and as online because he logged in above, while cuong
		// never logs in.
		assertTrue(page.contains("/chat/mess/binh\">Binh B</a>\n\t\t(online)"));
		// Without selGroup the list shows only the default group, so cuong, who is in Work, is
		// missing from it but still appears in the unread table below.
		assertFalse(page.contains("/chat/mess/cuong\">cuong</a>\n"));
		assertTrue(page.contains("/chat/mess/binh\">Binh B</a></td><td>2</td>"));
		assertTrue(page.contains("/chat/mess/cuong\">cuong</a></td><td>1</td>"));
		// Selecting Work lists cuong as offline and hides binh.
		page = an.get("/chat/messenger?selGroup=" + work);
		assertTrue(page.contains("/chat/mess/cuong\">cuong</a>\n\t\t(offline)"));
		assertFalse(page.contains("Binh B</a>\n"));
	}

	@Test
	public void sendFromHomeStoresTheMessage() throws Exception {
		ChatApp an = ChatApp.login("an");
		String page = an.post("/chat/messenger", "to", "1", "txtToNick", "binh", "txtMessageTo", "hello");
		assertTrue(page.contains("<b>binh</b>:\n\thello"));
		assertEquals("hello", value("SELECT content FROM im_chatbox WHERE from_nick = 'an' AND to_nick = 'binh' AND is_read = 0"));
		// 2001 characters is more than the content column holds, so storing fails and the page
		// reports that the message was not sent.
		page = an.post("/chat/messenger", "to", "1", "txtToNick", "binh", "txtMessageTo", TOO_LONG);
		assertTrue(page.contains("Chưa gửi tin"));
	}

	@Test
	public void chatBoxShowsConversationMarksReadAndStores() throws Exception {
		ChatApp an = ChatApp.login("an");
		message("binh", "an", "from binh", 0);
		message("an", "binh", "from an", 0);
		String page = an.get("/chat/mess/binh");
		// The conversation is shown oldest first, so binh's earlier message comes before an's.
		assertTrue(page.indexOf("from binh") > 0 && page.indexOf("from binh") < page.indexOf("from an"));
		// Opening the conversation marks read only the messages addressed to the viewer.
		assertEquals("1", value("SELECT is_read FROM im_chatbox WHERE content = 'from binh'"));
		assertEquals("0", value("SELECT is_read FROM im_chatbox WHERE content = 'from an'"));
		// The content is trimmed, so " again " is stored as "again", and the post redirects back
		// to the conversation.
		an.post("/chat/mess/binh", "txtMessage", " again ");
		assertEquals(302, an.status);
		assertTrue(an.location.endsWith("/chat/mess/binh"));
		assertEquals("binh", value("SELECT to_nick FROM im_chatbox WHERE content = 'again'"));
		assertTrue(an.get("/chat/mess/nobody").contains("không tồn tại"));
		assertTrue(an.post("/chat/mess/binh", "txtMessage", TOO_LONG).contains("Không gửi được tin nhắn."));
	}

	@Test
	public void getChatWritesIconsAndMarksRead() throws Exception {
		ChatApp an = ChatApp.login("an");
		message("binh", "an", "hello :)", 0);
		nick("cuong", 1);
		// cuong is not part of the an and binh conversation, so the answer is a single space.
		assertEquals(" ", ChatApp.login("cuong").get("/chat/getchat?from=an&to=binh"));
		String lines = an.get("/chat/getchat?from=an&to=binh");
		// The ":)" is replaced by the smile icon under the context path.
		assertTrue(lines.contains("&raquo; hello  <img src=\"/chat/icon/smile.gif\" border=\"0\" />"));
		assertEquals("1", value("SELECT is_read FROM im_chatbox"));
	}

	@Test
	public void currentListsConversationsWithUnreadCounts() throws Exception {
		nick("cuong", 1);
		ChatApp an = ChatApp.login("an");
		message("an", "binh", "hi", 0);
		message("cuong", "an", "yo", 0);
		String page = an.get("/chat/current");
		// an sent to binh, so binh shows 0 unread, and cuong sent to an, so cuong shows 1.
		assertTrue(page.contains("/chat/mess/binh\">binh</a></td><td>0</td>"));
		assertTrue(page.contains("/chat/mess/cuong\">cuong</a></td><td>1</td>"));
	}

	@Test
	public void addFriendStoresItAndRefusesUnknownOrRepeatedNick() throws Exception {
		ChatApp an = ChatApp.login("an");
		String group = value("SELECT id FROM im_group WHERE nickname = 'an'");
		an.post("/chat/addfriend", "action", "ADD_FRIEND", "txtGroupId", group, "txtFriendNick", "binh",
				"txtFriendName", "Binh B", "txtFriendAddr", "HN", "txtFriendBirthday", "1990", "txtFriendPhone", "09");
		// A stored friend redirects instead of rendering the form again.
		assertEquals(302, an.status);
		assertEquals("Binh B", value("SELECT friend_name FROM im_friend WHERE nickname = 'an' AND friend_nick = 'binh'"));
		String page = an.post("/chat/addfriend", "action", "ADD_FRIEND", "txtGroupId", group, "txtFriendNick", "binh");
		assertTrue(page.contains("đã có trong danh sách bạn"));
		page = an.post("/chat/addfriend", "action", "ADD_FRIEND", "txtGroupId", group, "txtFriendNick", "zz");
		assertTrue(page.contains("Tên nick không tồn tại"));
		// A refused form is rendered again with the entered nick filled in.
		assertTrue(page.contains("value=\"zz\""));
		assertEquals("1", value("SELECT COUNT(*) FROM im_friend"));
	}

	@Test
	public void addGroupStoresItAndRefusesTheSameName() throws Exception {
		ChatApp an = ChatApp.login("an");
		an.post("/chat/addgroup", "action", "ADD_GROUP", "txtGroupName", "Work");
		assertEquals(302, an.status);
		// A second group with the same name is refused and only one row stays.
		assertTrue(an.post("/chat/addgroup", "action", "ADD_GROUP", "txtGroupName", "Work").contains("Nhóm này đã có"));
		assertEquals("1", value("SELECT COUNT(*) FROM im_group WHERE name = 'Work'"));
		assertTrue(an.get("/chat/messenger").contains("Work"));
	}

	@Test
	public void mobileEchoesParameters() throws Exception {
		ChatApp browser = new ChatApp();
		// Each parameter is echoed on its own line after a leading newline.
		assertEquals("\na\nb\nc\n", browser.get("/mobile?param1=a&param2=b&param3=c"));
	}

	@Test
	public void startDeletesReadDayOldAndAllThreeMonthOldMessages() throws Exception {
		message("an", "binh", "read old", 1);
		message("an", "binh", "unread old", 0);
		message("an", "binh", "read new", 1);
		message("an", "binh", "unread ancient", 0);
		// "% old" matches "read old" and "unread old" only, and moves them two days back.
		DBTool.execute("UPDATE im_chatbox SET sent = DATEADD(DAY, -2, sent) WHERE content LIKE '% old'", new Object[0]);
		DBTool.execute("UPDATE im_chatbox SET sent = DATEADD(MONTH, -4, sent) WHERE content = 'unread ancient'", new Object[0]);
		// After the restart, "read old" (read, over a day old) and "unread ancient" (over three
		// months old) are deleted, while "unread old" (unread, under three months) and "read new"
		// stay, leaving 2 rows.
		ChatApp.restart();
		// Polls up to 50 times at 100 ms, about five seconds, because the deletion need not be
		// finished when restart returns.
		for (int i = 0; i < 50 && !"2".equals(value("SELECT COUNT(*) FROM im_chatbox")); i++)
			Thread.sleep(100);
		assertEquals("read new", value("SELECT content FROM im_chatbox WHERE is_read = 1"));
		assertEquals("unread old", value("SELECT content FROM im_chatbox WHERE is_read = 0"));
	}

	@Test
	public void sessionEndAndStartTakeNicksOffline() throws Exception {
		ChatApp an = ChatApp.login("an");
		ChatApp.login("binh");
		// A cookie such as "JSESSIONID=abc.node0" splits on "=" and "." to give the session id
		// "abc", whose invalidation must take only an offline.
		ChatApp.context.getSessionHandler().getSession(an.cookie.split("[=.]")[1]).invalidate();
		assertEquals("0", value("SELECT online FROM im_nick WHERE nickname = 'an'"));
		assertEquals("1", value("SELECT online FROM im_nick WHERE nickname = 'binh'"));
		// Restarting the application sets binh offline as well, though his session was never
		// ended.
		ChatApp.restart();
		assertEquals("0", value("SELECT online FROM im_nick WHERE nickname = 'binh'"));
	}

	@Test
	public void configToolPrintsCodesAndConvertsContent() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Captures what ConfigTool.main prints, and the finally block restores System.out even if
		// it throws.
		System.setOut(new PrintStream(out, true));
		try {
			ConfigTool.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		assertTrue(out.toString().contains(":)\n") && out.toString().contains(":D\n"));
		String smile = " <img src=\"/c/chat/icon/smile.gif\"  border=\"0\" /> ";
		String grin = " <img src=\"/c/chat/icon/biggrin.gif\" border=\"0\" /> ";
		ConfigTool tool = new ConfigTool();
		assertEquals("x " + smile + " y " + smile + " z " + grin, tool.convertContent("x :) y :) z :D", "/c"));
		// A code joined to the preceding text is converted too, and the lowercase ":d" maps to the
		// biggrin icon.
		assertEquals("x" + smile + " y " + smile.replace("smile", "biggrin") + " z", tool.convertContent("x:) y :d z", "/c"));
		// Angle brackets become numeric character references, so markup in a message is not
		// rendered.
		assertEquals("&#60;b&#62;", tool.convertContent("<b>", "/c"));
	}
}
