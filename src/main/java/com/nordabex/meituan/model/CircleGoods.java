/*
 * Holds one post as a bean that the com.chad.library multi-item adapters can sort into row layouts
 * through getItemType. It is Serializable, and so is CircleComment, the element type of its nested
 * comment list. Counts and flags are ints that default to 0, Strings default to null, and itemType
 * starts at TYPE_FROM_APP unless a setter or deserializer changes it.
 */
package com.nordabex.meituan.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.io.Serializable;
import java.util.List;

/**
 * A moment or circle post. type is 1 moment, 2 local, 3 national, 4 business ad. itemType tells a
 * post made in the app from one the server publishes itself; the server sends it, app posts by
 * default.
 */
public class CircleGoods implements MultiItemEntity, Serializable {
	/**
	 * Matches the field's initial value, so a post built with the no-argument constructor reports
	 * 1.
	 */
	public static final int TYPE_FROM_APP = 1;
	/**
	 * A post reports this value only after setItemType or a deserializer writes 2 into itemType;
	 * nothing in this class sets it.
	 */
	public static final int TYPE_FROM_SERVER = 2;
	private String id;
	private String userId;
	private String goodsId;
	private int type;
	private String nickname;
	private String merchantName;
	private String headimgurl;
	private String content;
	private String createTime;
	private String imgurl;
	private String remarks;
	/**
	 * Plain int counters that read 0 when unset; no bound is checked, so a negative value set here
	 * is kept.
	 */
	private int fabulous;
	/**
	 * An int used as a flag; this class does not restrict it to 0 or 1.
	 */
	private int isFabulous;
	private int comment;
	private int isFollow;
	private int status;
	/**
	 * Null until set, and stored and returned by reference rather than copied.
	 */
	private List<CircleComment> circleCommentResultList;
	/**
	 * The initializer runs before the constructor body, so the field already holds 1 when the
	 * constructor finishes.
	 */
	private int itemType = TYPE_FROM_APP;

	public CircleGoods() {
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

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public int getFabulous() {
		return fabulous;
	}

	public void setFabulous(int fabulous) {
		this.fabulous = fabulous;
	}

	public int getIsFabulous() {
		return isFabulous;
	}

	public void setIsFabulous(int isFabulous) {
		this.isFabulous = isFabulous;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public int getIsFollow() {
		return isFollow;
	}

	public void setIsFollow(int isFollow) {
		this.isFollow = isFollow;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<CircleComment> getCircleCommentResultList() {
		return circleCommentResultList;
	}

	public void setCircleCommentResultList(List<CircleComment> circleCommentResultList) {
		this.circleCommentResultList = circleCommentResultList;
	}

	@Override
	public int getItemType() {
		// Returns the stored value unchanged; a value other than 1 or 2 reaches the adapter as is.
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
}
