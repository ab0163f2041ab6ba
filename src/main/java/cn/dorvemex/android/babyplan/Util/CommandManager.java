/*
 * Tracks countdown commands sent to babies and reports their progress to observers. init registers
 * a local receiver for "action_order_accepted" responses, and prepareCommand stores the parameters
 * that a success response (state 0) turns into a start or a stop. Each running command is a
 * CommandTimerTask scheduled every second on one shared Timer and kept in timerTaskHashMap by baby
 * id. Its callbacks come back through countingDown and countingComplete, which notify observers
 * only for the baby chosen with setBabyIdentifier. Start time, duration and position are saved per
 * login user and baby in SharedPreferences, so init must run first and restoreParams can resume
 * countdowns later.
 */
package cn.dorvemex.android.babyplan.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.bean.UserInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.Timer;

public class CommandManager extends Observable implements CommandTimerTask.CommandTimerTaskChangedListener {
    private static final String TAG = "CommandManager";
    private static CommandManager mInstance = new CommandManager();
    private static final String PREFERENCES_NAME = "cn.dorvemex.android.babyplan.COMMAND_MANAGER";
    /**
     * The start-time, duration and position keys get loginUser + "_" + babyId appended, while
     * PREFERENCES_KEY_BABY_IDS is one key that saveParams overwrites with the ids in the current
     * map.
     */
    private static final String PREFERENCES_KEY_COMMAND_START_TIME = "cn.dorvemex.android.babyplan.COMMAND_START_TIME";
    private static final String PREFERENCES_KEY_COMMAND_DURATION = "cn.dorvemex.android.babyplan.COMMAND_DURATION";
    private static final String PREFERENCES_KEY_COMMAND_POSITION = "cn.dorvemex.android.babyplan.COMMAND_POSITION";
    private static final String PREFERENCES_KEY_BABY_IDS = "cn.dorvemex.android.babyplan.BABY_IDS";
    private Timer timer;
    private PowerManager.WakeLock wakeLock;
    private CommandTimerTask curTimerTask;
    private String babyIdentifier;
    private BroadcastReceiver receiver;
    /**
     * The three prepare fields are set by prepareCommand and read by the receiver; the default
     * position of -1 would fail startCommand's position >= 0 check.
     */
    private int prepareDuration = 0;
    private int preparePosition = -1;
    private boolean isStartCommand = false;
    /**
     * Stays null until init; saveParams and both restoreParams methods need it to build keys and
     * only log an error while it is null.
     */
    private String loginUser;
    // used for recording all commands' state
    private HashMap<String, CommandTimerTask> timerTaskHashMap;

    public static CommandManager getInstance() {
        return mInstance;
    }

    public enum CommandObservableState {
        // stand for that a new command is added
        COMMAND_START,
        // stand for that a command is stopped or finished
        COMMAND_STOP,
        // stand for that a command is counting down
        COMMAND_COUNTING_DOWN,
        // stand for that a command is failed sending to baby android client
        COMMAND_SEND_FAIL,
        // stand for that the user has no permission for sending commands
        COMMAND_SEND_NO_PERMISSION,
        // stand for that we cannot select a baby, which has a executing command, to send another new command.
        COMMAND_SEND_OTHER_COMMAND_EXECUTING
    }

    /**
     * use it to Notify observers update data
     */
    public class CommandObservableItem {
        public CommandObservableState state;
        /**
         * Holds the full duration for COMMAND_START, the tick value passed to countingDown for
         * COMMAND_COUNTING_DOWN, and 0 for every other state.
         */
        public int curDuration;

        public CommandObservableItem(CommandObservableState state, int curDuration) {
            this.state = state;
            this.curDuration = curDuration;
        }
    }

    public CommandManager() {
        // One Timer runs every command task on its single background thread, so tasks of different
        // babies share that thread.
        timer = new Timer();
        timerTaskHashMap = new HashMap<String, CommandTimerTask>();
    }

