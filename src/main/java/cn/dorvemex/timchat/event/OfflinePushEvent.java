package cn.dorvemex.timchat.event;

/**
 * Offline push: the IM service used here keeps the app connected, so there is nothing to register.
 */
public class OfflinePushEvent {
    private static final OfflinePushEvent instance = new OfflinePushEvent();

    private OfflinePushEvent() {
    }

    public static OfflinePushEvent getInstance() {
        return instance;
    }

    public void init() {
    }
}
