package cn.dorvemex.android.network.bean;

/**
 * A baby's message as the server sends it; created is in unix seconds.
 */
public class BabyMessageBean {
	private int id;
	private int userId;
	private long created;
	private boolean read;

	public int getId() {
		return id;
	}

	public int getUserId() {
		return userId;
	}

	public long getCreated() {
		return created;
	}

	public boolean isRead() {
		return read;
	}
}
