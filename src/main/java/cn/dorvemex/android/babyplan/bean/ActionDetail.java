package cn.dorvemex.android.babyplan.bean;

/**
 * An activity (contest) and its award; times in unix seconds.
 */
public class ActionDetail {
	private String name;
	private String description;
	private String awardWay;
	private String awardText;
	private long startTime;
	private long endTime;
	private long awardStartTime;
	private long awardEndTime;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getAwardWay() {
		return awardWay;
	}

	public String getAwardText() {
		return awardText;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public long getAwardStartTime() {
		return awardStartTime;
	}

	public long getAwardEndTime() {
		return awardEndTime;
	}
}
