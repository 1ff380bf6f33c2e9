/*
 * Holds one chat-list session: its id, name, contact ids string, unread count, last message text,
 * time, avatar, display status and do-not-disturb flag. The two argument constructors differ only
 * in whether they take no_disturb, and every field has a getter and setter.
 */
package com.nordabex.meituan.model;

public class Session {
	/**
	 * Equal to the name of the time field; being public, static and not final, any code can
	 * reassign it.
	 */
	public static String SORT = "time";


	private Long session_id;
	private String name;
	private String contact_ids;
	/**
	 * Explicitly starts at 0; the no-argument constructor relies on that, while the argument
	 * constructors overwrite it.
	 */
	private int num_unread=0;
	private String msg_last;//最后一条信息
	private String time;
	private String avatar;
	private int status=0;//0聊天列表，1聊天列表不显示
	/**
	 * Package-private, and the eight-argument constructor leaves it 0, so sessions built that way
	 * are not marked do-not-disturb until setNo_disturb is called.
	 */
	int no_disturb;  //是否勿扰，1勿扰
	
	public Session(){}

	public Session(Long session_id, String name, String contact_ids,
                   int num_unread, String msg_last, String time, String avatar,
                   int status) {
		super();
		this.session_id = session_id;
		this.name = name;
		this.contact_ids = contact_ids;
		this.num_unread = num_unread;
		this.msg_last = msg_last;
		this.time = time;
		this.avatar = avatar;
		this.status = status;
	}

	public Session(Long session_id, String name, String contact_ids,
                   int num_unread, String msg_last, String time, String avatar,
                   int status, int no_disturb) {
		super();
		this.session_id = session_id;
		this.name = name;
		this.contact_ids = contact_ids;
		this.num_unread = num_unread;
		this.msg_last = msg_last;
		this.time = time;
		this.avatar = avatar;
		this.status = status;
		this.no_disturb = no_disturb;
	}

	public Long getSession_id() {
		return session_id;
	}

	public void setSession_id(Long session_id) {
		this.session_id = session_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContact_ids() {
		return contact_ids;
	}

	public void setContact_ids(String contact_ids) {
		this.contact_ids = contact_ids;
	}

	public int getNum_unread() {
		return num_unread;
	}

	public void setNum_unread(int num_unread) {
		this.num_unread = num_unread;
	}

	public String getMsg_last() {
		return msg_last;
	}

	public void setMsg_last(String msg_last) {
		this.msg_last = msg_last;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Per the field comment, 1 means do not disturb; any other stored value is returned unchanged.
	 */
	public int getNo_disturb() {
		return no_disturb;
	}

	public void setNo_disturb(int no_disturb) {
		this.no_disturb = no_disturb;
	}



    
}
