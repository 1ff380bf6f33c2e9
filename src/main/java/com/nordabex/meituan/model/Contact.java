/*
 * Holds one contact record: avatar URL, creation time, friend, user, group and member ids, two
 * nicknames, mobile, friend and blacklist flags, profile details and verification data. Three
 * argument constructors fill overlapping subsets of the fields in different parameter orders and
 * leave the rest at Java defaults, while is_agree is set only through its setter. The isFriend
 * field is exposed through three getters and two setters that all read or write the same value.
 */
package com.nordabex.meituan.model;

public class Contact {
	/**
	 * Equal to the name of the createtime field; being public, static and not final, any code can
	 * reassign it for every caller at once.
	 */
	public static String SORT = "createtime";

	private String headimgurl;
	private long createtime;
	private String friend_id;
	/**
	 * Boxed Long, so it may be null, as it is after the no-argument constructor.
	 */
	private Long id;
	private String nickname;
	private String friendNickname;

	private int type;
	private String user_id;
	private String group_id;
	private String mobile;
	private boolean isFriend;

	private String memberId;
    private String is_agree;
    private String initiative;
    private String birthday;
    private String region;
    private int gender;
    private String bio;
    private int isBlack;
    /**
     * Both fields are declared on one line; only the full constructor and their setters assign
     * them.
     */
    private String username,verification;
    private int addType;

	/**
	 * Here nickname comes after user_id and the trailing isFriend is stored; the ten-argument
	 * constructor below uses the same order without it, leaving isFriend false.
	 */
	public Contact(String headimgurl, long createtime, String friend_id,
			Long id, String friendNickname, int type, String user_id,
			String nickname, String group_id, String mobile, boolean isFriend) {
		super();
		this.headimgurl = headimgurl;
		this.createtime = createtime;
		this.friend_id = friend_id;
		this.id = id;
		this.friendNickname = friendNickname;
		this.type = type;
		this.user_id = user_id;
		this.nickname = nickname;
		this.group_id = group_id;
		this.mobile = mobile;
		this.isFriend = isFriend;
	}

	public Contact(String headimgurl, long createtime, String friend_id,
			Long id, String friendNickname, int type, String user_id,
			String nickname, String group_id, String mobile) {
		super();
		this.headimgurl = headimgurl;
		this.createtime = createtime;
		this.friend_id = friend_id;
		this.id = id;
		this.friendNickname = friendNickname;
		this.type = type;
		this.user_id = user_id;
		this.nickname = nickname;
		this.group_id = group_id;
		this.mobile = mobile;
	}

	public Contact() {
		super();
	}

	/**
	 * Parameter order differs from the shorter constructors: nickname follows friendNickname
	 * directly, ahead of type and user_id, so arguments copied in the order of those calls would
	 * land in the wrong fields.
	 */
	public Contact(String headimgurl, long createtime, String friend_id, Long id, String friendNickname, String nickname, int type, String user_id, String group_id, String mobile, String memberId, boolean isFriend, String initiative, String birthday, String region, int gender, String bio, int isBlack, String username, String verification, int addType) {
		super();
		this.headimgurl = headimgurl;
		this.createtime = createtime;
		this.friend_id = friend_id;
		this.id = id;
		this.friendNickname = friendNickname;
		this.nickname = nickname;
		this.type = type;
		this.user_id = user_id;
		this.group_id = group_id;
		this.mobile = mobile;
		this.memberId = memberId;
		this.isFriend = isFriend;
		this.initiative = initiative;
		this.birthday = birthday;
		this.region = region;
		this.gender = gender;
		this.bio = bio;
		this.isBlack = isBlack;
		this.username = username;
        this.verification = verification;
        this.addType = addType;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}


	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}



	/**
	 * Returns 0 after the no-argument constructor, since createtime is a primitive long.
	 */
	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public String getFriend_id() {
		return friend_id;
	}

	public void setFriend_id(String friend_id) {
		this.friend_id = friend_id;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}



	public String getNickname() {
		return nickname;
	}



	public void setNickname(String nickname) {
		this.nickname = nickname;
	}



    public String getIs_agree() {
        return is_agree;
    }

    public void setIs_agree(String is_agree) {
        this.is_agree = is_agree;
    }

    public String getFriendNickname() {
		return friendNickname;
	}

	public void setFriendNickname(String friendNickname) {
		this.friendNickname = friendNickname;
	}

	/**
	 * isFriend(), getFriend() and getIsFriend() all return the same field, so it makes no
	 * difference which one a caller uses.
	 */
	public boolean isFriend() {
		return isFriend;
	}




	public String getInitiative() {
		return initiative;
	}

	public void setInitiative(String initiative) {
		this.initiative = initiative;
	}

	public int getType() {
		return type;
	}


	public void setType(int type) {
		this.type = type;
	}


	public String getUser_id() {
		return user_id;
	}


	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}


	public String getGroup_id() {
		return group_id;
	}


	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getMobile() {
		return mobile;
	}


	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public boolean getFriend() {
		return isFriend;
	}

	/**
	 * Writes the same field as setIsFriend.
	 */
	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

    public boolean getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    /**
     * Plain int with no range check; 0 until set through the full constructor or setIsBlack.
     */
    public int getIsBlack() {
        return isBlack;
    }

    public void setIsBlack(int isBlack) {
        this.isBlack = isBlack;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

	public String getVerification() { return verification; }

	public void setVerification(String verification) { this.verification = verification; }

	/**
	 * Returns 0 unless the full constructor or setAddType stored a value, because no other
	 * constructor takes it.
	 */
	public int getAddType() { return addType; }

	public void setAddType(int addType) { this.addType = addType; }

	public String getBirthday() { return birthday; }

	public void setBirthday(String birthday) { this.birthday = birthday; }

	public String getRegion() { return region; }

	public void setRegion(String region) { this.region = region; }

}
