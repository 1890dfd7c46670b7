/*
 * Turns server JSON into objects with Gson: a result envelope, a single bean, or a list of beans.
 * None of the methods throw on bad input; each returns a null or empty value instead.
 */
package com.rallevik.idog.inter;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rallevik.idog.bean.ResultBean;

import java.util.ArrayList;

//解析服务器返回的json
public class ParasJson {

	/**
	 * {"code":..,"msg":..,"data":..}; data keeps the JSON text of that member.
	 */
	public static ResultBean getResult(String json) {
		// Null input returns null, while text that fails to parse returns an empty ResultBean, so
		// callers must handle both.
		if (json == null)
			return null;
		ResultBean bean = new ResultBean();
		try {
			JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
			if (obj.has("code") && !obj.get("code").isJsonNull())
				bean.code = obj.get("code").getAsInt();
			if (obj.has("msg") && !obj.get("msg").isJsonNull())
				bean.msg = obj.get("msg").getAsString();
			JsonElement data = obj.get("data");
			if (data != null && !data.isJsonNull())
				bean.data = data.isJsonPrimitive() ? data.getAsString() : data.toString();
		} catch (Exception e) {
			return new ResultBean();
		}
		return bean;
	}

	/**
	 * Returns null for null input or when Gson cannot map the text to the class.
	 */
	public static <T> T getObjectByJson(String json, Class<T> cls) {
		if (json == null)
			return null;
		try {
			return new Gson().fromJson(json, cls);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Expects a JSON array and maps each element to cls. Any failure, including a non-array, gives
	 * an empty list, so the result is never null.
	 */
	public static <T> ArrayList<T> getListByJson(String json, Class<T> cls) {
		ArrayList<T> list = new ArrayList<T>();
		try {
			Gson gson = new Gson();
			JsonArray array = JsonParser.parseString(json).getAsJsonArray();
			for (JsonElement e : array)
				list.add(gson.fromJson(e, cls));
		} catch (Exception e) {
			return new ArrayList<T>();
		}
		return list;
	}
}
