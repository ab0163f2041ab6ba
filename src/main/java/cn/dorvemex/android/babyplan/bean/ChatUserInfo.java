package cn.dorvemex.android.babyplan.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * A user seen in chat: a friend, a family member or a baby (parentId != 0). toString() is its JSON.
 */
public class ChatUserInfo implements Serializable {
	private int id;
	private int parentId;
	private String nickname;
	private String avatar;
	private String hxusername;
	private String phone;

	public int getId() {
		return id;
	}

	public int getParentId() {
		return parentId;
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

	public String getPhone() {
		return phone;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
