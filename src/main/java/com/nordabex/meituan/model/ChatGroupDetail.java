/*
 * Holds one chat's detail as a Serializable bean, with its members nested as a list of
 * GroupMember. GroupMember also implements Serializable, which Java serialization of this object
 * needs for the entries in group_users. Every field is set and read through plain accessors, and
 * nothing is derived.
 */
package com.nordabex.meituan.model;

import java.io.Serializable;
import java.util.List;

/**
 * A chat as the group detail endpoint returns it. createtime is "yyyy-MM-dd HH:mm:ss"; manager
 * tells whether the current user may remove members.
 */
public class ChatGroupDetail implements Serializable {
	private String group_id;
	private String name;
	private String avatar;
	private int status;
	private int no_disturb;
	private int shutup;
	private String user_id;
	/**
	 * Text here, while ChatGroup keeps createtime as a long, so moving a value between the two
	 * needs parsing or formatting by the caller.
	 */
	private String createtime;
	/**
	 * False until set, including when the no-argument constructor is the only one used.
	 */
	private boolean manager;
	/**
	 * Null until set; the getter returns the same list the setter received, not a copy.
	 */
	private List<GroupMember> group_users;

	public ChatGroupDetail() {
		super();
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

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getNo_disturb() {
		return no_disturb;
	}

	public void setNo_disturb(int no_disturb) {
		this.no_disturb = no_disturb;
	}

	public int getShutup() {
		return shutup;
	}

	public void setShutup(int shutup) {
		this.shutup = shutup;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public boolean getManager() {
		return manager;
	}

	public void setManager(boolean manager) {
		this.manager = manager;
	}

	public List<GroupMember> getGroup_users() {
		return group_users;
	}

	public void setGroup_users(List<GroupMember> group_users) {
		this.group_users = group_users;
	}
}