    public void init(Context context, String loginUser) {
        Log.d(TAG, "init with loginUser=" + loginUser);

        this.loginUser = loginUser;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_order_accepted");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("action_order_accepted")) {
                    int state = intent.getIntExtra("state", -1);
                    String peer = intent.getStringExtra("peer");
                    Log.d(TAG, "receiver command response state=" + state + ", peer=" + peer);
                    // peer is the sender of the response; states 0 to 3 act only when it matches
                    // the hxusername of the baby the user regards, so responses from other babies
                    // are ignored.
                    String babyName = UserInfo.getUserInfo(context).getRegardBaby().getHxusername();

                    // A missing "state" extra gives -1 and falls to the default case, doing
                    // nothing.
                    switch (state) {
                        case 0:// response success
                            if (babyName.equals(peer)) {
                                // The flag is cleared before use, so a later success response
                                // without a new prepareCommand(..., true) stops the current
                                // command. For example, prepareCommand(600, 2, true) then a state
                                // 0 from that baby calls startCommand(context, 600, 2); a second
                                // state 0 calls stopCurCommand.
                                if (isStartCommand) {
                                    isStartCommand = false;
                                    // startCommand attaches the task to the selected
                                    // babyIdentifier field, not to peer.
                                    startCommand(context, prepareDuration, preparePosition);
                                } else {
                                    stopCurCommand(context);
                                }
                            }
                            break;
                        case 1:// send fail
                            if (babyName.equals(peer)) {
                                setChanged();
                                notifyObservers(new CommandObservableItem(CommandObservableState.COMMAND_SEND_FAIL, 0));
                            }
                            break;
                        case 2:// no right
                            if (babyName.equals(peer)) {
                                setChanged();
                                notifyObservers(new CommandObservableItem(CommandObservableState.COMMAND_SEND_NO_PERMISSION, 0));
                            }
                            break;
                        case 3:// busy
                            if (babyName.equals(peer)) {
                                setChanged();
                                notifyObservers(new CommandObservableItem(CommandObservableState.COMMAND_SEND_OTHER_COMMAND_EXECUTING, 0));
                            }
                            break;
                        case 4:// command to end command, stopped by baby's phone
                            // Unlike states 0 to 3, there is no check against the regarded baby:
                            // any task whose babyIdentifier equals peer is cancelled, and nothing
                            // happens if none matches.
                            stopCommand(peer);
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process reach
        // the receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);

        // Runs after loginUser is set because the restore keys include it.
        restoreParams(context);
    }

    /**
     * With a null context nothing is stopped or unregistered; otherwise all tasks are cancelled
     * without an observer notification.
     */
    public void release(Context context) {
        if (context != null) {
            // stopAllCommands saves before clearing, so the running commands stay on disk for the
            // next init to restore.
            stopAllCommands(false);
            if (receiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
                receiver = null;
            }
        } else {
            Log.e(TAG, "context is null");
        }
    }

    /**
     * Clears curTimerTask first, then the scan picks the task whose babyIdentifier matches the new
     * selection.
     */
    public void setBabyIdentifier(String babyIdentifier) {
        Log.d(TAG, "setBabyIdentifier=" + babyIdentifier);
        this.babyIdentifier = babyIdentifier;
        curTimerTask = null;
        Iterator iterator = timerTaskHashMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            CommandTimerTask timerTask = (CommandTimerTask) entry.getValue();
            // Selecting a baby with no running command leaves curTimerTask null.
            if (timerTask.babyIdentifier.equals(babyIdentifier)) {
                curTimerTask = timerTask;
                break;
            }
        }
    }

