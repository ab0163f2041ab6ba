/*
 * Counts down a per-baby duration by one on each timer tick and reports the remaining value, then
 * completion, to a listener. It runs as a java.util.TimerTask, so the length of a step depends on
 * how it is scheduled. The baby id and both counters can be written to a Parcel and restored from
 * one. The listener is not carried across a Parcel and must be set again.
 */
package cn.dorvemex.android.babyplan.Util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.TimerTask;

public class CommandTimerTask extends TimerTask implements Parcelable {
    private static final String TAG = "CommandTimerTask";
    public String babyId;
    /**
     * Total duration as given at construction; only parceled and not read by run.
     */
    public long commandDuration = -1;
    /**
     * Remaining steps, decremented once per tick under the lock until it reaches 0.
     */
    public long curDuration = 0;
    private CommandTimerTaskChangedListener mListener;
    /**
     * Private monitor so outside code cannot hold the lock run uses.
     */
    private final Object lock = new Lock();

    private class Lock {
    }

    public CommandTimerTask(String babyId, long duration) {
        this.babyId = babyId;
        this.commandDuration = duration;
        // The countdown starts full. For example, with a duration of 3, ticks report 2, 1 and 0, and
        // the next tick fires countingComplete.
        this.curDuration = duration;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; the restored task has no listener.
     */
    private CommandTimerTask(Parcel in) {
        babyId = in.readString();
        commandDuration = in.readLong();
        curDuration = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(babyId);
        dest.writeLong(commandDuration);
        dest.writeLong(curDuration);
    }

    public static final Creator CREATOR = new Creator<CommandTimerTask>() {
        @Override
        public CommandTimerTask createFromParcel(Parcel source) {
            return new CommandTimerTask(source);
        }

        @Override
        public CommandTimerTask[] newArray(int size) {
            return new CommandTimerTask[size];
        }
    };

    @Override
    public void run() {
        // Checking and decrementing happen under one lock, so two overlapping run calls cannot
        // both pass 1 to 0 or report completion twice.
        synchronized (lock) {
            // A task built with a duration of 0 or less reports completion on its first tick.
            if (curDuration <= 0) {
                if (null != mListener) {
                    mListener.countingComplete(babyId);
                }
                cancel();
            } else {
                --curDuration;
                if (null != mListener)
                    mListener.countingDown(babyId, curDuration);
            }
        }
    }

    @Override
    public boolean cancel() {
        // Dropping the listener first means that, after a cancel from any caller, no tick reports
        // anything further.
        mListener = null;
        return super.cancel();
    }

    public void setCountingDownListener(CommandTimerTaskChangedListener listener) {
        mListener = listener;
    }

    public interface CommandTimerTaskChangedListener {
        void countingDown(String babyId, long leftTime);

        void countingComplete(String babyId);
    }
}
