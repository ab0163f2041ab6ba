/*
 * Plays locally stored voice-message audio through one reusable MediaPlayer, usually reached via a
 * process-wide instance built on the application context. playAmrFile works as a toggle: for the
 * entry that is currently playing it stops playback, and for anything else it stops the current
 * sound and starts the new file, with the int result telling the caller which happened. stopAmr
 * resets the player for reuse, while destroy releases it so the next play builds a fresh one. A
 * message ID string is also kept, with a fixed placeholder standing in for null.
 */
package cn.dorvemex.android.babyplan.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

public class PlayAmr {

    protected String TAG = "dev-" + PlayAmr.class.getSimpleName();

    private Context context;
    private MediaPlayer mediaPlayer;
    private int logId, listNum;
    private String amrFileName;

    private ImageView hornView;

    private String messageId; // 语音消息ID
    private String AMR_MESSAGE = "amrMessage"; // 需要清空的消息字符串

    /**
     * Set lazily by getPlayAmr(Context); instances made through the public constructor are
     * separate and not tracked here.
     */
    private static PlayAmr playAmr;

    public PlayAmr(Context context) {
        this.context = context;
        hornView = null;
        messageId = AMR_MESSAGE;
    }

    public static PlayAmr getPlayAmr(Context context) {
        if (playAmr == null) {
            playAmr = new PlayAmr(context.getApplicationContext());
        }
        return playAmr;
    }

    /**
     * Returns null until getPlayAmr(Context) has run once.
     */
    public static PlayAmr getPlayAmr() {
        return playAmr;
    }

    /**
     * prepare is synchronous, so the calling thread waits until the file is ready. A missing file
     * returns NO_LOCAL_VOICEFILE, and any exception while loading or starting returns
     * PLAY_VOICEFILE_FAIL.
     */
    public int playAmrFile(final int logId, String amrFileName, String amrFolderUrl, int listNum,
                           boolean isRecvMsg, final PlayCallback playCallback) {
        int flg = Constant.NO_LOCAL_VOICEFILE;
        // The toggle requires isPlaying, so tapping the same entry after it has finished plays it
        // again instead of returning STOP_PLAYAMR.
        if (this.logId == logId && this.amrFileName != null && this.amrFileName.equals(amrFileName)
                && mediaPlayer != null && mediaPlayer.isPlaying()) {
            stopAmr();
            flg = Constant.STOP_PLAYAMR;
        } else {
            // 开始播放新的Log前，中断指定的Log
            stopAmr();

            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setLooping(false);
            }

            File logFile = new File(amrFolderUrl, amrFileName);
            if (logFile.exists()) {
                Uri logUri = null;
                try {
                    logUri = Uri.fromFile(logFile);
                } catch (NullPointerException e) {
                    return flg; // 空指针错误
                }

                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning false makes MediaPlayer call the completion listener after an
                        // error, so playComplete also fires when playback fails.
                        return false;
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (playCallback != null) {
                            playCallback.playComplete();
                        }
                    }
                });

                try {
                    mediaPlayer.setDataSource(context, logUri);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return Constant.PLAY_VOICEFILE_FAIL;
                } catch (SecurityException e) {
                    e.printStackTrace();
                    return Constant.PLAY_VOICEFILE_FAIL;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    return Constant.PLAY_VOICEFILE_FAIL;
                } catch (IOException e) {
                    e.printStackTrace();
                    return Constant.PLAY_VOICEFILE_FAIL;
                }

                // Recorded only after start succeeds; these values feed the toggle test on the
                // next call, so a file that failed to load never counts as playing.
                this.amrFileName = amrFileName;
                this.logId = logId;
                this.listNum = listNum;

                flg = Constant.PLAY_VOICEFILE_SUC;
            }
        }

        return flg;
    }

    /**
     * 用户主动停止语音
     */
    public void stopAmr() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                try {
                    mediaPlayer.stop();
                } catch (IllegalStateException e) {

                }
            }
            // reset runs even when nothing was playing, leaving the player idle for the next
            // setDataSource.
            mediaPlayer.reset();
        }
    }

    /**
     * 获取语音播放消息ID
     */
    public String getAmrMessageId() {
        return messageId;
    }

    /**
     * 设置语音播放的消息ID
     */
    public void setAmrMessageId(String amrMessageId) {
        // A null ID is replaced by the AMR_MESSAGE placeholder, so getAmrMessageId never returns
        // null.
        if (amrMessageId == null) {
            messageId = AMR_MESSAGE;
        } else {
            messageId = amrMessageId;
        }
    }

    /**
     * 获取当前MediaPlayer状态
     */
    public boolean getAmrPlayerState() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * 播放完成回调
     */
    public interface PlayCallback {
        public void playComplete();
    }

    public void destroy() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                try {
                    mediaPlayer.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            mediaPlayer.release();
            // Nulling the field makes the next playAmrFile create a new player instead of using
            // the released one.
            mediaPlayer = null;
        }
    }
}
