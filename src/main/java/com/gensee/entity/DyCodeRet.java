package com.gensee.entity;

/**
 * Answer of a dynamic code request: the server code (or connection error code) and message.
 */
public class DyCodeRet {
	private int code;
	private String msg;

	public DyCodeRet(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	@Override
	public String toString() {
		return "DyCodeRet [code=" + code + ", msg=" + msg + "]";
	}
}
