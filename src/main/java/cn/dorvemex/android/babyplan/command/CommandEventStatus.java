/*
 * Statuses for command events: idle, start, countdown tick, stop, and send failures or timeout.
 */
package cn.dorvemex.android.babyplan.command;

public enum CommandEventStatus {
	COMMAND_INIT,//初始化

	COMMAND_START,
	COMMAND_STOP,
	COMMAND_COUNTING_DOWN,
	COMMAND_SEND_FAIL,
	COMMAND_SEND_NO_PERMISSION,
	COMMAND_SEND_OTHER_COMMAND_EXECUTING,
	COMMAND_MESSAGE_INIT_FAIL,
	COMMAND_TIMEOUT,
}
