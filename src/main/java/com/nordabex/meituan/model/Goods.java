/*
 * Holds one goods listing as a Serializable bean with plain accessors and no checks. money is a
 * String, so amount arithmetic needs parsing by the caller, and a malformed value is stored
 * without complaint. quanType and comment are ints that default to 0, and every other field is a
 * String that defaults to null.
 */
package com.nordabex.meituan.model;

import java.io.Serializable;

public class Goods implements Serializable {
	private String id;
	private String userId;
	private int quanType;
	private String name;
	private String imgurl;
	private String money;
	private String describe;
	private String address;
	/**
	 * A plain int count, 0 until set; no bound is checked.
	 */
	private int comment;
	private String classifyName;
	/**
	 * The three level fields are separate Strings, and nothing links them: any one may be null
	 * while another is set.
	 */
	private String oneLevel;
	private String twoLevel;
	private String threeLevel;

	public Goods() {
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

	public int getQuanType() {
		return quanType;
	}

	public void setQuanType(int quanType) {
		this.quanType = quanType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public String getClassifyName() {
		return classifyName;
	}

	public void setClassifyName(String classifyName) {
		this.classifyName = classifyName;
	}

	public String getOneLevel() {
		return oneLevel;
	}

	public void setOneLevel(String oneLevel) {
		this.oneLevel = oneLevel;
	}

	public String getTwoLevel() {
		return twoLevel;
	}

	public void setTwoLevel(String twoLevel) {
		this.twoLevel = twoLevel;
	}

	public String getThreeLevel() {
		return threeLevel;
	}

	public void setThreeLevel(String threeLevel) {
		this.threeLevel = threeLevel;
	}
}
