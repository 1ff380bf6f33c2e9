/*
 * Holds one member of a chat as four Strings, all null until set. It implements Serializable,
 * which ChatGroupDetail's serialization needs because that class keeps a list of these.
 */
package com.nordabex.meituan.model;

import java.io.Serializable;

public class GroupMember implements Serializable {
	private String friend_id;
	private String nickname;
	/**
	 * Kept separate from nickname; unlike ContactPY.getTarget, this class does not choose between
	 * the two.
	 */
	private String friendNickname;
	private String avatar;

	public GroupMember() {
		super();
	}

	public String getFriend_id() {
		return friend_id;
	}

	public void setFriend_id(String friend_id) {
		this.friend_id = friend_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getFriendNickname() {
		return friendNickname;
	}

	public void setFriendNickname(String friendNickname) {
		this.friendNickname = friendNickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
