/*
 * Each method opens the same private SharedPreferences file named by
 * ApiInterface.PREFERENCES_NAME; writes use commit, so they finish synchronously before the method
 * returns.
 */
package cn.mirero.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 
 * 将一些轻量级配置信息保存在xml文件中的工具类
 */
public class PreferencesUtil {
	
	/**
	 * 保存String型配置信息
	 */
	public static void saveStr(Context context, String name, String str) {
		SharedPreferences spf = context.getSharedPreferences(
				ApiInterface.PREFERENCES_NAME, Activity.MODE_PRIVATE);
		Editor edit = spf.edit();
		edit.putString(name, str);
		edit.commit();
	}
	
	/**
	 * 保存int型配置信息
	 */
	public static void saveInt(Context context, String name, int value) {
		SharedPreferences spf = context.getSharedPreferences(
				ApiInterface.PREFERENCES_NAME, Activity.MODE_PRIVATE);
		Editor edit = spf.edit();
		edit.putInt(name, value);
		edit.commit();
		
	}
	
	/**
	 * 获取配置信息值
	 * @param key
	 */
	public static String getStr(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(
				ApiInterface.PREFERENCES_NAME, Activity.MODE_PRIVATE);
		// Returns null when the key is absent.
		return sp.getString(key, null);
	}
	
	/**
	 * 获取int型配置信息值
	 * @param key
	 */
	public static int getInt(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(
				ApiInterface.PREFERENCES_NAME, Activity.MODE_PRIVATE);
		// Returns -1 when the key is absent, so a stored -1 cannot be told apart from a missing
		// value.
		return sp.getInt(key, -1);
	}

	/**
	 * 删除配置信息
	 * @param key
	 */
	public static void deleteStr(Context context, String key) {
		SharedPreferences spf = context.getSharedPreferences(
				ApiInterface.PREFERENCES_NAME, Activity.MODE_PRIVATE);
		Editor edit = spf.edit();
		// remove drops the key whatever type was stored, so this also clears values written by
		// saveInt.
		edit.remove(key);
		edit.commit();
	}
	

}
