/*
 * Turns a JSON object string into a HashMap of its top-level entries. Nested objects and arrays
 * stay as JSONObject/JSONArray values, JSON nulls arrive as JSONObject.NULL, and text that is not
 * an object throws JSONException.
 */
package com.example.ec_service.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON 解析工具类
 */
public class JsonUtil {

	/** 将 JSON 对象的第一层键值放到 Map 中 */
	public static Map<String, Object> getMap(String jsonStr) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonStr);
		Map<String, Object> resMap = new HashMap<String, Object>();
		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			resMap.put(key, jsonObject.get(key));
		}
		return resMap;
	}
}
