/*
 * Holds one recharge record as two int codes, a money String and a createTime String, with plain
 * accessors and no checks.
 */
package com.nordabex.meituan.model;

/**
 * type 1 WeChat, 2 Alipay; status 0 unpaid, 1 paid, 2 failed.
 */
public class RechargeRecord {
	private int type;
	/**
	 * Reads 0 until set, which is the unpaid code, so a record whose status was never set looks
	 * unpaid.
	 */
	private int status;
	private String money;
	private String createTime;

	public RechargeRecord() {
		super();
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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
