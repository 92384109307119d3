/*
 * Callback that receives a model of type T whenever observed data is updated.
 */
package com.evrinix.frame.net;

public interface NetDataListener<T> {
	/**
	 * 提供数据更新的接口
	 */
	void onUpdate(T model);
}
