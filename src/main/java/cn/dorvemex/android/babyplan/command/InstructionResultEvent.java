package cn.dorvemex.android.babyplan.command;

/**
 * A batch result from a baby's tablet: status (a CommandConstant result code) for the commands
 * sent to peer, the tablet's chat id.
 */
public class InstructionResultEvent {
	private final String peer;
	private final int status;

	public InstructionResultEvent(String peer, int status) {
		this.peer = peer;
		this.status = status;
	}

	public String getPeer() {
		return peer;
	}

	public int getStatus() {
		return status;
	}

	@Override
	public String toString() {
		return "InstructionResultEvent{peer='" + peer + "', status=" + status + "}";
	}
}
