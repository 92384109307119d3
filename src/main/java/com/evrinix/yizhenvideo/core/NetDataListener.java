package com.evrinix.yizhenvideo.core;

/**
 * The video module's name for com.evrinix.frame.net.NetDataListener: onUpdate(T) with the result,
 * or null on failure.
 */
public interface NetDataListener<T> extends com.evrinix.frame.net.NetDataListener<T> {
}
