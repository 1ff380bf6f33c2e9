/*
 * Holds one transfer with only getters, setters and a no-argument constructor, so nothing is
 * checked or converted: money and createTime stay text, and status may hold any int.
 * TranferManager builds it from a chat message's content and passes it, whole, to the details
 * screen.
 */
package com.nordabex.meituan.transfer;

import java.io.Serializable;

/**
 * A transfer as the send endpoint returns it; also the content of a type 14 message. status 1 waiting,
 * 2 received, 3 returned; createTime is epoch milliseconds as text.
 */
public class Transfer implements Serializable {
	/**
	 * Text, so TranferManager's String.valueOf call passes it on unchanged when it opens the
	 * details.
	 */
	private String id;
	private String money;
	private String content;
	/**
	 * This status is separate from the message's redPackageStatus that TranferManager uses. That
	 * one counts from 0 (waiting), while this one counts from 1.
	 */
	private int status;
	private String memberId;
	private String memberName;
	private String friendName;
	private String createTime;

	public Transfer() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
