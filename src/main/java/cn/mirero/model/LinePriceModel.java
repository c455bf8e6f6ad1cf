/*
 * Sends the line-price search and line-price detail requests as asynchronous POSTs through the
 * inherited aq object and hands every reply to OnMessageResponse. The search callback rebuilds
 * searchResultLineData from the reply's dataList before forwarding, so a listener can read the
 * list as soon as it is notified. The detail callback keeps nothing and forwards the raw reply.
 * Each forwarded URL carries a flag naming the call.
 */
package cn.mirero.model;

import android.app.Activity;
import android.content.Context;

import cn.mirero.utils.ApiInterface;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyProgressDialog;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinePriceModel extends BaseModel {

	/**
	 * Filled only by a search reply whose state is "success"; any other reply leaves the rows of
	 * the previous search in place.
	 */
	public ArrayList<HashMap<String, Object>> searchResultLineData = new ArrayList<HashMap<String, Object>>();
	
	
	private Activity mContext;
	
	public LinePriceModel(Context context) {
		super(context);
		
		// The cast requires an Activity; any other Context type throws ClassCastException here.
		mContext = (Activity) context;
	}
	
	public void getLinePriceSearch(String province, String deptId, String station, final boolean isShow) {
		
		String url = ApiInterface.BASEURL + "order/getLinePriceSearch";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// A failed request (network error, timeout, a reply that is not JSON) comes as null;
				// the listeners then get an empty reply, which is not "success".
				if (jo == null) jo = new JSONObject();

				try {
					String strResult = jo.optString("state", "");

					if (strResult.equals("success")) {
						searchResultLineData.clear();
						JSONArray dataList = jo.optJSONArray("dataList");
						// A success reply without a dataList array yields an empty list instead of
						// an exception.
						if (dataList != null) {
							for (int i = 0; i < dataList.length(); i++) {
								JSONObject subItemObject = dataList
										.getJSONObject(i);

								HashMap<String, Object> hsmLineInfo = new HashMap<String, Object>();
								
								hsmLineInfo.put("CommonCarrier", transferJSONData(subItemObject,"CommonCarrier"));
								hsmLineInfo.put("AreaName", transferJSONData(subItemObject,"AreaName"));
								hsmLineInfo.put("DataTyp", transferJSONData(subItemObject,"DataTyp"));
								hsmLineInfo.put("Line_id", transferJSONData(subItemObject,"Line_id"));
								hsmLineInfo.put("Data_id", transferJSONData(subItemObject,"Data_id"));
								
								searchResultLineData.add(hsmLineInfo);
							}
						}

					}

					// Only the URL handed to OnMessageResponse gets the flag, after the request
					// has finished; the flag is what tells the two callbacks of this class apart.
					url += "?flag=getLinePriceSearch";

					OnMessageResponse(url, jo, status);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		try {

			cb.param("deptId", deptId);
			cb.param("province", province);
			cb.param("station", station);
			
			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);

			// isShow true ties a progress dialog to the request through aq.progress; false sends
			// it with no visible indicator.
			if (isShow) {
				MyProgressDialog mPro = new MyProgressDialog(mContext, "加载中...");
				aq.progress(mPro.mDialog).ajax(cb);
			} else {
				aq.ajax(cb);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Posts the three identifiers of one search row and always shows the progress dialog; the
	 * reply is not parsed here, so the receiver must read the detail from the JSON object it is
	 * given.
	 */
	public void getLinePriceInfo(String dataType, String lineId, String dataId) {

		String url = ApiInterface.BASEURL + "order/getLinePriceInfo";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				if (jo == null) jo = new JSONObject();

				try {
					url += "?flag=getLinePriceInfo";

					OnMessageResponse(url, jo, status);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		try {

			cb.param("dataType", dataType);
			cb.param("lineId", lineId);
			cb.param("dataId", dataId);
			
			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			
			MyProgressDialog mPro = new MyProgressDialog(mContext, "加载中...");
			aq.progress(mPro.mDialog).ajax(cb);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
}
