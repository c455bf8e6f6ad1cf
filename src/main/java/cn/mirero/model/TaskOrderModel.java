/*
 * Sends order actions for a department to the order/ endpoints as POST requests and passes each
 * reply to OnMessageResponse. Each reply's URL gets a ?flag= suffix naming the method, so one
 * listener can route every reply. Only orderSearch and getCancleOrderReason parse the reply, into
 * searchResultOrderData and reasonData. The other actions forward the raw JSON for listeners to
 * check. Calls are asynchronous, so the public fields are ready only when the listener for their
 * flag runs.
 */
package cn.mirero.model;

import android.app.Activity;
import android.content.Context;

import cn.mirero.utils.ApiInterface;
import cn.mirero.utils.System_Out;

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

public class TaskOrderModel extends BaseModel {
	/**
	 * One map per dataList item of the last orderSearch reply, each holding the same 14 keys
	 * copied with transferJSONData.
	 */
	public ArrayList<HashMap<String, Object>> searchResultOrderData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Names of cancel reasons in dataList order; null until a getCancleOrderReason reply succeeds
	 * with a dataList array.
	 */
	public String[] reasonData;
	private Activity mContext;

	public TaskOrderModel(Context context) {
		super(context);
		// Throws ClassCastException unless the context is an Activity; the context is passed to
		// every MyProgressDialog.
		mContext = (Activity) context;
	}

