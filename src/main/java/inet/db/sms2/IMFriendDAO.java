/*
 * Reads and writes the friend-list rows of im_friend through DBTool, and builds an IMFriend from
 * each row in list(). Every reading method combines the shared SELECT with its own WHERE clause
 * and goes through list(), and the map-returning ones then pass that list through table().
 * insertFriend checks that the friend nick exists and is not already in the list, inserts the row,
 * and returns null on success or an HTML error snippet. Reading methods return null when DBTool
 * reports a database error.
 */
package inet.db.sms2;

import inet.chat.IMFriend;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class IMFriendDAO {

	/**
	 * list() reads these seven columns by position, so a change to their order or count must be
	 * made in list() too.
	 */
	private static final String SELECT = "SELECT f.nickname, f.friend_nick, f.group_id, f.friend_name,"
			+ " f.friend_address, f.friend_birthday, f.friend_phone FROM im_friend f";

	/** Adds the friend to its group: null when added, else the message. */
	public String insertFriend(IMFriend friend) {
		// A null from IMNickDAO.getRow is taken as an unknown nick.
		if (new IMNickDAO().getRow(friend.getFriendNick()) == null)
			return "<font color='#ff0000'>Tên nick không tồn tại.</font>";
		// getFriend also returns null on a database error, so such an error here lets the insert
		// go ahead.
		if (getFriend(friend.getNickname(), friend.getFriendNick()) != null)
			return "<font color='#ff0000'>Nick này đã có trong danh sách bạn.</font>";
		String name = friend.getFriendName();
		// A null or whitespace-only name is stored as NULL, e.g. "  " becomes NULL, while other
		// values go in as given. A result below 1, including DBTool's -1 on error, yields the
		// failure message.
		if (DBTool.execute("INSERT INTO im_friend (nickname, friend_nick, group_id, friend_name,"
				+ " friend_address, friend_birthday, friend_phone) VALUES (?, ?, ?, ?, ?, ?, ?)",
				new Object[] { friend.getNickname(), friend.getFriendNick(), friend.getGroupId(),
						name == null || "".equals(name.trim()) ? null : name, friend.getFriendAddress(),
						friend.getFriendBirthday(), friend.getFriendPhone() }) < 1)
			return "<font color='#ff0000'>Không thêm được bạn.</font>";
		return null;
	}

	/** The friend friendNick of the nick, or null. */
	public IMFriend getFriend(String nickname, String friendNick) {
		Collection friends = list(SELECT + " WHERE f.nickname = ? AND f.friend_nick = ?",
				new Object[] { nickname, friendNick });
		if (friends == null || friends.isEmpty())
			return null;
		// When more than one row matches, the first one that list() returns is used.
		return (IMFriend) friends.iterator().next();
	}

	/** The friends of the nick in that group, in all groups where groupId is null. */
	public Collection getFriends(String nickname, String groupId) {
		// A non-null groupId must be numeric text, because new BigDecimal throws
		// NumberFormatException otherwise.
		if (groupId == null)
			return list(SELECT + " WHERE f.nickname = ? ORDER BY f.friend_nick", new Object[] { nickname });
		return list(SELECT + " WHERE f.nickname = ? AND f.group_id = ? ORDER BY f.friend_nick",
				new Object[] { nickname, new BigDecimal(groupId) });
	}

	/** friendNick -> IMFriend, of all the friends of the nick. */
	public Hashtable getFriendsTb(String nickname) {
		return table(list(SELECT + " WHERE f.nickname = ?", new Object[] { nickname }));
	}

	/** friendNick -> IMFriend, of the friends of the nick that are online. */
	public Hashtable getOnlineTb(String nickname) {
		// The inner join keeps only friends with an im_nick row whose online is 1, so a friend
		// nick missing from im_nick is dropped.
		return table(list(SELECT + " JOIN im_nick n ON n.nickname = f.friend_nick"
				+ " WHERE f.nickname = ? AND n.online = 1", new Object[] { nickname }));
	}

	private Hashtable table(Collection friends) {
		// Passes a database error from list() on as null instead of returning an empty table.
		if (friends == null)
			return null;
		Hashtable result = new Hashtable();
		for (Iterator it = friends.iterator(); it.hasNext();) {
			IMFriend friend = (IMFriend) it.next();
			// If a friend nick repeats, the later IMFriend replaces the earlier one.
			result.put(friend.getFriendNick(), friend);
		}
		return result;
	}

	private Collection list(String sql, Object[] params) {
		Vector rows = DBTool.query(sql, params);
		if (rows == null)
			return null;
		Vector friends = new Vector();
		for (Iterator it = rows.iterator(); it.hasNext();) {
			Object[] row = (Object[]) it.next();
			IMFriend friend = new IMFriend();
			friend.setNickname((String) row[0]);
			friend.setFriendNick((String) row[1]);
			// DBTool turns every numeric column into BigDecimal, which is what makes this cast
			// valid.
			friend.setGroupId((BigDecimal) row[2]);
			friend.setFriendName((String) row[3]);
			friend.setFriendAddress((String) row[4]);
			friend.setFriendBirthday((String) row[5]);
			friend.setFriendPhone((String) row[6]);
			friends.add(friend);
		}
		return friends;
	}
}
