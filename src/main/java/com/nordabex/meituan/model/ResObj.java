package com.nordabex.meituan.model;

/**
 * The server's reply envelope. data holds the payload's JSON text.
 */
public class ResObj {
	private int code;
	private String msg;
	private String data;

	public ResObj() {
		super();
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
