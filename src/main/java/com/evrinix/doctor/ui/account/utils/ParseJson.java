/*
 * Stateless JSON helpers: two read one top-level field with org.json, two convert objects with
 * fastjson, and one builds an object string from a map. Each one catches its own exceptions and
 * prints the stack trace instead of throwing.
 */
package com.evrinix.doctor.ui.account.utils;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ParseJson {
	/**获取解析的callId*/
	public String getCallIdFromJson(String callBack){
		String callId = null;
		if(callBack != null && !callBack.equals("")){
			try {
				JSONObject jsonMessage = new JSONObject(callBack);
				if(jsonMessage!=null && jsonMessage.has("callId")){
					// The value is turned into text with toString and trimmed, so a number or
					// nested object comes back as its text form.
					callId = jsonMessage.get("callId").toString().trim();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return callId;
	}
	/**
	 * Works like getCallIdFromJson for any key. It returns null for null or empty input,
	 * unparseable text or a missing key.
	 */
	public String getStrFromJson(String callBack, String key){
		String value = null;
		if(callBack != null && !callBack.equals("")){
			try {
				JSONObject jsonMessage = new JSONObject(callBack);
				if(jsonMessage!=null && jsonMessage.has(key)){
					value = jsonMessage.get(key).toString().trim();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return value;
	}
	public String getJsonStringFromObject(Object t){
		String jsonString = null;
		if(t != null){
			try{
				jsonString = JSON.toJSONString(t);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return jsonString;
	}
	/**
	 * Returns null when parsing fails. Callers must cast the returned Object to the requested
	 * class.
	 */
	public Object getObjectFromJson(String jsonString,Class<?> t){
		Object o = null;
		try {
			o = JSON.parseObject(jsonString, t);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}
public String getJsonStringFromHashMap(HashMap<String, Object> hashMap){
		
		String jsonString = "{";
		try {
			for(Map.Entry<String, Object> item : hashMap.entrySet()){
				jsonString += JSON.toJSONString(item.getKey()) + ":";
				// Every value is written as a quoted, escaped string, so the integer 1 becomes "1".
				jsonString += JSON.toJSONString(String.valueOf(item.getValue())) + ",";
			}
			// Cuts off the trailing comma, so the map {a=1} gives {"a":"1"}. With an empty or null
			// map there is no comma to cut, the exception is caught, and the unfinished "{" is
			// returned.
			jsonString = jsonString.substring(0, jsonString.lastIndexOf(","));
			jsonString += "}";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonString;
	}
}
