/*
 * Holds one named group owned by a nick; IMGroupDAO.getGroups fills its three fields from one
 * im_group row.
 */
package inet.chat;

import java.io.Serializable;
import java.math.BigDecimal;

public class IMGroup implements Serializable {

	private BigDecimal id;
	private String nickname;
	private String name;

	public BigDecimal getId() {
		return id;
	}

	public void setId(BigDecimal id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
