package cn.dorvemex.android.babyplan.ui.dear;

/**
 * A message of the baby's: follow notice (type 1), show (2), learning (3) or exam (4) report.
 * resource and remark are JSON strings; created is in unix seconds.
 */
public class MessageBean {
	private int id;
	private String userId;
	private int type;
	private int msgType;
	private int resourceType;
	private String title;
	private String content;
	private String resource;
	private String remark;
	private int targetId;
	private long created;
	private boolean read;
	/** Local: 1 while its sound plays in the list. */
	private transient int isHornPlaying;
	/** Local: the download state of its sound. */
	private transient int soundDownState;

	public int getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public int getType() {
		return type;
	}

	public int getMsgType() {
		return msgType;
	}

	public int getResourceType() {
		return resourceType;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getResource() {
		return resource;
	}

	public String getRemark() {
		return remark;
	}

	public int getTargetId() {
		return targetId;
	}

	public long getCreated() {
		return created;
	}

	public boolean isRead() {
		return read;
	}

	public int getIsHornPlaying() {
		return isHornPlaying;
	}

	public void setIsHornPlaying(int isHornPlaying) {
		this.isHornPlaying = isHornPlaying;
	}

	public int getSoundDownState() {
		return soundDownState;
	}

	public void setSoundDownState(int soundDownState) {
		this.soundDownState = soundDownState;
	}
}
