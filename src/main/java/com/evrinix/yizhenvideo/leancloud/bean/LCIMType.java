/*
 * Lists the kinds of instant messages exchanged around a video consultation, covering room entry,
 * call requests, answers, cancellation, coupon notices and setting changes.
 */
package com.evrinix.yizhenvideo.leancloud.bean;

public enum LCIMType {
    /**
     * 进入房间
     */
    enter_room,
    /**
     * 请求视频之前通知对方
     */
    video,
    /**
     * 发起一个问询，并附加视频房间等信息，通知医生开始视频或接受取消
     */
    ask,
    /**
     * 无效的消息
     */
    Invalid,
    /**
     * 医生挂断或未接通，通知病人取消
     */
    video_cancel,
    /**
     * 开始问询
     */
    inquery,

    /**
     * 问询收到
     */
    video_receiver,


    /**
     * 通知接收端，我已经进入房间
     */
    answer,

    /**
     * 通知有新优惠券
     */
    coupon_new,

    /**
     * 通知设置不允许视频
     */
    inquery_change;

    @Override
    public String toString() {
        // Yields the declared name exactly as spelled, e.g. "video_cancel".
        return this.name();
    }
}
