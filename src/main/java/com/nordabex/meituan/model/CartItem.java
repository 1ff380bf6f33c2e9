/*
 * Holds one merchant's group of cart entries: a merchant id and name plus a list of CartGoods, all
 * set and read through plain accessors with no checks.
 */
package com.nordabex.meituan.model;

import java.util.List;

public class CartItem {
	private String merchantId;
	private String merchantName;
	/**
	 * Stays null until the setter runs, and the getter returns this same list object rather than a
	 * copy, so a caller's changes to it show up here too.
	 */
	private List<CartGoods> shopCartSonResultList;

	public CartItem() {
		super();
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public List<CartGoods> getShopCartSonResultList() {
		return shopCartSonResultList;
	}

	public void setShopCartSonResultList(List<CartGoods> shopCartSonResultList) {
		this.shopCartSonResultList = shopCartSonResultList;
	}
}
