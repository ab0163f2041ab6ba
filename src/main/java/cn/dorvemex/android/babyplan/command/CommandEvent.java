/*
 * Immutable event the command manager posts on the bus, carrying a status, the command type and a
 * duration. The duration is the task's current value for countdown ticks and 0 for a finished
 * countdown; the initial event has a null type.
 */
package cn.dorvemex.android.babyplan.command;

public class CommandEvent {
	private CommandEventStatus status;
	private String commandType;
	private long curDuration;

	public CommandEvent(CommandEventStatus status, String commandType, long curDuration) {
		this.status = status;
		this.commandType = commandType;
		this.curDuration = curDuration;
	}

	public CommandEventStatus getStatus() {
		return status;
	}

	public String getCommandType() {
		return commandType;
	}

	public long getCurDuration() {
		return curDuration;
	}

	@Override
	public String toString() {
		return "CommandEvent{" +
				"status=" + status +
				", commandType='" + commandType + '\'' +
				", curDuration=" + curDuration +
				'}';
	}
}
