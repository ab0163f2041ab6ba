package cn.dorvemex.android.network.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A user or baby as the server sends it; chatId is its IM identifier.
 */
public class UserBean {
	private int id;
	@SerializedName("hxusername")
	private String chatId;
	private String groupId;
	private String nickname;
	private String avatar;

	public int getId() {
		return id;
	}

	public String getChatId() {
		return chatId;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}
}
