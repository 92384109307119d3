/*
 * Holds a chat history response made of a ret code, a msg and a Data block with the message list.
 * Data keeps max_id in step with that list: setChat_list and getMaxId copy the last message's id,
 * while getMax_id scans back from the end for the last id not equal to "0" and stores it.
 */
package com.evrinix.doctor.ui.chat.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用来整合 历史 聊天消息
 * 
 */
public class HistoryMsgBean {
	private int ret;
	private String msg;
	private Data data;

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

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data {
		private int count_id;
		private String max_id="0";
		private List<ChatMsg> chat_list = new ArrayList<ChatMsg>();
		/** 未发送消息的索引值 */
		public HashMap<Long, Integer> unSendIndexMap = new HashMap<Long, Integer>();

		public String getMax_id() {
			// Example: for ids "5","7","0" the loop reads "0" at i=3, then "7" at i=2 and stops,
			// giving "7"; if every id is "0", max_id ends as "0"; a null or empty list returns the
			// stored value.
			if (chat_list != null && chat_list.size() > 0) {
				// 从后往前找第一个非0的消息ID
				for (int i = chat_list.size(); i > 0; i--) {
					max_id = chat_list.get(i - 1).getChat_id();
					if (!"0".equals(max_id)) {
						break;
					}
				}
			}
			return max_id;
		}

		public void setMax_id(String max_id) {
			this.max_id = max_id;
		}

		public int getCount_id() {
			return count_id;
		}

		public void setCount_id(int count_id) {
			this.count_id = count_id;
		}

		public List<ChatMsg> getChat_list() {
			return chat_list;
		}

		public void setChat_list(List<ChatMsg> chat_list) {
			this.chat_list = chat_list;
			if (this.chat_list != null && this.chat_list.size() > 0) {
				max_id = this.chat_list.get(chat_list.size() - 1).getChat_id();
			}
		}

		public void getMaxId() {
			if (chat_list != null && chat_list.size() > 0) {
				// 直接获取数组的最后一个值
				max_id = chat_list.get(chat_list.size() - 1).getChat_id();

			}

		}
	}
}
