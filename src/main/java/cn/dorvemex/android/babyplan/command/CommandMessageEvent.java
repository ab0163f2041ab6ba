/*
 * Result of a real-time command as delivered on the bus. handleCommandMessageEvent matches msgId,
 * msgType and commandType against the pending or running commands. It then acts on result, one of
 * the CommandConstant codes, and on isRunning for sync results.
 */
package cn.dorvemex.android.babyplan.command;

import com.google.gson.annotations.SerializedName;

public class CommandMessageEvent {
	private int msgId;
	private String msgType;
	/**
	 * Gson reads this field from the JSON key instructionType.
	 */
	@SerializedName("instructionType")
	private String commandType;
	private int result;
	private boolean isRunning;

	public int getMsgId() {
		return msgId;
	}

	public String getMsgType() {
		return msgType;
	}

	public String getCommandType() {
		return commandType;
	}

	public int getResult() {
		return result;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void setResult(int result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "CommandMessageEvent{" +
				"msgId='" + msgId + '\'' +
				", msgType='" + msgType + '\'' +
				", commandType='" + commandType + '\'' +
				", result=" + result +
				", isRunning=" + isRunning +
				"39}";
	}
}
