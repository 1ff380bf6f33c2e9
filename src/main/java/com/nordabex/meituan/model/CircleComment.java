/*
 * Holds one comment on a post as a Serializable bean of seven String fields, all null until their
 * setters run. CircleGoods keeps a list of these, so this class must stay Serializable for a
 * CircleGoods to serialize. createTime stays text, and nothing here parses it.
 */
package com.nordabex.meituan.model;

import java.io.Serializable;

public class CircleComment implements Serializable {
	private String id;
	private String userId;
	private String nickname;
	private String uheadimgurl;
	private String content;
	private String replyNickName;
	private String createTime;

	public CircleComment() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUheadimgurl() {
		return uheadimgurl;
	}

	public void setUheadimgurl(String uheadimgurl) {
		this.uheadimgurl = uheadimgurl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReplyNickName() {
		return replyNickName;
	}

	public void setReplyNickName(String replyNickName) {
		this.replyNickName = replyNickName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
