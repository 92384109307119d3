/*
 * Looks up a method name by key in an XML asset. The first lookup parses the asset with a pull
 * parser into key/name pairs cached in methodList, and later lookups scan that list in order. If
 * the asset named in the constructor cannot be opened, the list stays null and lookups return
 * null.
 */
package com.evrinix.doctor.ui.account.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;

import com.evrinix.doctor.ui.account.model.MethodModel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ParseXml {

	private AssetManager assetManager = null;
	private Context context;
	InputStream in = null;
	public List<MethodModel> methodList;
	private String fileName;

	public ParseXml(Context context, String file) {
		this.context = context;
		this.fileName = file;
	}

	/**
	 * 获取本地xml,并查询返回方法
	 * 
	 * @param key
	 *            查询字段
	 * @return 查询到的方法
	 */
	public String getReflectMethod(String key) {
		// An empty cache also triggers a reparse, so an asset with no method entries is read again
		// on every call.
		if (methodList == null || methodList.size() == 0) {
			methodList = getMethodListFromXml();
		}
		String methodName = null;
		if (methodList == null) {
			return methodName;
		}
		int len = methodList.size();
		for (int i = 0; i < len; i++) {
			// key must not be null. The first matching entry wins, so later entries with the same
			// key are never returned.
			if (key.equals(methodList.get(i).key)) {
				methodName = methodList.get(i).method;
				break;
			}
		}
		return methodName;
	}

	/**
	 * 解析xml,获取内容,放入list
	 */
	public List<MethodModel> getMethodListFromXml() {
		// This local shadows the field. The list is only created at START_DOCUMENT, so a failure
		// that happens before then yields null.
		List<MethodModel> methodList = null;
		MethodModel method = null;

		try {
			assetManager = context.getResources().getAssets();
			in = assetManager.open(fileName);

			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(in, "utf-8");
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					methodList = new ArrayList<MethodModel>();
					break;
				case XmlPullParser.START_TAG:
					if ("method".equals(pullParser.getName())) {
						method = new MethodModel();
					} else if ("key".equals(pullParser.getName())) {
						// Steps to the text inside the element. key and name tags must sit inside
						// a method element, since method is null anywhere else.
						pullParser.next();
						method.key = pullParser.getText();
					} else if ("name".equals(pullParser.getName())) {
						pullParser.next();
						method.method = pullParser.getText();
					}
					break;
				case XmlPullParser.END_TAG:
					if ("method".equals(pullParser.getName())) {
						// A pair is added only when its method element closes, so an element cut
						// off by a parse error is dropped.
						methodList.add(method);
						method = null;
					}
					break;
				default:
					break;
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// in is a field, and it is closed whether or not parsing succeeded.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return methodList;
	}

}
