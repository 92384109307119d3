package com.evrinix.doctor.bean;

/**
 * Answer that carries only ret and msg.
 */
public class CommonBean {

	private int ret;
	private String msg;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
