/*
 * Holds one goods comment with a float star score and text fields. Nothing bounds the score, and
 * every String is null until set. goodsId ties it to a Goods by value only, since no reference to
 * a Goods object is kept.
 */
package com.nordabex.meituan.model;

public class GoodsCommDto {
	private String goodsId;
	/**
	 * A float, so half steps such as 3.5 are kept; it reads 0.0 until set.
	 */
	private float star;
	private String content;
	private String headimgurl;
	private String username;
	private String createTime;

	public GoodsCommDto() {
		super();
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public float getStar() {
		return star;
	}

	public void setStar(float star) {
		this.star = star;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
