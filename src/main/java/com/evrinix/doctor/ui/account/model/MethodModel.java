/*
 * Plain holder pairing a lookup key with a method name.
 */
package com.evrinix.doctor.ui.account.model;

public class MethodModel {

	/** code */
	public String key;
	/** 方法 */
	public String method;
}
