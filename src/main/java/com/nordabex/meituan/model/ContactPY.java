/*
 * Holds one contact row for an index-bar list. BaseIndexPinyinBean reads getTarget for the text to
 * turn into pinyin, isNeedToPinyin to decide whether to convert it, and isShowSuspension to decide
 * whether the row gets a floating header. Both of those answers are false when isTop is true, so
 * pinned rows stay out of the letter grouping. setTop returns this, so a pinned row can be built
 * and flagged in one expression.
 */
package com.nordabex.meituan.model;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

/**
 * A friend or friend request in the index-bar list. The pinned rows ("新朋友", "黑名单") are built
 * with the name and icon constructor and keep the index tag their caller sets.
 */
public class ContactPY extends BaseIndexPinyinBean {
	/**
	 * Only the two-argument constructor sets this; rows built any other way keep 0.
	 */
	private int iconRes;
	/**
	 * A Long, so it stays null until set rather than reading as 0.
	 */
	private Long id;
	private String friendId;
	private String group_id;
	private String headimgurl;
	private String nickname;
	private String friendNickname;
	private String username;
	private String mobile;
	private int type;
	private long createtime;
	private int addType;
	private int isBlack;
	private boolean isFriend;
	private int gender;
	private String birthday;
	private String bio;
	private String content;
	/**
	 * Drives both isNeedToPinyin and isShowSuspension; this class recomputes nothing when it
	 * changes.
	 */
	private boolean isTop;
	private boolean isShowRedMark;
	private boolean checked;

	public ContactPY() {
		super();
	}

	/**
	 * Sets only nickname and iconRes, and every other field keeps its default, so getTarget
	 * returns this nickname unless friendNickname is set later.
	 */
	public ContactPY(String nickname, int iconRes) {
		super();
		this.nickname = nickname;
		this.iconRes = iconRes;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getFriendNickname() {
		return friendNickname;
	}

	public void setFriendNickname(String friendNickname) {
		this.friendNickname = friendNickname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public int getAddType() {
		return addType;
	}

	public void setAddType(int addType) {
		this.addType = addType;
	}

	public int getIsBlack() {
		return isBlack;
	}

	public void setIsBlack(int isBlack) {
		this.isBlack = isBlack;
	}

	public boolean isFriend() {
		return isFriend;
	}

	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isTop() {
		return isTop;
	}

	/**
	 * Returns this so a caller can chain it, as in new ContactPY(name, icon).setTop(true).
	 */
	public ContactPY setTop(boolean isTop) {
		this.isTop = isTop;
		return this;
	}

	public boolean isShowRedMark() {
		return isShowRedMark;
	}

	public void setShowRedMark(boolean isShowRedMark) {
		this.isShowRedMark = isShowRedMark;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * The index letter comes from the name the list shows: the remark when set, else the nickname.
	 */
	@Override
	public String getTarget() {
		// Examples: friendNickname "" with nickname "ab" gives "ab"; friendNickname "cd" gives
		// "cd"; both null gives null.
		return friendNickname == null || friendNickname.isEmpty() ? nickname : friendNickname;
	}

	@Override
	public boolean isNeedToPinyin() {
		// True for every row that is not pinned, so only unpinned rows get a pinyin index.
		return !isTop;
	}

	@Override
	public boolean isShowSuspension() {
		// Same rule as isNeedToPinyin, so pinned rows show no floating header.
		return !isTop;
	}
}
