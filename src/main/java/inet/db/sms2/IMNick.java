/*
 * Holds one login nick with its password, lock status and ip, as plain fields with getters and
 * setters.
 */
package inet.db.sms2;

import java.io.Serializable;

public class IMNick implements Serializable {

	private String nickname;
	private String password;
	private int status;
	/**
	 * IMNickDAO.getRow never sets this, so it stays null there.
	 */
	private String ip;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** 0 = locked. */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
}
