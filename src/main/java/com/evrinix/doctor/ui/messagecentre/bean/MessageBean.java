package com.evrinix.doctor.ui.messagecentre.bean;

/**
 * 【聊天消息】实体类
 */
public class MessageBean {
	/**
	 * All fields, including the state codes below, are held as strings, so compare codes as text
	 * such as "0" or "1", not as numbers.
	 */
	public String mMsgFace;
	public String mMsg;
	public String mNickName;
	public String mUserId;
	public String mServerId;
	public String mLocalId;
	/**
	 * 显示 群组  消息，还是 个人聊天消息  0 单独聊天 1群组通知出入 ，代码判断不相同对应不同的操作方式（目前方式1 可以判断）
	 */
	public String mGroupType;
	public String mGroupId;
	/**
	 * 消息类型  0 右侧发出  1 左侧收到
	 */
	public String mMsgStyle;
	/**
	 * 阅读状态 0 未阅读  1 阅读
	 */
	public String mMsgReadState;
	/**
	 * 点击状态  0 未点击 1 点击
	 */
	public String mMsgClickState;
	/**
	 * 发送状态 0自己未发送 1  自己发送中  2 服务器已经接收
	 */
	public String mMsgSendState;
	/**
	 * 可以点击跳转所对应的类型：@0单聊，1群聊
	 */
	public String mGotoType;
	/**
	 * 需要跳转所附加的用户 ID
	 */
	public String mGotoInfo;
	/**
	 * 消息时间 方便显示 10:00 目前该消息内容未显示
	 */
	public String mMsgTimeLine;
}
