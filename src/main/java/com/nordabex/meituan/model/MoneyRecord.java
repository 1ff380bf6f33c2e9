/*
 * Holds one money record as four Strings with plain accessors, all null until set. money and
 * createTime stay text, so summing or sorting them needs parsing by the caller.
 */
package com.nordabex.meituan.model;

public class MoneyRecord {
	private String title;
	private String money;
	private String remarks;
	private String createTime;

	public MoneyRecord() {
		super();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
