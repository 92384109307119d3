/*
 * Holds string keys and integer codes for the video-call screens; ERROR_NULL_POINTER is ERROR_BASE
 * + 1, which is -99999998.
 */
package com.evrinix.doctor.tencentvideo;

/**
 * 视频通话相关常量
 */
public class EvriNixAVConstants {
    public static final String AV_CALL = "av_call";
    public static final String AV_RECEIVER = "av_receiver";
    public static final int AUTO_EXIT_ROOM = 101;
    public static final int ERROR_BASE = -99999999;
    public static final int ERROR_NULL_POINTER = ERROR_BASE + 1;
    public static final String PAGE_FROM = "page_from";
}
