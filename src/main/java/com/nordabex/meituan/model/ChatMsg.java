/*
 * Holds one chat message: its group, text content, type, media details such as image, seconds,
 * file name and size, sender and receiver, send and read state, local path, and both a local and a
 * remote message id. Four constructors fill different subsets of the fields, and the rest keep
 * Java defaults except is_read, which starts at 1. Every field has a getter and setter, and
 * Serializable lets whole instances be written and read back by Java serialization.
 */
package com.nordabex.meituan.model;

import java.io.Serializable;

public class ChatMsg implements Serializable {
    /**
     * Fixed so serialized messages stay readable after the class changes; altering the value makes
     * previously written instances fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 762508508425139227L;
	private String group_id;
	private String content;
	private int type;//消息类型
	private String s_image;
	private int second;
	/**
	 * Boxed Long, so it can be null; unboxing it to long in calling code would then throw
	 * NullPointerException.
	 */
	private Long message_id;
    private String send_user_id;
	/**
	 * Has no access modifier, so other classes in this package can read and write it directly
	 * without going through setTime.
	 */
	String time;
	private int sendStatus;
	private String pathLocal;
	private String file_name;
    private String file_size;
	private Long remote_msg_id;
    /**
     * Starts at 1 rather than 0, and the no-argument, ten-argument and thirteen-argument
     * constructors leave it there; only the fourteen- and eighteen-argument constructors or
     * setIs_read change it.
     */
    private int is_read=1;
    private String receiver;
    private int receiverId;
    private String sender;
    private int redPackageStatus; //是否领取   0未领取   1已领取


	public ChatMsg() {
		super();
		
	}
	
	/**
	 * Leaves file_name, file_size, remote_msg_id, receiver, receiverId, sender and
	 * redPackageStatus at their defaults of null or 0.
	 */
	public ChatMsg(String group_id, String content, int type, String s_image,
                   int second,Long message_id,String send_user_id,String time,int sendStatus,String pathLocal) {
		super();
		this.group_id = group_id;
		this.content = content;
		this.type = type;
		this.s_image = s_image;
		this.second = second;
		this.message_id = message_id;
		this.send_user_id = send_user_id;
		this.time = time;
		this.sendStatus = sendStatus;
		this.pathLocal = pathLocal;

	}

	/**
	 * Unlike the ten-argument constructor, time comes after the file name, file size and is_read
	 * arguments here, so callers must follow this order.
	 */
	public ChatMsg(String group_id, String content, int type, String s_image,
                   int second,Long message_id,String send_user_id,String file_name,String file_size,int is_read,String time,int sendStatus,String pathLocal,Long remote_msg_id) {
		super();
		this.group_id = group_id;
		this.content = content;
		this.type = type;
		this.s_image = s_image;
		this.second = second;
		this.message_id = message_id;
		this.send_user_id = send_user_id;
        this.file_name = file_name;
        this.file_size = file_size;
        this.is_read = is_read;
		this.time = time;
		this.sendStatus = sendStatus;
		this.pathLocal = pathLocal;
		this.remote_msg_id = remote_msg_id;
	}
	
	
	/**
	 * Sets every field; receiver, receiverId and sender sit between is_read and time in the
	 * argument list.
	 */
	public ChatMsg(String group_id, String content, int type, String s_image,
                   int second, Long message_id, String send_user_id,String file_name,String file_size,int is_read, String receiver,int receiverId,String sender ,String time, int sendStatus, String pathLocal, Long remote_msg_id, int redPackageStatus) {
        super();
        this.group_id = group_id;
        this.content = content;
        this.type = type;
        this.s_image = s_image;
        this.second = second;
        this.message_id = message_id;
        this.send_user_id = send_user_id;
        this.file_name = file_name;
        this.file_size = file_size;
        this.is_read = is_read;
        this.receiver = receiver;
        this.receiverId = receiverId;
        this.sender = sender;
        this.time = time;
        this.sendStatus = sendStatus;
        this.pathLocal = pathLocal;
        this.remote_msg_id = remote_msg_id;
        this.redPackageStatus = redPackageStatus;

    }


    /**
     * Same order as the fourteen-argument constructor minus is_read, which therefore keeps its
     * initial value of 1.
     */
    public ChatMsg(String group_id, String content, int type, String s_image,
                   int second,Long message_id,String send_user_id,String file_name,String file_size,String time,int sendStatus,String pathLocal,Long remote_msg_id) {
        super();
        this.group_id = group_id;
        this.content = content;
        this.type = type;
        this.s_image = s_image;
        this.second = second;
        this.message_id = message_id;
        this.send_user_id = send_user_id;
        this.file_name = file_name;
        this.file_size = file_size;
        this.time = time;
        this.sendStatus = sendStatus;
        this.pathLocal = pathLocal;
        this.remote_msg_id = remote_msg_id;

    }

	public String getGroup_id() {
		return group_id;
	}
	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getS_image() {
		return s_image;
	}
	public void setS_image(String s_image) {
		this.s_image = s_image;
	}
	public int getSecond() {
		return second;
	}
	public void setSecond(int second) {
		this.second = second;
	}

	/**
	 * Returns null when no id was supplied.
	 */
	public Long getMessage_id() {
		return message_id;
	}
	public void setMessage_id(Long message_id) {
		this.message_id = message_id;
	}
	public String getSend_user_id() {
		return send_user_id;
	}
	public void setSend_user_id(String send_user_id) {
		this.send_user_id = send_user_id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public String getPathLocal() {
		return pathLocal;
	}

	public void setPathLocal(String pathLocal) {
		this.pathLocal = pathLocal;
	}

	public String getFile_name() {
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public Long getRemote_msg_id() {
		return remote_msg_id;
	}

	public void setRemote_msg_id(Long remote_msg_id) {
		this.remote_msg_id = remote_msg_id;
	}

    public String getFile_size() {
        return file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }

    /**
     * Returns 1 for any message built without an is_read argument and never passed to setIs_read.
     */
    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public int getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    /**
     * Returns 0 unless the eighteen-argument constructor or setRedPackageStatus stored another
     * value.
     */
    public int getRedPackageStatus() {
        return redPackageStatus;
    }

    public void setRedPackageStatus(int redPackageStatus) {
        this.redPackageStatus = redPackageStatus;
    }
}
