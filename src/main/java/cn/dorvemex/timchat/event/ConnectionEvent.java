package cn.dorvemex.timchat.event;

import java.util.Observable;

/**
 * Observers of the IM connection. TIMHelper's own connection listener holds the SDK's single slot
 * and announces connects and disconnects by broadcast, so init registers nothing.
 */
public class ConnectionEvent extends Observable {
    private static final ConnectionEvent instance = new ConnectionEvent();

    private ConnectionEvent() {
    }

    public static ConnectionEvent getInstance() {
        return instance;
    }

    public void init() {
    }
}
