/*
 * Manages real-time commands. One send may be pending at a time, guarded by a 15-second timeout,
 * and a success result arriving on the event bus gives the command a per-second countdown task on
 * a shared Timer. Running commands map to their tasks and are mirrored as a JSON list in
 * SharedPreferences under a key built from hostId. This lets config restart them with their
 * remaining time and lets release store them again. config must run before any command starts,
 * since it sets hostId and makes the Timer that release cancels. setBabyId picks the current baby,
 * and result, countdown and stop events are posted only for that baby.
 */
package cn.dorvemex.android.babyplan.command;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import cn.dorvemex.android.babyplan.Util.CommandTimerTask;
import cn.dorvemex.android.babyplan.event.EventBus;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 实时指令管理：发送指令、处理发送结果、执行计时，并按hostId保存和恢复正在执行的指令。
 */

public class CommandManagerV2 implements CommandTimerTask.CommandTimerTaskChangedListener {
    private static final String TAG = CommandManagerV2.class.getSimpleName();

    private static final int A_SECOND = 1000;
    /**
     * A pending send with no matching result within 15 * 1000 = 15000 ms is reported as a timeout.
     */
    private static final int TIMEOUT_INTERVAL = 15 * A_SECOND;

    private static final String PREFS_NAME = CommandManagerV2.class.getName();
    /**
     * Prefix of the storage key. getCommands and saveCommands append "_" and the hostId, so each
     * host keeps its own list; for example, hostId h1 uses this prefix followed by _h1.
     */
    private static final String PREFS_KEY_COMMAND = CommandManagerV2.class.getName() + "command";

    private static CommandManagerV2 instance;

    private Context context;
    private String hostId;//用于保存host或者app下所有的指令
    private EventBus bus;
    private SharedPreferences prefs;
    private Gson gson;
    private String babyId;
    private RealTimeCommand curCommand;//当前babyId正在执行的指令，未被释放。
    private Timer timer;
    /**
     * Holds a task for each running command of every baby, not just the selected one; lookups
     * depend on the command's equals and hashCode.
     */
    private HashMap<RealTimeCommand, CommandTimerTask> timerTaskHashMap;
    private RealTimeCommand prepareSendingCommand;//正在准备发送的指令
    /**
     * Bound to the main looper, so the timeout and the runnables posted from the countdown
     * callbacks run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created once and held from config until release, so the CPU keeps running for the countdown
     * while the device sleeps.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Runs only if neither a matching result nor a failed send removed it first. It reports the
     * pending command as timed out and clears it so the next send is accepted.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "timeoutRunnable run");
            bus.post(new CommandEvent(CommandEventStatus.COMMAND_TIMEOUT,
                    prepareSendingCommand.getCommandType(),
                    prepareSendingCommand.getDuration()));
            prepareSendingCommand = null;
        }
    };

    /**
     * Registering here lets the bus deliver result events to the Subscribe methods and ask
     * produceCommandEvent for the current state.
     */
    private CommandManagerV2(Context context) {
        this.context = context;

        timer = new Timer();
        timerTaskHashMap = new HashMap<>();

        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        gson = new Gson();

        bus = EventBus.getInstance();
        bus.register(this);
    }

    /**
     * The first caller's context is kept for the life of the singleton, and later contexts are
     * ignored.
     */
    public static CommandManagerV2 getInstance(Context context) {
        if (instance == null) {
            instance = new CommandManagerV2(context);
        }
        return instance;
    }