    /**
     * Returns false while no baby is selected; otherwise true only if some task in the map belongs
     * to the selected baby.
     */
    public boolean isCommandExecuting() {
        boolean isExecuting = false;
        if (babyIdentifier != null) {
            Iterator iterator = timerTaskHashMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                CommandTimerTask timerTask = (CommandTimerTask) entry.getValue();
                if (timerTask.babyIdentifier.equals(babyIdentifier)) {
                    isExecuting = true;
                    break;
                }
            }
        }
        return isExecuting;
    }

    public CommandTimerTask getCurTimerTask() {
        return curTimerTask;
    }

    /**
     * remember the parameters of a command, used once the baby client accepts the request
     */
    public void prepareCommand(int duration, int position, boolean isStartCommand) {
        // Nothing runs here; each call overwrites the previous values, so only the last prepared
        // command is used when a success response arrives.
        this.prepareDuration = duration;
        this.preparePosition = position;
        this.isStartCommand = isStartCommand;
    }

    /**
     * Does nothing and sends no notification when the selected baby has no task; the context
     * argument is not used.
     */
    public void stopCurCommand(Context context) {
        if (curTimerTask != null) {
            Log.d(TAG, "stopCurCommand");
            curTimerTask.cancel();
            timerTaskHashMap.remove(curTimerTask.babyIdentifier);
            // The wake lock is released only once no task for any baby remains in the map.
            if (timerTaskHashMap.size() == 0 && wakeLock != null) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
            curTimerTask = null;
            // Saving after the removal drops this baby from the stored id set so it is not
            // restored later.
            saveParams();
            setChanged();
            notifyObservers(new CommandObservableItem(CommandObservableState.COMMAND_STOP, 0));
        }
    }

    public void saveParams() {
        // Uses the application context from MyApplication rather than a caller's context, so it
        // can run from timer callbacks and Runnables.
        Context context = MyApplication.getContext().getApplicationContext();
        if (loginUser != null && context != null) {
            SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            Iterator iterator = timerTaskHashMap.entrySet().iterator();
            Set<String> babyIds = new HashSet<String>();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String babyId = (String) entry.getKey();
                CommandTimerTask timerTask = (CommandTimerTask) entry.getValue();
                babyIds.add(babyId);
                // Values of babies no longer in the map stay in the file, but restoreParams
                // ignores them because their ids leave the stored set.
                editor.putLong(PREFERENCES_KEY_COMMAND_START_TIME + loginUser + "_" + babyId, timerTask.commandStartTime)
                        .putInt(PREFERENCES_KEY_COMMAND_DURATION + loginUser + "_" + babyId, timerTask.commandDuration)
                        .putInt(PREFERENCES_KEY_COMMAND_POSITION + loginUser + "_" + babyId, timerTask.commandPosition);

                Log.d(TAG, "saveParams timerTask=" + timerTask.toString());
            }

            editor.putStringSet(PREFERENCES_KEY_BABY_IDS, babyIds);
            // apply() writes asynchronously, so a read right after this call may still see the old
            // values.
            editor.apply();
        } else {
            Log.e(TAG, "please uses init method to initialize.");
        }
    }

    public void restoreParams(Context context) {
        if (loginUser != null) {
            Log.d(TAG, "restoreParams");
            SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            // The empty default set means a first run restores nothing.
            Set<String> babyIds = sp.getStringSet(PREFERENCES_KEY_BABY_IDS, new HashSet<String>());
            Log.d(TAG, "restoreParams babyIds=" + babyIds);
            if (babyIds.size() > 0) {
                Iterator<String> iterator = babyIds.iterator();
                while (iterator.hasNext()) {
                    String babyId = iterator.next();
                    CommandTimerTask timerTask = restoreParams(sp, babyId);
                    // Only tasks with a positive curDuration are scheduled and put in the map;
                    // others are dropped.
                    if (timerTask != null && timerTask.curDuration > 0) {
                        Log.d(TAG, "restoreParams restore counting down task with duration=" + timerTask.curDuration);
                        timer.schedule(timerTask, 0, 1000);
                        timerTaskHashMap.put(babyId, timerTask);
                        // If no baby is selected yet, the restored task is found later by
                        // setBabyIdentifier scanning the map.
                        if (babyIdentifier != null && babyId.equals(babyIdentifier)) {
                            curTimerTask = timerTask;
                        }
                    }
                }
            }
        } else {
            Log.e(TAG, "please uses init method to initialize.");
        }
    }

    private CommandTimerTask restoreParams(SharedPreferences sp, String babyIdentifier) {
        CommandTimerTask timerTask = null;
        if (loginUser != null) {
            // Missing keys default to 0, so an id listed without stored values gives a task with
            // start time, duration and position of 0.
            long commandStartTime = sp.getLong(PREFERENCES_KEY_COMMAND_START_TIME + loginUser + "_" + babyIdentifier, 0);
            int commandDuration = sp.getInt(PREFERENCES_KEY_COMMAND_DURATION + loginUser + "_" + babyIdentifier, 0);
            int commandPosition = sp.getInt(PREFERENCES_KEY_COMMAND_POSITION + loginUser + "_" + babyIdentifier, 0);
            timerTask = new CommandTimerTask(babyIdentifier, commandStartTime, commandDuration, commandPosition);
            // Setting the listener routes this task's ticks and completion back to countingDown
            // and countingComplete.
            timerTask.setCountingDownListener(this);
            Log.d(TAG, "restoreParams timerTask=" + timerTask.toString());
        }
        return timerTask;
    }

    private void startCommand(Context context, final int duration, final int commandPosition) {
        if (babyIdentifier != null) {
            // A duration of 0 or the default position of -1 is rejected here with only a log
            // entry.
            if (duration > 0 && commandPosition >= 0) {
                Log.d(TAG, "startCommand with duration=" + duration + ", position=" + commandPosition);
                if (wakeLock == null) {
                    PowerManager pm = (PowerManager) context.getSystemService(
                            Context.POWER_SERVICE);
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                }
                // Checking isHeld keeps a second start from acquiring the lock again while another
                // command already holds it.
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire();
                }

                setChanged();
                // Observers get COMMAND_START with the full duration before the task exists; the
                // task is created 200 ms later.
                notifyObservers(new CommandObservableItem(CommandObservableState.COMMAND_START, duration));

                // The Handler uses the calling thread's Looper, which for a LocalBroadcastManager
                // receiver is the main thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // babyIdentifier is read when the Runnable runs, so a selection change
                        // within the 200 ms attaches the task to the newly selected baby; the
                        // start time is also taken then.
                        CommandTimerTask timerTask = new CommandTimerTask(babyIdentifier, new Date().getTime(), duration, commandPosition);
                        timerTask.setCountingDownListener(CommandManager.this);
                        // Delay 0 and period 1000 ms give one tick per second starting at once.
                        timer.schedule(timerTask, 0, 1000);
                        curTimerTask = timerTask;
                        timerTaskHashMap.put(babyIdentifier, timerTask);
                        Log.d(TAG, "add a new time task: " + timerTaskHashMap);
                        // Saving at once lets a restart restore this countdown from its start
                        // time.
                        saveParams();
                    }
                }, 200);
            } else {
                Log.e(TAG, "duration=" + duration + " or position=" + commandPosition + " should be greater than zero.");
            }
        } else {
            // With no selected baby nothing starts and the user only sees this toast.
            Toast.makeText(context, "Please set up babyIdentifier before starting a command!", Toast.LENGTH_LONG).show();
            Log.e(TAG, "Please set up babyIdentifier before starting a command!");
        }
    }

    /**
     * Cancels and removes any task for the given baby through the iterator, then releases the wake
     * lock if the map is empty.
     */
    private void stopCommand(String babyIdentifier) {
        Iterator iterator = timerTaskHashMap.entrySet().iterator();
        boolean isContains = false;
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            CommandTimerTask timerTask = (CommandTimerTask) entry.getValue();
            if (timerTask.babyIdentifier.equals(babyIdentifier)) {
                // curTimerTask is cleared only when it belongs to the stopped baby, so the
                // selected baby's task is kept.
                if (curTimerTask != null && curTimerTask.babyIdentifier.equals(babyIdentifier)) {
                    curTimerTask = null;
                }
                timerTask.cancel();
                iterator.remove();
                saveParams();
                isContains = true;
            }
        }

        if (timerTaskHashMap.size() == 0 && wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }

        saveParams();
        // Observers hear COMMAND_STOP only when the stopped baby is the selected one and a task
        // was removed; stopping another baby is silent.
        if (babyIdentifier != null && babyIdentifier.equals(this.babyIdentifier) && isContains) {
            setChanged();
            notifyObservers(new CommandObservableItem(CommandObservableState.COMMAND_STOP, 0));
        }
    }

    /**
     * Saving comes before cancelling, so the stored id set still lists the running commands.
     */
    private void stopAllCommands(boolean notify) {
        saveParams();
        Log.d(TAG, "stop all commands.");
        Iterator iterator = timerTaskHashMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            CommandTimerTask timerTask = (CommandTimerTask) entry.getValue();
            timerTask.cancel();
        }
        timerTaskHashMap.clear();
        curTimerTask = null;
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }

        if (notify) {
            setChanged();
            notifyObservers(new CommandObservableItem(CommandObservableState.COMMAND_STOP, 0));
        }
    }

    @Override
    public void countingDown(String babyId, int curDuration) {
        // Ticks from babies other than the selected one are not forwarded, though their tasks keep
        // counting.
        if (babyId.equals(babyIdentifier)) {
            setChanged();
            notifyObservers(new CommandObservableItem(CommandObservableState.COMMAND_COUNTING_DOWN, curDuration));
        }
    }

    @Override
    public void countingComplete(String babyId) {
        // A countdown that reaches its end goes through the same path as a stop sent by the baby's
        // phone.
        stopCommand(babyId);
    }

}
