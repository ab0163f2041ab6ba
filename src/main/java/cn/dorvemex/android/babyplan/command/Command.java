/*
 * Holds one command message for a baby: its id, message and command types, display name and send
 * time, along with empty time and repeat lists. The id alone decides identity, and both equals and
 * hashCode use it.
 */
package cn.dorvemex.android.babyplan.command;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Command {
	/**
	 * Gson reads and writes this field under the JSON key msgId, and commandType below under
	 * instructionType.
	 */
	@SerializedName("msgId")
	private int id;
	private String babyId;
	private String msgType;
	@SerializedName("instructionType")
	private String commandType;
	private String name;
	private long sendTime;

	private List<String> times;
	private List<Integer> repeat;

	public Command(int id, String babyId, String msgType, String commandType, String name, long sendTime) {
		this.id = id;
		this.babyId = babyId;
		this.msgType = msgType;
		this.commandType = commandType;
		this.name = name;
		this.sendTime = sendTime;

		this.times = new ArrayList<>();
		this.repeat = new ArrayList<>();

	}

	public int getId() {
		return id;
	}

	public String getBabyId() {
		return babyId;
	}

	public String getMsgType() {
		return msgType;
	}

	private void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getCommandType() {
		return commandType;
	}

	private void setCommandType(String commandType) {
		this.commandType = commandType;
	}

	public String getName() {
		return name;
	}

	public long getSendTime() {
		return sendTime;
	}

	/**
	 * Two different instances are equal when their ids match, whatever their other fields hold.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = super.equals(obj);
		if (!result) {
			Command cmp = (Command) obj;
			result = cmp.getId() == this.id;
		}
		return result;
	}

	@Override
	public String toString() {
		return "Command{" +
				"id='" + id + '\'' +
				", babyId='" + babyId + '\'' +
				", msgType='" + msgType + '\'' +
				", commandType='" + commandType + '\'' +
				", name='" + name + '\'' +
				", sendTime=" + sendTime +
				'}';
	}

	/**
	 * Returns the id, so hashed collections group commands exactly as equals does.
	 */
	@Override
	public int hashCode() {
		return id;
	}
}
