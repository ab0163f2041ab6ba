package cn.dorvemex.android.babyplan.bean;

/**
 * One place of an activity's ranking.
 */
public class RankDetail {
	private String id;
	private String nickname;
	private String phone;
	private int rank;
	private long ups;

	public String getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPhone() {
		return phone;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public long getUps() {
		return ups;
	}
}
