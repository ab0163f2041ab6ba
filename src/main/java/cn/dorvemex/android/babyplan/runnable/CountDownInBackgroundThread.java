/*
 * Counts a number of seconds down to zero on its own thread, one step per second, then sends a
 * local broadcast with action "action_background_order_changed". Other threads may read or reset
 * the remaining seconds while it runs. The order position is fixed at construction and only
 * returned.
 */
package cn.dorvemex.android.babyplan.runnable;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.dorvemex.timchat.TIMHelper;

public class CountDownInBackgroundThread extends Thread {

    private int orderPosition;
    private volatile int  duration;//多少秒

    public CountDownInBackgroundThread(int orderPosition, int duration) {
        this.orderPosition = orderPosition;
        this.duration = duration;
    }

    @Override
    public void run() {
        // With a duration of zero or less the loop is skipped and the broadcast goes out at once;
        // an interrupt only cuts one sleep short and the count carries on.
        while (duration > 0) {
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            synchronized (this) {
                duration--;
            }
        }
        LocalBroadcastManager.getInstance(TIMHelper.getInstance().getAppContext()).
                sendBroadcast(new Intent("action_background_order_changed"));

    }

    public int getOrderPosition() {
        return orderPosition;
    }

    public int getDuration() {
        return duration;
    }

    public synchronized void setDuration(int duration) {
        this.duration = duration;
    }
}
