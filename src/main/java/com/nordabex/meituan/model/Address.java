/*
 * A plain, serializable address record holding a contact name and phone, a province/city/county
 * triple, a detailed part, a user id and an int isDefault flag. Being Serializable, a whole
 * instance can be put into an Intent or Bundle.
 */
package com.nordabex.meituan.model;

import java.io.Serializable;

public class Address implements Serializable {
	/**
	 * All String fields stay null until set; no setter checks or trims its value.
	 */
	private String id;
	private String name;
	private String phone;
	private String province;
	private String city;
	private String county;
	private String detailed;
	private String userId;
	/**
	 * An int rather than a boolean, and 0 for a freshly built Address.
	 */
	private int isDefault;

	public Address() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getDetailed() {
		return detailed;
	}

	public void setDetailed(String detailed) {
		this.detailed = detailed;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}
}
