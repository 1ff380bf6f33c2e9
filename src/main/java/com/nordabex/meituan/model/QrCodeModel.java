/*
 * Holds a decoded QR payload in which qr_type decides which id and name pair is filled. Nothing
 * here checks that qr_type matches one of the two constants or that the matching fields are
 * present.
 */
package com.nordabex.meituan.model;

/**
 * The JSON after "meituan:" in a QR code: a user card (friend_id, nickname) or a group (group_id, name).
 */
public class QrCodeModel {
	/**
	 * Compare qr_type to these constants with equals, not ==, because a deserialized String is a
	 * different object from the constant.
	 */
	public static final String QR_TYPE_USER = "user";
	public static final String QR_TYPE_GROUP = "group";
	private String qr_type;
	private String friend_id;
	private String nickname;
	private String group_id;
	private String name;
	/**
	 * Shared by both kinds of payload, and null if the payload carries none.
	 */
	private String headimgurl;

	public QrCodeModel() {
		super();
	}

	public String getQr_type() {
		return qr_type;
	}

	public void setQr_type(String qr_type) {
		this.qr_type = qr_type;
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

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}
}
