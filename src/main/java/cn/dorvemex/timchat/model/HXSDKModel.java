package cn.dorvemex.timchat.model;

/**
 * What TIMHelper keeps between runs: its sync flags and the chat account.
 */
public abstract class HXSDKModel {
    public abstract boolean isGroupsSynced();

    public abstract boolean isContactSynced();

    public abstract boolean isBacklistSynced();

    public abstract void setGroupsSynced(boolean synced);

    public abstract void setContactSynced(boolean synced);

    public abstract void setBlacklistSynced(boolean synced);

    public abstract String getHXId();

    public abstract String getPwd();

    public abstract boolean saveHXId(String hxId);

    public abstract boolean savePassword(String pwd);
}
