/*
 * Holds one user as a mutable bean with plain accessors, covering profile text, merchant fields
 * and a money balance. Only merchantRegion is a boxed Integer with a @Nullable getter, so it is
 * the only numeric field that can report absence as null; the int fields read 0 when unset. money
 * stays a String, so balance arithmetic needs parsing. friend_id and friendNickname sit beside the
 * user's own id and nickname, and nothing here chooses between them.
 */
package com.nordabex.meituan.model;

import androidx.annotation.Nullable;

/**
 * The signed-in user or another member, as the server sends it. gender is the text "1" for male;
 * merchantRegion stays null until the user applies to be a merchant (so Kotlin callers see Int?).
 */
public class UserInfo {
	/**
	 * An int, while friend_id is a String, so comparing the two needs a conversion such as
	 * String.valueOf(id).
	 */
	private int id;
	private String username;
	private String nickname;
	private String avatar;
	private String mobile;
	private String qq;
	/**
	 * Kept as text, so test it with "1".equals(gender) rather than as a number; that form also
	 * gives false, not an exception, when the field is null.
	 */
	private String gender;
	private String birthday;
	private String bio;
	private String address;
	private String region;
	private int add_type;
	/**
	 * An int, so an unset value reads as 0, unlike merchantRegion, which reads null.
	 */
	private int merchantStatus;
	/**
	 * Boxed so the field can hold null; every other numeric field in this class is a primitive.
	 */
	private Integer merchantRegion;
	private int merchantType;
	private String merchantName;
	private String responsible;
	private String phone;
	private String identityz;
	private String identityf;
	private String license;
	/**
	 * Text, not a number, so adding amounts needs parsing, and a malformed value is kept as is.
	 */
	private String money;
	private String friend_id;
	/**
	 * Kept separate from nickname; this class does not pick one of them for display.
	 */
	private String friendNickname;

	public UserInfo() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getBio() {
		return bio;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public int getAdd_type() {
		return add_type;
	}

	public void setAdd_type(int add_type) {
		this.add_type = add_type;
	}

	public int getMerchantStatus() {
		return merchantStatus;
	}

	public void setMerchantStatus(int merchantStatus) {
		this.merchantStatus = merchantStatus;
	}

	@Nullable
	public Integer getMerchantRegion() {
		// Unboxing a null result throws NullPointerException; for example, int r =
		// getMerchantRegion(); fails when no region is set.
		return merchantRegion;
	}

	public void setMerchantRegion(Integer merchantRegion) {
		this.merchantRegion = merchantRegion;
	}

	public int getMerchantType() {
		return merchantType;
	}

	public void setMerchantType(int merchantType) {
		this.merchantType = merchantType;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getResponsible() {
		return responsible;
	}

	public void setResponsible(String responsible) {
		this.responsible = responsible;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIdentityz() {
		return identityz;
	}

	public void setIdentityz(String identityz) {
		this.identityz = identityz;
	}

	public String getIdentityf() {
		return identityf;
	}

	public void setIdentityf(String identityf) {
		this.identityf = identityf;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getFriend_id() {
		return friend_id;
	}

	public void setFriend_id(String friend_id) {
		this.friend_id = friend_id;
	}

	public String getFriendNickname() {
		return friendNickname;
	}

	public void setFriendNickname(String friendNickname) {
		this.friendNickname = friendNickname;
	}
}
