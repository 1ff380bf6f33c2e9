/*
 * Carries one chat row as a mutable bean with two filling constructors. The eight-argument one
 * sets every field except no_disturb, and the nine-argument one chains to it and then sets
 * no_disturb. The no-argument constructor leaves the ints and createtime at 0 and every String at
 * null. No field is checked or derived.
 */
package com.nordabex.meituan.model;

/**
 * A chat, 1:1 (status 0) or group (status 1), as stored in the CHAT_GROUP table keyed by group_id.
 */
public class ChatGroup {
	private String avatar;
	/**
	 * A long, so a value passed here is kept whole; this class does not fix its unit or convert
	 * it.
	 */
	private long createtime;
	private String group_id;
	private String name;
	private int shutup;
	private int status;
	private String user_id;
	private String username;
	/**
	 * Left at 0 by the no-argument and eight-argument constructors, so a chat built either way
	 * reads as no_disturb 0 until the setter runs.
	 */
	private int no_disturb;

	public ChatGroup() {
		super();
	}

	public ChatGroup(String avatar, long createtime, String group_id, String name, int shutup,
			int status, String user_id, String username) {
		super();
		this.avatar = avatar;
		this.createtime = createtime;
		this.group_id = group_id;
		this.name = name;
		this.shutup = shutup;
		this.status = status;
		this.user_id = user_id;
		this.username = username;
	}

	public ChatGroup(String avatar, long createtime, String group_id, String name, int shutup,
			int status, String user_id, String username, int no_disturb) {
		// Chaining to the eight-argument constructor keeps the shared assignments in one place, so
		// only no_disturb is set here.
		this(avatar, createtime, group_id, name, shutup, status, user_id, username);
		this.no_disturb = no_disturb;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getShutup() {
		return shutup;
	}

	public void setShutup(int shutup) {
		this.shutup = shutup;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getNo_disturb() {
		return no_disturb;
	}

	public void setNo_disturb(int no_disturb) {
		this.no_disturb = no_disturb;
	}
}
