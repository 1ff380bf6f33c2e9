package com.nordabex.meituan.redpackage;

import java.io.Serializable;

/**
 * A red packet as the send endpoint returns it; also the content of a type 13 message. stock is the
 * number of packets, count how many were taken, status 2 expired.
 */
public class RedPackage implements Serializable {
	private String id;
	private String title;
	private String money;
	private int stock;
	private int count;
	private int status;
	private String createBy;
	private String createTime;

	public RedPackage() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
