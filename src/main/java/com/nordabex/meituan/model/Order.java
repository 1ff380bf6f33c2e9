/*
 * Holds one order as a bean: a list of CartGoods lines, the status as both an int and a display
 * String, the delivery address split into parts, and courier details. The int status and the
 * String status are set separately, so nothing keeps them in step. Unlike several other model
 * classes, it does not implement Serializable.
 */
package com.nordabex.meituan.model;

import java.util.List;

/**
 * One merchant's part of an order. orderStatus 1 is waiting to ship, 2 shipped.
 */
public class Order {
	private String id;
	private String merchantName;
	/**
	 * Null until set, and stored and returned by reference rather than copied.
	 */
	private List<CartGoods> orderSonResultList;
	/**
	 * Reads 0 until set, which is neither of the values 1 and 2.
	 */
	private int orderStatus;
	/**
	 * Set independently of orderStatus, so a caller that changes one must change the other to keep
	 * them matching.
	 */
	private String orderStatusStr;
	private String addressId;
	private String name;
	private String phone;
	/**
	 * The address is held as four separate Strings with no combined form, so joining them for
	 * display is up to the caller.
	 */
	private String province;
	private String city;
	private String county;
	private String detailed;
	private String expressName;
	/**
	 * Both courier fields stay null until set; nothing here requires them when orderStatus is 2.
	 */
	private String expressNum;
	/**
	 * An int flag, 0 until set; this class accepts any value.
	 */
	private int isComment;

	public Order() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public List<CartGoods> getOrderSonResultList() {
		return orderSonResultList;
	}

	public void setOrderSonResultList(List<CartGoods> orderSonResultList) {
		this.orderSonResultList = orderSonResultList;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderStatusStr() {
		return orderStatusStr;
	}

	public void setOrderStatusStr(String orderStatusStr) {
		this.orderStatusStr = orderStatusStr;
	}

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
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

	public String getExpressName() {
		return expressName;
	}

	public void setExpressName(String expressName) {
		this.expressName = expressName;
	}

	public String getExpressNum() {
		return expressNum;
	}

	public void setExpressNum(String expressNum) {
		this.expressNum = expressNum;
	}

	public int getIsComment() {
		return isComment;
	}

	public void setIsComment(int isComment) {
		this.isComment = isComment;
	}
}
