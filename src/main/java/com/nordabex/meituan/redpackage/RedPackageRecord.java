/*
 * Plain bean of four text fields (nickname, headimgurl, money and createTime) with a no-argument
 * constructor and a getter and setter for every field; nothing is parsed or checked, so money and
 * createTime stay exactly as set.
 */
package com.nordabex.meituan.redpackage;

public class RedPackageRecord {
	private String nickname;
	private String headimgurl;
	private String money;
	private String createTime;

	public RedPackageRecord() {
		super();
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
