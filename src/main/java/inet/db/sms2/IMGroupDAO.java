/*
 * Reads and adds the groups of a nick in im_group through DBTool. getGroup builds on getGroups and
 * scans its result by name, and insertGroup calls getGroup first to refuse a name the nick already
 * has. Messages are returned as HTML text.
 */
package inet.db.sms2;

import inet.chat.IMGroup;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class IMGroupDAO {

	/** The groups of the nick, oldest first. */
	public Collection getGroups(String nickname) {
		Vector rows = DBTool.query("SELECT id, nickname, name FROM im_group WHERE nickname = ? ORDER BY id",
				new Object[] { nickname });
		// DBTool.query gives null only on a database error, and that null is passed up unchanged,
		// so callers can tell it apart from an empty list.
		if (rows == null)
			return null;
		Vector groups = new Vector();
		for (Iterator it = rows.iterator(); it.hasNext();) {
			Object[] row = (Object[]) it.next();
			IMGroup group = new IMGroup();
			// The casts follow the SELECT's column order; the id comes back as a BigDecimal
			// because DBTool converts every number.
			group.setId((BigDecimal) row[0]);
			group.setNickname((String) row[1]);
			group.setName((String) row[2]);
			groups.add(group);
		}
		return groups;
	}

	/** The group of the nick with that name, or null. */
	public IMGroup getGroup(String nickname, String name) {
		Collection groups = getGroups(nickname);
		if (groups != null) {
			for (Iterator it = groups.iterator(); it.hasNext();) {
				IMGroup group = (IMGroup) it.next();
				// An exact, case-sensitive match, so "Work" and "work" count as different groups.
				if (group.getName().equals(name))
					return group;
			}
		}
		return null;
	}

	/** Adds the group: null when added, else the message. */
	public String insertGroup(String name, String nickname) {
		if (getGroup(nickname, name) != null)
			return "<font color='#ff0000'>Nhóm này đã có.</font>";
		// The id is left out of the insert, so the table supplies it; execute returns -1 on error
		// and 0 when no row was added, and both give the message.
		if (DBTool.execute("INSERT INTO im_group (nickname, name) VALUES (?, ?)",
				new Object[] { nickname, name }) < 1)
			return "<font color='#ff0000'>Không thêm được nhóm.</font>";
		return null;
	}
}
