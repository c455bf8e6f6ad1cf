/*
 * Callback that receives the URL, parsed JSON body and AjaxStatus of each finished request.
 */
package com.BeeFramework.model;

import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口返回监听：url 末尾带 ?flag=方法名 用来区分请求
 */
public interface BusinessResponse {

	void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException;
}
