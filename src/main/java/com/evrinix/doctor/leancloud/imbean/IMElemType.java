/*
 * toString returns name(), so each constant's string equals its declared identifier.
 */
package com.evrinix.doctor.leancloud.imbean;

/**
 * IM 消息类型
 */
public enum IMElemType {
	invalid, inquery_ok, chat_msg,doctor_inquery_new;

	public String toString(){
		return this.name();
	}
}
