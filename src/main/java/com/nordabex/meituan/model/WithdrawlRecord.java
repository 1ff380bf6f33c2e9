/*
 * Plain bean for one withdrawal entry: an int status, with money and createTime kept as text, a
 * no-argument constructor and a getter and setter for every field.
 */
package com.nordabex.meituan.model;

public class WithdrawlRecord {
	private int status;
	private String money;
	private String createTime;

	public WithdrawlRecord() {
		super();
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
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
