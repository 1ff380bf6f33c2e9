/*
 * Holds one goods class with a numeric id, a name and two image sources: an imgurl String and an
 * int icon.
 */
package com.nordabex.meituan.model;

/**
 * A goods class. icon is a local drawable for the built-in entries.
 */
public class GoodsType {
	private int id;
	private String name;
	private String imgurl;
	/**
	 * 0 until set, so an entry whose icon was never set carries 0 rather than a drawable id.
	 */
	private int icon;

	public GoodsType() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
