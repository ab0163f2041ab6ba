// Stand-in for the IM SDK, written for this project: the child's tablet, a device that answers real-time command messages.
package com.tencent.imstub;

import com.tencent.TIMElem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * Registered as the responder of a baby's chat id. It reads the command JSON the app sends in a custom element
 * ({msgId, babyId, msgType:"mummyRealTime", instructionType, name, sendTime, times, repeat, duration, isStart}) and
 * answers with a custom element {msgId, msgType, instructionType, result, isRunning}, the same way it came
 * (online for sendOnlineMessage). result: 0 done, 1 failed, 2 no permission, 3 another command running,
 * 4 cancelled (sent by {@link #cancel}), 5 sync (sent by {@link #sync}).
 */
public final class TabletStandIn implements ImServer.Responder {
    public enum Mode { ACCEPT, SILENT, FAIL, NO_PERMISSION }

    public static final String REAL_TIME = "mummyRealTime";

    private final String chatId;
    private Mode mode = Mode.ACCEPT;
    private Predicate<String> allowed = sender -> true;
    private final List<String> received = new ArrayList<>();
    private JSONObject running, last;
    private String runningFrom;
    private long runningUntil;

    private TabletStandIn(String chatId) { this.chatId = chatId; }

    /** Creates a tablet for {@code babyChatId} and registers it with the IM server. */
    public static TabletStandIn attach(String babyChatId) {
        TabletStandIn t = new TabletStandIn(babyChatId);
        ImServer.setResponder(babyChatId, t);
        return t;
    }

    public void detach() { ImServer.setResponder(chatId, null); }

    public String chatId() { return chatId; }

    public synchronized TabletStandIn setMode(Mode m) { mode = m; return this; }

    /** Silent: receives commands but never answers (the app then times out). */
    public TabletStandIn silent(boolean silent) { return setMode(silent ? Mode.SILENT : Mode.ACCEPT); }

    /** Senders allowed to command the tablet (default: everyone); others get result 2. */
    public synchronized TabletStandIn allow(Predicate<String> senders) { allowed = senders; return this; }

    /** JSON of every custom message received, oldest first. */
    public synchronized List<String> received() { return new ArrayList<>(received); }

    /** instructionType of the running command, or null. */
    public synchronized String running() { expire(); return running == null ? null : running.optString("instructionType"); }

    @Override
    public synchronized List<TIMElem> answer(ImServer.Msg m) {
        String data = m.text();
        JSONObject cmd;
        try { cmd = new JSONObject(data); } catch (JSONException | NullPointerException e) { return null; }
        received.add(data);
        if (mode == Mode.SILENT || !REAL_TIME.equals(cmd.optString("msgType"))) return null;
        expire();
        String type = cmd.optString("instructionType");
        boolean start = cmd.optBoolean("isStart");
        int result = 0;
        if (mode == Mode.FAIL) result = 1;
        else if (mode == Mode.NO_PERMISSION || !allowed.test(m.sender)) result = 2;
        else if (start && running != null && !type.equals(running.optString("instructionType"))) result = 3;
        else if (start) {
            running = last = cmd;
            runningFrom = m.sender;
            runningUntil = System.currentTimeMillis() + cmd.optLong("duration") * 1000L;
        } else if (running != null && type.equals(running.optString("instructionType"))) running = null;
        boolean isRunning = running != null && type.equals(running.optString("instructionType"));
        return Collections.singletonList(ImServer.custom(reply(cmd, result, isRunning)));
    }

    /** The child stops the running command on the tablet: result 4 goes to whoever started it. */
    public synchronized void cancel() {
        expire();
        if (running == null) return;
        JSONObject c = running;
        running = null;
        send(runningFrom, reply(c, 4, false));
    }

    /** Reports the last started command's state: result 5 with isRunning. */
    public synchronized void sync() {
        expire();
        if (last != null) send(runningFrom, reply(last, 5, running != null));
    }

    /** Sends any custom JSON from the tablet to {@code to}, online. */
    public void send(String to, String json) { ImServer.injectOnlineMessage(chatId, to, ImServer.custom(json)); }

    private void expire() { if (running != null && System.currentTimeMillis() >= runningUntil) running = null; }

    private static String reply(JSONObject cmd, int result, boolean isRunning) {
        try {
            return new JSONObject().put("msgId", cmd.optInt("msgId")).put("msgType", cmd.optString("msgType"))
                    .put("instructionType", cmd.optString("instructionType")).put("result", result).put("isRunning", isRunning).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
