/*
 * Reads a key as a string, turning a missing key or the text null into an empty string.
 */
package cn.mirero.utils;

import org.json.JSONObject;

/**
 * Json解析显示为空时处理
 */
public class MyJSONObjectUtil {

	public static String transferJSONData(JSONObject jo, String tag) {

		String strTag = jo.optString(tag, "");

		if (strTag.equals("null") || strTag.equals(null))

			strTag = "";

		return strTag;
	}

}
