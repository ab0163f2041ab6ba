package cn.dorvemex.android.babyplan.bean;

import com.google.gson.Gson;

/**
 * A followed baby (a child's tablet account) as the server sends it. Stored as its JSON.
 */
public class BabyInfo implements Comparable<BabyInfo> {
	private String id;
	private String nickname;
	private String avatar;
	private String hxusername;
	private String groupId;
	private String parentId;

	public String getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getHxusername() {
		return hxusername;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getParentId() {
		return parentId;
	}

	/** Newest baby (highest id) first. */
	@Override
	public int compareTo(BabyInfo another) {
		return Long.compare(number(another.id), number(id));
	}

	private static long number(String id) {
		try {
			return Long.parseLong(id);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BabyInfo && id != null && id.equals(((BabyInfo) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
