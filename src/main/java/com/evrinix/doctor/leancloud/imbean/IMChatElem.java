/*
 * Chat message payload: IMChatElem adds a bizdata object to the cmd inherited from IMElem, and
 * BizData can nest a GroupInfo for group chats; all fields are public and are read and written
 * directly.
 */
package com.evrinix.doctor.leancloud.imbean;

/**
 * 聊天消息
 */
public class IMChatElem extends IMElem {
	/**
	 * Created together with the object, so bizdata is non-null on a freshly constructed instance.
	 */
	public BizData bizdata = new BizData();

	public static class BizData {
		/**
		 客服的id
		 */
		public String uid;
		/**
		 * 消息的具体内容
		 */
		public String msg;
		public String ext;
        /**
		 * 角色的称呼：
		 * 9号医生、自己、七号护士、某某患者等
		 */
        public String nickName;
		/**
		 * 扩展信息，json's string
		 */
		public String extInfo;
		/**
		 * 前端样式
		 */
		public String style;
		/**
		 * 头像url
		 */
		public String face;
		public String userType;
		/**
		 *  群聊信息
		 */
		public GroupInfo groupInfo;
		/**
		 *  gotoType：客户端跳转类型
		 */
		public String gotoType;
		/**
		 *  gotoType:不同类型的跳转携带不同的参数
		 */
		public String gotoInfo;
	}

	public static class GroupInfo {
		/**
		 *  ext：群聊biz
		 */
		public String ext;
		/**
		 *  type：版本
		 */
		public String type;
		/**
		 *  头像
		 */
		public String face;
		/**
		 *  名称
		 */
		public String name;
	}
}
