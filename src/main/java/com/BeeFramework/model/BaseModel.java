/*
 * Base for network models: holds an AQuery for requests and passes each response to every
 * registered listener. The JSON and time helpers delegate to shared utilities.
 */
package com.BeeFramework.model;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.solrolix.ljstudio.library.ConvertUtil;

import cn.mirero.utils.MyJSONObjectUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据模型基类：发请求，并把返回结果转给每个监听者
 */
public class BaseModel implements BusinessResponse {

	protected AQuery aq;

	private ArrayList<BusinessResponse> businessResponseArrayList = new ArrayList<BusinessResponse>();

	public BaseModel(Context context) {
		aq = new AQuery(context);
	}

	public void addResponseListener(BusinessResponse listener) {
		// A listener added twice is kept once, so it hears each response only once.
		if (!businessResponseArrayList.contains(listener)) {
			businessResponseArrayList.add(listener);
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Listeners are called in the order they were added; a JSONException from one stops the
		// rest.
		for (BusinessResponse listener : businessResponseArrayList) {
			listener.OnMessageResponse(url, jo, status);
		}
	}

	public String transferJSONData(JSONObject jo, String tag) {
		return MyJSONObjectUtil.transferJSONData(jo, tag);
	}

	public String formatTime(String time) {
		return ConvertUtil.stringToDate(time);
	}
}