	/*
	 * 订单搜索
	 */
	public void orderSearch(String deptId, String type, boolean dialog) {
		String url = ApiInterface.BASEURL + "order/orderSearch";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// A failed request (network error, timeout, a reply that is not JSON) comes as null;
				// the listeners then get an empty reply, which is not "success".
				if (jo == null) jo = new JSONObject();
				try {

					JSONArray jsonArray = null;
					// Cleared before the state check, so a failed or empty reply leaves no stale
					// orders from an earlier search.
					searchResultOrderData.clear();
					if (jo.optString("state", "").equals("success")) {

						jsonArray = jo.optJSONArray("dataList");

						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								// A non-object item throws here. The list keeps the maps added so
								// far, and listeners are not notified.
								JSONObject itemObject = jsonArray
										.getJSONObject(i);
								HashMap<String, Object> map = new HashMap<String, Object>();

								// Map keys match the JSON field names, so readers use the same
								// names, e.g. map.get("OrderNo").
								map.put("Money", transferJSONData(itemObject,
										"Money"));
								map.put("orderstate", transferJSONData(
										itemObject, "orderstate"));
								map.put("Volume", transferJSONData(itemObject,
										"Volume"));
								map.put("Number", transferJSONData(itemObject,
										"Number"));
								map.put("Contact", transferJSONData(itemObject,
										"Contact"));
								map.put("shipper", transferJSONData(itemObject,
										"shipper"));
								map.put("PayWay", transferJSONData(itemObject,
										"PayWay"));
								map.put("Weight", transferJSONData(itemObject,
										"Weight"));
								map.put("OrderNo", transferJSONData(itemObject,
										"OrderNo"));
								map.put("shipperAddress",
										transferJSONData(itemObject,
												"shipperAddress"));
								map.put("Latitude", transferJSONData(
										itemObject, "Latitude"));
								map.put("Longitude", transferJSONData(
										itemObject, "Longitude"));
								map.put("Remark", transferJSONData(itemObject,
										"Remark"));
								map.put("ContactTel", transferJSONData(
										itemObject, "ContactTel"));
								searchResultOrderData.add(map);

							}
						}

					}
					url = url + "?flag=orderSearch";
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		try {
			cb.param("deptId", deptId);
			cb.param("type", type);
			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			// With dialog true, AQuery shows the dialog while the request runs and dismisses it
			// when the request ends. With false, the request runs without any visible progress.
			if (dialog) {
				MyProgressDialog mPro = new MyProgressDialog(mContext, "加载中...");
				aq.progress(mPro.mDialog).ajax(cb);
			}
			else{
				aq.ajax(cb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void orderAcceptance(String deptId, String orderId, String user) {
		String url = ApiInterface.BASEURL + "order/orderAcceptance";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// No parsing here: listeners receive the raw reply and must read its state
				// themselves, and a failed request gives them an empty object.
				if (jo == null) jo = new JSONObject();
				try {
					// The catch is needed because OnMessageResponse declares JSONException; if it
					// throws, the error is only printed.
					url = url + "?flag=orderAcceptance";
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		try {
			cb.param("deptId", deptId);
			cb.param("orderId", orderId);
			cb.param("userName", user);
			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			// A progress dialog is always shown for this action, unlike orderSearch, where the
			// caller chooses.
			MyProgressDialog mPro = new MyProgressDialog(mContext, "加载中...");
			aq.progress(mPro.mDialog).ajax(cb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendOrderError(String deptId, String orderId, String user) {
		String url = ApiInterface.BASEURL + "order/sendOrderError";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				if (jo == null) jo = new JSONObject();
				try {
					// Same forward-only pattern as orderAcceptance; only the endpoint and the flag
					// differ.
					url = url + "?flag=sendOrderError";
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		try {
			cb.param("deptId", deptId);
			cb.param("orderId", orderId);
			cb.param("userName", user);
			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			MyProgressDialog mPro = new MyProgressDialog(mContext, "加载中...");
			aq.progress(mPro.mDialog).ajax(cb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancleOrder(String deptId, String orderId, String user,
			String reason) {
		String url = ApiInterface.BASEURL + "order/cancleOrder";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				if (jo == null) jo = new JSONObject();
				try {
					// Listeners see only this flag and the raw reply; a cancel does not touch
					// reasonData.
					url = url + "?flag=cancleOrder";
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		try {
			cb.param("deptId", deptId);
			cb.param("orderId", orderId);
			cb.param("userName", user);
			// The reason is presumably one of the values loaded into reasonData.
			cb.param("cancleReasons", reason);
			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			MyProgressDialog mPro = new MyProgressDialog(mContext, "加载中...");
			aq.progress(mPro.mDialog).ajax(cb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void orderConfirm(String deptId, String orderId, String user) {
		String url = ApiInterface.BASEURL + "order/orderConfirm";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				if (jo == null) jo = new JSONObject();
				try {

					// Forwarded unparsed under the orderConfirm flag, like the other action calls.
					url = url + "?flag=orderConfirm";
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		try {
			cb.param("deptId", deptId);
			cb.param("orderId", orderId);
			cb.param("userName", user);
			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			MyProgressDialog mPro = new MyProgressDialog(mContext, "加载中...");
			aq.progress(mPro.mDialog).ajax(cb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void orderFinsh(String deptId, String orderId, String user,
			String waybillId, String imageAddrs) {
		String url = ApiInterface.BASEURL + "order/orderFinsh";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				if (jo == null) jo = new JSONObject();
				try {
					url = url + "?flag=orderFinsh";
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		try {
			cb.param("deptId", deptId);
			cb.param("orderId", orderId);
			cb.param("userName", user);
			// waybillId and imageAddrs are posted as given, with no check in this method.
			cb.param("waybillId", waybillId);
			cb.param("imageAddrs", imageAddrs);
			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			MyProgressDialog mPro = new MyProgressDialog(mContext, "加载中...");
			aq.progress(mPro.mDialog).ajax(cb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getCancleOrderReason(String deptId, String user, boolean progress) {
		String url = ApiInterface.BASEURL + "order/getCancleOrderReason";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				if (jo == null) jo = new JSONObject();
				try {

					JSONArray jsonArray = null;
					// Logs the full reply, failures included, before any parsing.
					System_Out.systemOut(jo.toString());
					if (jo.optString("state", "").equals("success")) {

						jsonArray = jo.optJSONArray("dataList");

						// Without a dataList array, reasonData keeps the previous reply's names.
						if (jsonArray != null) {
							// A new array sized to dataList replaces the old one; for example,
							// three items give reasonData a length of 3. If the second item is not
							// an object, getJSONObject throws, reasonData[1] and reasonData[2]
							// stay null, and no listener is called.
							reasonData = new String[jsonArray.length()];
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject itemObject = jsonArray
										.getJSONObject(i);
								reasonData[i] = transferJSONData(itemObject,
										"cc_name");

							}
						}

					}
					url = url + "?flag=getCancleOrderReason";
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		try {
			cb.param("deptId", deptId);
			cb.param("userName", user);
			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			// progress chooses between a request with a progress dialog and a silent one, as in
			// orderSearch.
			if (progress) {
				MyProgressDialog mPro = new MyProgressDialog(mContext, "加载中...");
				aq.progress(mPro.mDialog).ajax(cb);
			} else {
				aq.ajax(cb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
