/*
 * Listener for forced-offline and expired-signature events; both handlers have no body, so neither
 * event triggers any action here.
 */
package cn.dorvemex.im.event;

import cn.dorvemex.im.IMBase;

import com.tencent.TIMUserStatusListener;

import org.androidannotations.annotations.EBean;

/**
 * class_name: UserStatusEvent
 * package_name: cn.dorvemex.im.event
 * package introduction: 集成腾讯IM用户状态变化的回调
 */
@EBean
public class UserStatusEvent extends IMBase implements TIMUserStatusListener {
    @Override
    public void onForceOffline() {
        // 用户被踢下线
    }

    @Override
    public void onUserSigExpired() {
        // 用户签名过期
    }
}
