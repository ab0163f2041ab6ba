package cn.dorvemex.im.event;

import android.text.TextUtils;

import cn.dorvemex.android.babyplan.Util.MessageUtil;
import cn.dorvemex.android.babyplan.command.CommandConstant;
import cn.dorvemex.android.babyplan.command.CommandMessageEvent;
import cn.dorvemex.android.babyplan.command.InstructionResultEvent;
import cn.dorvemex.android.babyplan.event.EventBus;
import cn.dorvemex.im.IMBase;
import cn.dorvemex.im.IMConstant;
import cn.dorvemex.timchat.TIMHelper;

import com.google.gson.Gson;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * class_name: MessageEvent
 * package_name: cn.dorvemex.im.event
 * package introduction: 负责处理腾讯IM接收新消息事件
 */
@EBean
public class MessageEvent extends IMBase implements TIMMessageListener {
    private static MessageEvent instance;

    /** The app's one dispatcher, as TIMHelper registers it. */
    public static MessageEvent getInstance() {
        if (instance == null) {
            instance = MessageEvent_.getInstance_(null);
        }
        return instance;
    }

    /** Listens for new messages; a repeated call leaves one registration. */
    public void init() {
        TIMManager.getInstance().removeMessageListener(this);
        TIMManager.getInstance().addMessageListener(this);
    }

    /**
     * Control messages are handled here: a tablet's command reply goes to CommandManagerV2 over
     * EventBus, the admin's text push to MessageUtil. Returns true when the whole batch was control
     * messages; otherwise the tone plays and the chat messages go on to the other listeners (the
     * conversation list).
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        boolean allControl = true;
        for (TIMMessage message : list) {
            if (!dispatchControl(message)) {
                allControl = false;
                TIMHelper.getInstance().getNotifier().viberateAndPlayTone(message);
            }
        }
        return allControl;
    }

    /** True when the message is a C2C command reply or admin push, now dispatched. */
    private boolean dispatchControl(TIMMessage message) {
        if (message.getConversation().getType() != TIMConversationType.C2C || message.getElementCount() != 1) {
            return false;
        }
        TIMElem elem = message.getElement(0);
        if (elem.getType() == TIMElemType.Text && IMConstant.TIM_ADMIN.equals(message.getSender())) {
            String action = ((TIMTextElem) elem).getText();
            if (!TextUtils.isEmpty(action) && TextUtils.isDigitsOnly(action)) {
                MessageUtil.handleAdminMessage(action);
            }
            return true;
        }
        if (elem.getType() != TIMElemType.Custom || ((TIMCustomElem) elem).getData() == null) {
            return false;
        }
        String data = new String(((TIMCustomElem) elem).getData());
        try {
            JSONObject json = new JSONObject(data);
            if (CommandConstant.MUMMY_TIMING_COMMAND.equals(json.optString("msgType"))) {
                MessageUtil.handleMummyMessage(json.optInt("result"), message.getSender());
            } else if (json.has("msgId")) {
                EventBus.getInstance().post(new Gson().fromJson(data, CommandMessageEvent.class));
            } else if (json.has("status")) {
                EventBus.getInstance().post(new InstructionResultEvent(message.getSender(), json.getInt("status")));
            } else {
                return false;
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
