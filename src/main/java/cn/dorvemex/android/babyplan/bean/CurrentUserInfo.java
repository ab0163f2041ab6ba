package cn.dorvemex.android.babyplan.bean;

/**
 * The logged-in user as the server's user_info sends it, with the baby in use.
 */
public class CurrentUserInfo {
	private int id;
	private String phone;
	private String nickname;
	private String avatar;
	private String hxusername;
	private String userSig;
	private BabyInfo baby;
	private boolean isParent;
	private boolean isSendCommand;

	public int getId() {
		return id;
	}

	public String getPhone() {
		return phone;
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

	public String getUserSig() {
		return userSig;
	}

	public BabyInfo getBaby() {
		return baby;
	}

	public boolean isParent() {
		return isParent;
	}

	public boolean isSendCommand() {
		return isSendCommand;
	}
}
