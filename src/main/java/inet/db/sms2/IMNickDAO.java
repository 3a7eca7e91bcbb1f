/*
 * Looks up nicks in im_nick and sets their online flag, all through DBTool.
 */
package inet.db.sms2;

import java.math.BigDecimal;
import java.util.Vector;

public class IMNickDAO {

	/** The nick, or null when there is none. */
	public IMNick getRow(String nickname) {
		Vector rows = DBTool.query("SELECT nickname, password, status FROM im_nick WHERE nickname = ?",
				new Object[] { nickname });
		// Null stands both for a database error and for no such nick.
		if (rows == null || rows.isEmpty())
			return null;
		Object[] row = (Object[]) rows.get(0);
		IMNick nick = new IMNick();
		nick.setNickname((String) row[0]);
		nick.setPassword((String) row[1]);
		// The status column comes back as a BigDecimal, because DBTool converts every number.
		nick.setStatus(((BigDecimal) row[2]).intValue());
		return nick;
	}

	public void setOnline(String nickname, boolean online) {
		// Stored as 1 or 0; the row count is ignored, so a failed update goes unreported.
		DBTool.execute("UPDATE im_nick SET online = ? WHERE nickname = ?",
				new Object[] { Integer.valueOf(online ? 1 : 0), nickname });
	}

	/**
	 * Clears the flag on every row.
	 */
	public void setOfflineAll() {
		DBTool.execute("UPDATE im_nick SET online = 0", new Object[0]);
	}
}
