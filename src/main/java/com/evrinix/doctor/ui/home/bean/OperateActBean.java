/*
 * Holds the operations-activity response: data wraps a list of items, each a label, an icon path
 * and a page address, bound by field name.
 */
package com.evrinix.doctor.ui.home.bean;

import com.evrinix.doctor.bean.CommonBean;

import java.util.List;

/**
 * 运营活动(operateActivityUrl)返回数据，显示在侧边菜单中。
 * JSON 键就是字段名：{ret, msg, data:{activity_list:[{item_name, icon_url, h5_url}]}}。
 */
public class OperateActBean extends CommonBean {

	/**
	 * Null when there is no data object.
	 */
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data {

		/**
		 * Declared as List rather than ArrayList; null if the key is absent.
		 */
		private List<ActivityList> activity_list;

		public List<ActivityList> getActivity_list() {
			return activity_list;
		}

		public void setActivity_list(List<ActivityList> activity_list) {
			this.activity_list = activity_list;
		}
	}

	/**
	 * icon_url 是图片路径，前面会拼上 imgHostUrl；h5_url 是活动页地址。
	 */
	public static class ActivityList {

		private String item_name;
		private String icon_url;
		/**
		 * A full page address, unlike icon_url, so it is used without a prefix.
		 */
		private String h5_url;

		public String getItem_name() {
			return item_name;
		}

		public void setItem_name(String item_name) {
			this.item_name = item_name;
		}

		public String getIcon_url() {
			return icon_url;
		}

		public void setIcon_url(String icon_url) {
			this.icon_url = icon_url;
		}

		public String getH5_url() {
			return h5_url;
		}

		public void setH5_url(String h5_url) {
			this.h5_url = h5_url;
		}
	}
}
