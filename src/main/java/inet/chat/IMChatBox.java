/*
 * Holds one chat message: its id, sender, receiver, text and time of sending, as plain fields with
 * getters and setters.
 */
package inet.chat;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

public class IMChatBox implements Serializable {

	/**
	 * A BigDecimal, the type in which DBTool.query returns every numeric column.
	 */
	private BigDecimal id;
	private String from;
	private String to;
	private String content;
	private Timestamp sendTime;

	public BigDecimal getId() {
		return id;
	}

	public void setId(BigDecimal id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Timestamp getSendTime() {
		return sendTime;
	}

	public void setSendTime(Timestamp sendTime) {
		this.sendTime = sendTime;
	}
}