    /**
     * Persists every running command under the current hostId before hostId is cleared.
     * saveCommands ignores a null hostId, so this order matters. The timer is nulled because a
     * cancelled Timer cannot schedule again; config creates a new one. A send still waiting for
     * its result is dropped with its timeout, so a late result starts nothing on the released
     * manager.
     */
    public void release() {
        Log.d(TAG, "==========>>>>>release<<<<<==========");
        List<RealTimeCommand> commands = new ArrayList<>();
        for (Map.Entry<RealTimeCommand, CommandTimerTask> entry : timerTaskHashMap.entrySet()) {
            commands.add(entry.getKey());
            entry.getValue().cancel();
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        saveCommands(hostId, commands);

        curCommand = null;
        handler.removeCallbacks(timeoutRunnable);
        prepareSendingCommand = null;

        timerTaskHashMap.clear();

        releaseWakeLock();

        hostId = null;
    }

    /**
     * 恢复保存的实时指令，这跟babyId没有关系。
     */
    public void config(String hostId) {
        // Set before anything else because restore, through startCommand, reads and writes the
        // list stored for this hostId.
        this.hostId = hostId;

        Log.d(TAG, "==========>>>>>restore<<<<<==========");
        // The lock is taken even when nothing is restored, so commands started later still count
        // down while the device sleeps.
        acquireWakeLock();

        if (timer == null) {
            timer = new Timer();
        }

        List<RealTimeCommand> commands = getCommands(hostId);
        if (commands == null || commands.size() == 0) {
            Log.d(TAG, "commands list is empty, restore nothing.");
            return;
        }

        // Commands that restore rejects as expired are collected, and the stored list is rewritten
        // without them.
        List<RealTimeCommand> deletedCommands = new ArrayList<>();
        for (RealTimeCommand command : commands) {
            boolean result = restore(command);
            if (!result) {
                deletedCommands.add(command);
            }
        }
        if (deletedCommands.size() > 0) {
            commands.removeAll(deletedCommands);
            saveCommands(hostId, commands);
        }
    }

    private boolean restore(RealTimeCommand command) {
        boolean result = false;
        if (command == null) {
            Log.d(TAG, "restore command error, command is null");
            return result;
        }

        // 按剩余时间重新计时，已过期的指令不再恢复
        long currentTime = System.currentTimeMillis();
        Log.d(TAG, "current time=" + currentTime);
        Log.d(TAG, "attempt to restore command=" + command);
        // Elapsed whole seconds, truncated. A command sent 25400 ms ago gives 25, so with a
        // duration of 60 it restarts for 35 seconds; 60 or more elapsed seconds drop it as
        // expired.
        long pastTime = (currentTime - command.getSendTime()) / A_SECOND;
        if (pastTime < command.getDuration()) {
            Log.d(TAG, "restore real time command=" + command);

            startCommand(command, (int) (command.getDuration() - pastTime));
            result = true;
        } else {
            Log.d(TAG, "command=" + command.getId() + " has been expired.");
        }

        return result;
    }

    /**
     * Only one send can wait for its result. A second call is refused with MESSAGE_INIT_FAIL and
     * leaves the first send and its timeout untouched.
     */
    public void prepareSendingCommand(final RealTimeCommand command) {
        Log.d(TAG, "prepare sending command=" + command);
        if (prepareSendingCommand != null) {
            Log.e(TAG, "there is already a prepare sending command.");

            bus.post(new CommandEvent(CommandEventStatus.COMMAND_MESSAGE_INIT_FAIL, command.getCommandType(),
                    command.getDuration()));
            return;
        }

        prepareSendingCommand = command;
        // The timeout is armed before sending so it covers the whole round trip. A failed send
        // here or a matching result in the handlers below removes it.
        handler.postDelayed(timeoutRunnable, TIMEOUT_INTERVAL);

        CommandSendUtil.sendCommandMessage(babyId, command, new CommandSendUtil.SendCommandMessageListener() {
            @Override
            public void onFinished(boolean result) {
                // On success nothing changes here, and the command stays pending until a result
                // event or the timeout ends it.
                if (!result) {
                    bus.post(new CommandEvent(CommandEventStatus.COMMAND_MESSAGE_INIT_FAIL, command.getCommandType(),
                            command.getDuration()));
                    handler.removeCallbacks(timeoutRunnable);
                    prepareSendingCommand = null;
                }
            }
        });
    }

    /**
     * True only when a baby is selected and that baby has a running command as curCommand.
     */
    public boolean isCommandExecuting() {
        return !TextUtils.isEmpty(babyId) && curCommand != null;
    }

    private void startCommand(RealTimeCommand command) {
        startCommand(command, (int) command.getDuration());
    }

    /**
     * Schedules the task with no delay and a 1000 ms period. timer is null between release and
     * config, so calls must come after config.
     */
    private void startCommand(RealTimeCommand command, int duration) {
        Log.d(TAG, "start command=" + command + " duration=" + duration);

        // 先取消当前已启动的相同指令
        cancelCommand(command);

        CommandTimerTask task = new CommandTimerTask(command.getBabyId(), duration);
        task.setCountingDownListener(this);
        timerTaskHashMap.put(command, task);
        timer.schedule(task, 0, A_SECOND);

        // The stored list keeps one entry per command: an equal old entry is removed, and the
        // command as it is now is appended at the end.
        List<RealTimeCommand> commands = getCommands(hostId);
        if (commands.contains(command)) {
            commands.remove(command);
        }
        commands.add(command);

        saveCommands(hostId, commands);
    }

    /**
     * Only logs when the command has no task. Otherwise it stops the task, drops it from the map
     * and the stored list, and clears curCommand if that was this command.
     */
    private void cancelCommand(RealTimeCommand command) {
        Log.d(TAG, "cancel command=" + command);

        CommandTimerTask task = timerTaskHashMap.get(command);
        if (task != null) {
            Log.d(TAG, "cancel command success");
            task.cancel();
            timerTaskHashMap.remove(command);

            if (curCommand != null && curCommand.equals(command)) {
                curCommand = null;
            }

            List<RealTimeCommand> commands = getCommands(hostId);
            commands.remove(command);
            saveCommands(hostId, commands);
        } else {
            Log.e(TAG, "cancel command error, command task isn't existed");
        }
    }

    /**
     * Returns an empty list when hostId is empty, no value is stored, or the JSON is malformed,
     * since a failed fromJson leaves the initial list in place.
     */
    private List<RealTimeCommand> getCommands(String hostId) {
        Log.d(TAG, "==========>>>>>get commands<<<<<==========");
        List<RealTimeCommand> commands = new ArrayList<>();
        if (!TextUtils.isEmpty(hostId)) {
            String key = PREFS_KEY_COMMAND + "_" + hostId;
            String value = prefs.getString(key, "");
            Log.d(TAG, "key: " + key + "\r\n" + "value:" + value);
            if (!TextUtils.isEmpty(value)) {
                Type type = new TypeToken<List<RealTimeCommand>>() {
                }.getType();
                try {
                    commands = gson.fromJson(value, type);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "commands=" + commands);
            } else {
                Log.d(TAG, "value for key=" + key + " is empty, restore nothing.");
            }
        }

        return commands;
    }

    /**
     * Replaces the whole stored list for this hostId, and apply writes it asynchronously. A null
     * hostId, as after release, skips the write.
     */
    private void saveCommands(String hostId, List<RealTimeCommand> commands) {
        Log.d(TAG, "==========>>>>>save commands<<<<<==========");
        if (hostId == null || commands == null) {
            Log.e(TAG, "save command error, hostId is null or commands is null");
            return;
        }

        String key = PREFS_KEY_COMMAND + "_" + hostId;
        Log.d(TAG, "key: " + key + "\r\n" + "object:" + commands);
        prefs.edit().putString(key, gson.toJson(commands)).apply();
    }

    /**
     * Creates the lock once and acquires it only if it is not held, so repeated config calls do
     * not stack extra holds that a single release would leave behind.
     */
    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void countingDown(String taskBabyId, final long curDuration) {
        // Only ticks from the selected baby's task go on. On the main thread curCommand is checked
        // again, because it may have been cleared in between.
        if (!TextUtils.isEmpty(babyId) && babyId.equals(taskBabyId)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (curCommand != null) {
                        bus.post(new CommandEvent(CommandEventStatus.COMMAND_COUNTING_DOWN, curCommand
                                .getCommandType(), curDuration));
                    }
                }
            });
        }
    }

    @Override
    public void countingComplete(final String taskBabyId) {
        if (!TextUtils.isEmpty(babyId) && babyId.equals(taskBabyId)) {
            // Both runnables go to the same main-thread handler and run in posting order. This
            // stop event is therefore built while curCommand is still set, before the cancel below
            // clears it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (curCommand != null) {
                        bus.post(new CommandEvent(CommandEventStatus.COMMAND_STOP,
                                curCommand.getCommandType(),
                                0));
                    }
                }
            });
        }

        // 遍历副本，cancelCommand会修改timerTaskHashMap. Run on the main thread like every other
        // change of the tasks, after the stop above has been posted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (RealTimeCommand command : new ArrayList<>(timerTaskHashMap.keySet())) {
                    if (command.getBabyId().equals(taskBabyId)) {
                        cancelCommand(command);
                    }
                }
            }
        });
    }

    public String getBabyId() {
        return babyId;
    }

    public void setBabyId(String babyId) {
        this.babyId = babyId;

        RealTimeCommand command = null;
        // Picks the first running command of the new baby in the map's iteration order. With none,
        // or with a null babyId, curCommand becomes null.
        for (Map.Entry<RealTimeCommand, CommandTimerTask> entry : timerTaskHashMap.entrySet()) {
            if (entry.getKey().getBabyId().equals(babyId)) {
                // 如果当前用户有实时指令没有被取消，则继续用该指令工作
                command = entry.getKey();
                break;
            }
        }
        curCommand = command;
    }

    public RealTimeCommand getCurCommand() {
        return curCommand;
    }

    /**
     * Returns the task's current duration for the current command, or 0 when there is no current
     * command or task.
     */
    public long getCurDuration() {
        if (curCommand != null) {
            CommandTimerTask task = timerTaskHashMap.get(curCommand);
            if (task != null) {
                return task.curDuration;
            }
        }
        return 0;
    }

    @Produce
    public CommandEvent produceCommandEvent() {
        CommandEvent commandEvent = null;
        if (TextUtils.isEmpty(babyId)) {
            Log.d(TAG, "produce null command event because babyId is null");
        } else if (curCommand != null) {
            CommandTimerTask task = timerTaskHashMap.get(curCommand);
            Log.d(TAG, "produce counting down command event");
            commandEvent = new CommandEvent(CommandEventStatus.COMMAND_START, curCommand.getCommandType(),
                    task.curDuration);
        } else {
            Log.d(TAG, "produce init command event");
            commandEvent = new CommandEvent(CommandEventStatus.COMMAND_INIT, null, 0);
        }

        return commandEvent;
    }

    /**
     * 处理批量指令消息
     */
    @Subscribe
    public void handleInstructionMessageEvent(InstructionResultEvent event) {
        Log.d(TAG, "handleInstructionMessageEvent=" + event);
        // Batch results are matched by peer babyId only; only a matched result clears the pending
        // timeout. Unmatched results are applied to running commands of that baby.
        if (prepareSendingCommand != null &&
                prepareSendingCommand.getBabyId().equals(event.getPeer())) {
            handler.removeCallbacks(timeoutRunnable);
            // isRunning is passed as false, so a batch sync result stops the command.
            handleCommandResult(prepareSendingCommand, event.getStatus(), false);
            prepareSendingCommand = null;
        } else {
            // Iterates over a copy because handleCommandResult may start or cancel commands, which
            // changes the map.
            for (RealTimeCommand command : new ArrayList<>(timerTaskHashMap.keySet())) {
                if (command.getBabyId().equals(event.getPeer())) {
                    handleCommandResult(command, event.getStatus(), false);
                }
            }
        }
    }

    /**
     * 处理实时指令消息
     */
    @Subscribe
    public void handleCommandMessageEvent(CommandMessageEvent event) {
        Log.d(TAG, "handleCommandMessageEvent=" + event);
        // A real-time result must match id, msgType and commandType to end the pending send and its
        // timeout. Otherwise it is applied to running commands, e.g. a cancel or sync from the
        // other side.
        if (prepareSendingCommand != null &&
                prepareSendingCommand.getId() == event.getMsgId() &&
                prepareSendingCommand.getMsgType().equals(event.getMsgType()) &&
                prepareSendingCommand.getCommandType().equals(event.getCommandType())) {
            handler.removeCallbacks(timeoutRunnable);
            handleCommandResult(prepareSendingCommand, event.getResult(), event.isRunning());
            prepareSendingCommand = null;
        } else {
            for (RealTimeCommand command : new ArrayList<>(timerTaskHashMap.keySet())) {
                if (command.getId() == event.getMsgId() &&
                        command.getMsgType().equals(event.getMsgType()) &&
                        command.getCommandType().equals(event.getCommandType())) {
                    handleCommandResult(command, event.getResult(), event.isRunning());
                }
            }
        }
    }

    private void handleCommandResult(RealTimeCommand command, int result, boolean isRunning) {
        Log.d(TAG, "handle result=" + result + " for command=" + command);
        if (command == null) {
            Log.e(TAG, "handle command result error, command is null");
            return;
        }

        // Result codes outside the cases below keep this default and are reported as SEND_FAIL.
        CommandEventStatus status = CommandEventStatus.COMMAND_SEND_FAIL;
        switch (result) {
            case CommandConstant.COMMAND_EXECUTE_SUCCESS:
                if (command.isStart()) {
                    // startCommand first cancels the same command, which clears curCommand, and
                    // only the selected baby's command is current.
                    startCommand(command);
                    if (command.getBabyId().equals(babyId)) {
                        curCommand = command;
                    }
                    status = CommandEventStatus.COMMAND_START;
                } else {
                    // A success for a stop request ends the running command.
                    cancelCommand(command);
                    status = CommandEventStatus.COMMAND_STOP;
                }
                break;
            case CommandConstant.COMMAND_EXECUTE_FAIL:
                status = CommandEventStatus.COMMAND_SEND_FAIL;
                break;
            case CommandConstant.NO_COMMAND_PERMISSION:
                status = CommandEventStatus.COMMAND_SEND_NO_PERMISSION;
                break;
            case CommandConstant.OTHER_COMMAND_RUNNING:
                status = CommandEventStatus.COMMAND_SEND_OTHER_COMMAND_EXECUTING;
                break;
            case CommandConstant.COMMAND_CANCEL:
                cancelCommand(command);
                status = CommandEventStatus.COMMAND_STOP;
                break;
            case CommandConstant.COMMAND_SYNC:
                if (!isRunning) {
                    cancelCommand(command);
                    status = CommandEventStatus.COMMAND_STOP;
                }
                break;
            default:
                break;
        }

        // Only the selected baby's results are posted. The event carries the command's full
        // duration, not the time left.
        if (!TextUtils.isEmpty(babyId) && babyId.equals(command.getBabyId())) {
            bus.post(new CommandEvent(status, command.getCommandType(), command.getDuration()));
        }
    }
}
