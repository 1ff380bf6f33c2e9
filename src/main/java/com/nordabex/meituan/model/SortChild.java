/*
 * Holds one friend entry as five Strings, all null until set, with plain accessors. It keeps its
 * own friend_id and group_id, and nothing in this class refers back to the grouping that holds it
 * or checks the ids.
 */
package com.nordabex.meituan.model;

/**
 * A friend inside a SortParent grouping.
 */
public class SortChild {
	private String friend_id;
	private String group_id;
	private String username;
	private String nickname;
	private String avatar;

	public SortChild() {
		super();
	}

	public String getFriend_id() {
		return friend_id;
	}

	public void setFriend_id(String friend_id) {
		this.friend_id = friend_id;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
