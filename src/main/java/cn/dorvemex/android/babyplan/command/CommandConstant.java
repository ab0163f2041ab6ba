/*
 * Defines the command type keys, their Chinese display names, the two command message kinds and
 * the integer result codes a device reports back. COMMAND_TYPE_LIST gives the thirteen keys in a
 * fixed order, and COMMAND_NAME_MAP turns each of those keys into its display name. The command
 * manager reads the result codes and turns each one into a command event status.
 */
package cn.dorvemex.android.babyplan.command;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

/**
 * 指令常量.
 */

public class CommandConstant {
	/**
	 * 指令类型
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface CommandType {
	}

	/**
	 * This array names constants declared further down and still gets their values, because each
	 * is a compile-time constant String that the compiler inlines. Turning any of them into a
	 * computed value would leave a null in the array.
	 */
	public static final String[] COMMAND_TYPE_LIST = {
			CommandConstant.COMMAND_GROOMING,
			CommandConstant.COMMAND_EAT,
			CommandConstant.COMMAND_SLEEP,
			CommandConstant.COMMAND_PLAY,
			CommandConstant.COMMAND_TO_THE_RESTROOM,
			CommandConstant.COMMAND_BATHE,
			CommandConstant.COMMAND_DO_HOUSEWORK,
			CommandConstant.COMMAND_DRINK_WATER,
			CommandConstant.COMMAND_SHUTDOWN,
			CommandConstant.COMMAND_TAKE_MEDICATION,
			CommandConstant.COMMAND_DO_HOMEWORK,
			CommandConstant.COMMAND_GO_TO_SCHOOL,
			CommandConstant.COMMAND_EAT_FRUIT
	};

	public static final String COMMAND_GROOMING = "grooming";//梳洗
	public static final String COMMAND_EAT = "eat";//吃饭
	public static final String COMMAND_SLEEP = "sleep";//睡觉
	public static final String COMMAND_PLAY = "play";//玩耍
	public static final String COMMAND_TO_THE_RESTROOM = "toTheRestroom";//上厕所
	public static final String COMMAND_BATHE = "bathe";//洗澡
	public static final String COMMAND_DO_HOUSEWORK = "doHousework";//做家务
	public static final String COMMAND_DRINK_WATER = "drinkWater";//喝水
	public static final String COMMAND_SHUTDOWN = "shutdown";//关机
	public static final String COMMAND_TAKE_MEDICATION = "takeMedication";//吃药
	public static final String COMMAND_DO_HOMEWORK = "doHomework";//做作业
	public static final String COMMAND_GO_TO_SCHOOL = "goToSchool";//上学
	public static final String COMMAND_EAT_FRUIT = "eatFuits";//吃水果

	/**
	 * The static block below fills this map once with the same thirteen keys as COMMAND_TYPE_LIST,
	 * so a key outside them looks up to null. The block relies on the name constants being
	 * inlined, the same way the array above does.
	 */
	public static final HashMap<String, String> COMMAND_NAME_MAP = new HashMap<>();

	static {
		COMMAND_NAME_MAP.put(CommandConstant.COMMAND_GROOMING, CommandConstant.COMMAND_NAME_GROOMING);
		COMMAND_NAME_MAP.put(CommandConstant.COMMAND_EAT, CommandConstant.COMMAND_NAME_EAT);
		COMMAND_NAME_MAP.put(CommandConstant.COMMAND_SLEEP, CommandConstant.COMMAND_NAME_SLEEP);
		COMMAND_NAME_MAP.put(CommandConstant.COMMAND_PLAY, CommandConstant.COMMAND_NAME_PLAY);
		COMMAND_NAME_MAP.put(CommandConstant.COMMAND_TO_THE_RESTROOM, CommandConstant.COMMAND_NAME_TO_THE_RESTROOM);
		COMMAND_NAME_MAP.put(CommandConstant.COMMAND_BATHE, CommandConstant.COMMAND_NAME_BATHE);
		COMMAND_NAME_MAP.put(CommandConstant.COMMAND_DO_HOUSEWORK, CommandConstant.COMMAND_NAME_DO_HOUSEWORK);
		COMMAND_NAME_MAP.put(CommandConstant.COMMAND_DRINK_WATER, CommandConstant.COMMAND_NAME_DRINK_WATER);
		COMMAND_NAME_MAP.put(CommandConstant.COMMAND_SHUTDOWN, CommandConstant.COMMAND_NAME_SHUTDOWN);
		COMMAND_NAME_MAP.put(CommandConstant.COMMAND_TAKE_MEDICATION, CommandConstant.COMMAND_NAME_TAKE_MEDICATION);
		COMMAND_NAME_MAP.put(CommandConstant.COMMAND_DO_HOMEWORK, CommandConstant.COMMAND_NAME_DO_HOMEWORK);
		COMMAND_NAME_MAP.put(CommandConstant.COMMAND_GO_TO_SCHOOL, CommandConstant.COMMAND_NAME_GO_TO_SCHOOL);
		COMMAND_NAME_MAP.put(CommandConstant.COMMAND_EAT_FRUIT, CommandConstant.COMMAND_NAME_EAT_FRUIT);
	}

	public static final String COMMAND_NAME_GROOMING = "梳洗";//梳洗
	public static final String COMMAND_NAME_EAT = "吃饭";//吃饭
	public static final String COMMAND_NAME_SLEEP = "睡觉";//睡觉
	public static final String COMMAND_NAME_PLAY = "玩耍";//玩耍
	public static final String COMMAND_NAME_TO_THE_RESTROOM = "上厕所";//上厕所
	public static final String COMMAND_NAME_BATHE = "洗澡";//洗澡
	public static final String COMMAND_NAME_DO_HOUSEWORK = "做家务";//做家务
	public static final String COMMAND_NAME_DRINK_WATER = "喝水";//喝水
	public static final String COMMAND_NAME_SHUTDOWN = "关机";//关机
	public static final String COMMAND_NAME_TAKE_MEDICATION = "吃药";//吃药
	public static final String COMMAND_NAME_DO_HOMEWORK = "做作业";//做作业
	public static final String COMMAND_NAME_GO_TO_SCHOOL = "上学";//上学
	public static final String COMMAND_NAME_EAT_FRUIT = "吃水果";//吃水果

	public static final String MUMMY_TIMING_COMMAND = "mummyTiming";//定制指令
	public static final String MUMMY_REALTIME_COMMAND = "mummyRealTime";//即时指令

	/**
	 * 实时指令执行结果
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface CommandResult {
	}

	/**
	 * Codes 0 to 5 are the values handleCommandResult switches on. Success starts or stops the
	 * command depending on whether it was a start. Codes 1 to 3 become send failure statuses, 4
	 * stops the command, and 5 stops it when the other side reports it is not running.
	 */
	public static final int COMMAND_EXECUTE_SUCCESS = 0;
	public static final int COMMAND_EXECUTE_FAIL = 1;
	public static final int NO_COMMAND_PERMISSION = 2;
	public static final int OTHER_COMMAND_RUNNING = 3;
	public static final int COMMAND_CANCEL = 4;
	public static final int COMMAND_SYNC = 5;

	/**
	 * 指令消息类型
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface CommandMsgType {
	}
}
