/*
 * Describes one side-menu entry: a name, the Activity class to open on click, and either a
 * drawable resource id or an icon URL plus a page URL.
 */
package com.evrinix.doctor.ui.home.bean;

public class MenuBean {
	private String menuName;
	private String iconUrl;
	private String htmlUrl;
	private int bitmap_resource;
	/**
	 * Only the URL constructor sets this. The resource constructor leaves iconUrl and htmlUrl
	 * null, and the URL constructor leaves bitmap_resource at 0.
	 */
	private boolean iconType = false;
	private Class targetActivity;

	public MenuBean(String menuName, int bitmap_resource, Class<?> targetActivity) {
		this.bitmap_resource = bitmap_resource; 
		this.targetActivity = targetActivity;
		this.menuName = menuName;
	}
	
	
	public MenuBean(String menuName, String iconUrl,String htmlUrl,Class<?> targetActivity) {
		this.menuName = menuName;
		this.targetActivity = targetActivity;
		this.iconUrl = iconUrl;
		iconType = true;
		this.htmlUrl = htmlUrl;
	}

	public String getMenuName() {
		return menuName;
	}

	public Class getTargetActivity() {
		return targetActivity;
	}
	
	public String getIconUrl(){
		return iconUrl;
	}
	
	public String getHtmlUrl() {
		return htmlUrl;
	}


	public int getBitmap_resource() {
		return bitmap_resource;
	}


	public boolean isIconType() {
		return iconType;
	}
	
}
