/*
 * Holds one friend entry of a nick: the owner's nickname, the friend's nick, a group id and the
 * friend's name, address, birthday and phone, as plain fields with getters and setters.
 */
package inet.chat;

import java.io.Serializable;
import java.math.BigDecimal;

public class IMFriend implements Serializable {

	/**
	 * The nick that owns this entry; friendNick is the one listed.
	 */
	private String nickname;
	private String friendNick;
	/**
	 * A BigDecimal, like IMGroup's id, since DBTool.query returns every number in that type.
	 */
	private BigDecimal groupId;
	private String friendName;
	private String friendAddress;
	/**
	 * Kept as text, so no date format is checked here.
	 */
	private String friendBirthday;
	private String friendPhone;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getFriendNick() {
		return friendNick;
	}

	public void setFriendNick(String friendNick) {
		this.friendNick = friendNick;
	}

	public BigDecimal getGroupId() {
		return groupId;
	}

	public void setGroupId(BigDecimal groupId) {
		this.groupId = groupId;
	}

	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public String getFriendAddress() {
		return friendAddress;
	}

	public void setFriendAddress(String friendAddress) {
		this.friendAddress = friendAddress;
	}

	public String getFriendBirthday() {
		return friendBirthday;
	}

	public void setFriendBirthday(String friendBirthday) {
		this.friendBirthday = friendBirthday;
	}

	public String getFriendPhone() {
		return friendPhone;
	}

	public void setFriendPhone(String friendPhone) {
		this.friendPhone = friendPhone;
	}
}
