package inet.db.sms2;

import inet.chat.IMChatBox;
import inet.util.StringTool;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class IMChatBoxDAO {

	/** Stores the message, unread, sent now; throws when it could not be stored. */
	public void insertRow(IMChatBox chatBox) throws SQLException {
		// is_read and sent are not given here, so they come from the column defaults. A content
		// too long for the column makes the insert fail, which callers show as not sent.
		if (DBTool.execute("INSERT INTO im_chatbox (from_nick, to_nick, content) VALUES (?, ?, ?)",
				new Object[] { chatBox.getFrom(), chatBox.getTo(), chatBox.getContent() }) < 1)
			throw new SQLException("message not stored");
	}

	/** The conversation between the two nicks, both ways, oldest first. */
	public Collection getContent(String nick1, String nick2) {
		// Sorted by id, not by sent, so messages sharing a timestamp still come back in a fixed
		// order.
		Vector rows = DBTool.query("SELECT id, from_nick, to_nick, content, sent FROM im_chatbox"
				+ " WHERE (from_nick = ? AND to_nick = ?) OR (from_nick = ? AND to_nick = ?) ORDER BY id",
				new Object[] { nick1, nick2, nick2, nick1 });
		// null from the query passes through, so callers can tell a failed query from an empty
		// conversation.
		if (rows == null)
			return null;
		Vector result = new Vector();
		for (Iterator it = rows.iterator(); it.hasNext();) {
			Object[] row = (Object[]) it.next();
			IMChatBox chatBox = new IMChatBox();
			chatBox.setId((BigDecimal) row[0]);
			chatBox.setFrom((String) row[1]);
			chatBox.setTo((String) row[2]);
			chatBox.setContent((String) row[3]);
			chatBox.setSendTime((Timestamp) row[4]);
			result.add(chatBox);
		}
		return result;
	}

	/** Marks read the messages of a comma-separated list of ids. */
	public void setRead(String ids) {
		// Each id is parsed as a BigDecimal, so a non-numeric piece throws NumberFormatException.
		// Ids before it have already been marked read.
		for (Iterator it = StringTool.parseString(ids, ",").iterator(); it.hasNext();) {
			DBTool.execute("UPDATE im_chatbox SET is_read = 1 WHERE id = ?",
					new Object[] { new BigDecimal((String) it.next()) });
		}
	}

	/** sender -> BigDecimal count of its unread messages to the nick. */
	public Hashtable getOffline(String nickname) {
		Vector rows = DBTool.query("SELECT from_nick, COUNT(*) FROM im_chatbox"
				+ " WHERE to_nick = ? AND is_read = 0 GROUP BY from_nick", new Object[] { nickname });
		if (rows == null)
			return null;
		Hashtable result = new Hashtable();
		for (Iterator it = rows.iterator(); it.hasNext();) {
			Object[] row = (Object[]) it.next();
			result.put(row[0], row[1]);
		}
		return result;
	}

	/** other nick -> String count of its unread messages to the nick, for every nick it has messages with. */
	public Hashtable getCurrent(String nickname) {
		// other is the nick on the far side of each message. unread counts only unread messages
		// addressed to the nick, so a conversation of only its own messages gives 0.
		Vector rows = DBTool.query("SELECT other, SUM(unread) FROM (SELECT"
				+ " CASE WHEN from_nick = ? THEN to_nick ELSE from_nick END AS other,"
				+ " CASE WHEN to_nick = ? AND is_read = 0 THEN 1 ELSE 0 END AS unread"
				+ " FROM im_chatbox WHERE from_nick = ? OR to_nick = ?) GROUP BY other",
				new Object[] { nickname, nickname, nickname, nickname });
		if (rows == null)
			return null;
		Hashtable result = new Hashtable();
		for (Iterator it = rows.iterator(); it.hasNext();) {
			Object[] row = (Object[]) it.next();
			// Unlike getOffline, the sum is turned into text, whatever numeric type the database
			// returns.
			result.put(row[0], row[1].toString());
		}
		return result;
	}

	/** Deletes the read messages over one day old. */
	public void deleteAfterDay() {
		// Unread messages are kept here however old they are; only deleteAfter3Month removes them.
		DBTool.execute("DELETE FROM im_chatbox WHERE is_read = 1"
				+ " AND sent < DATEADD(DAY, -1, CURRENT_TIMESTAMP)", new Object[0]);
	}

	/** Deletes all the messages over three months old. */
	public void deleteAfter3Month() {
		DBTool.execute("DELETE FROM im_chatbox WHERE sent < DATEADD(MONTH, -3, CURRENT_TIMESTAMP)",
				new Object[0]);
	}
}
