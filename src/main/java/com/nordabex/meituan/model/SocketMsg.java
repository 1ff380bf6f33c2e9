/*
 * Holds one message frame as a mutable bean. Every field is filled by its setter or by a
 * deserializer, and nothing is derived or checked. message_id and group_id are Long, so they stay
 * null when absent, while send_user_id and receiverId are ints that read 0 when absent. file_size
 * is a String, so size arithmetic needs parsing.
 */
package com.nordabex.meituan.model;

/**
 * One frame pushed over the WebSocket. createtime is in epoch milliseconds.
 */
public class SocketMsg {
	/**
	 * A Long rather than a long, so a frame without an id can be recognized by null.
	 */
	private Long message_id;
	private int type;
	/**
	 * A Long here, while ChatGroup keeps group_id as a String, so matching the two needs a
	 * conversion such as String.valueOf.
	 */
	private Long group_id;
	private String client_id;
	private String content;
	private String s_image;
	private int second;
	/**
	 * An int, unlike the String user ids in ChatGroup, so matching senders across the two classes
	 * needs a conversion.
	 */
	private int send_user_id;
	private String file_name;
	private String file_size;
	/**
	 * Epoch milliseconds, so integer division by 1000 gives seconds; for example, 1500 becomes 1.
	 */
	private long createtime;
	private String sender;
	private String receiver;
	private int receiverId;
	/**
	 * An int flag, 0 until set; any value is accepted.
	 */
	private int is_read;

	public SocketMsg() {
		super();
	}

	public Long getMessage_id() {
		return message_id;
	}

	public void setMessage_id(Long message_id) {
		this.message_id = message_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Long getGroup_id() {
		return group_id;
	}

	public void setGroup_id(Long group_id) {
		this.group_id = group_id;
	}

	public String getClient_id() {
		return client_id;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public int getSend_user_id() {
		return send_user_id;
	}

	public void setSend_user_id(int send_user_id) {
		this.send_user_id = send_user_id;
	}

	public String getFile_name() {
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public String getFile_size() {
		return file_size;
	}

	public void setFile_size(String file_size) {
		this.file_size = file_size;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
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

	public int getIs_read() {
		return is_read;
	}

	public void setIs_read(int is_read) {
		this.is_read = is_read;
	}
}
