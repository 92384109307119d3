/*
 * Plain model of the update data parsed from JSON. The outer object holds data, data holds app,
 * and app carries the title, the text, the download address and the update type. Any level is null
 * when its key is missing.
 */
package com.evrinix.doctor.bean;

/**
 * Update data of a ret 2222 answer: data.app{title, txt, url, type}.
 * type 1 = optional update, 2 = forced update.
 */
public class CheckUpdateBean {

	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data {

		private App app;

		public App getApp() {
			return app;
		}

		public void setApp(App app) {
			this.app = app;
		}
	}

	public static class App {

		private String title;
		private String txt;
		/** apk download address */
		private String url;
		/**
		 * Kept as an int, so a missing type key leaves 0, which is neither 1 nor 2.
		 */
		private int type;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTxt() {
			return txt;
		}

		public void setTxt(String txt) {
			this.txt = txt;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
	}
}
