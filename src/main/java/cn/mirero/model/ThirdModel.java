/*
 * Client for the courier-task endpoints under ApiInterface.BASEURL: each public method posts form
 * parameters, optionally behind a progress dialog, and its callback parses the JSON reply. On a
 * reply whose state is "success", the two list calls rebuild the public task lists (newest Uptime
 * first, via SortByDate) and the two reason calls replace the reason arrays, while the remaining
 * calls at most log. Each callback then appends a "?flag=<method>" suffix to the URL and hands the
 * reply to OnMessageResponse, unless a JSONException stops it first. Listeners tell requests apart
 * by that flag and should read the public fields only after it, since a later request of the same
 * kind overwrites them.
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
import com.solrolix.ljstudio.library.ConvertUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdModel extends BaseModel {

	// 第三方账户
	// 所有在途订单
	public ArrayList<HashMap<String, Object>> listAllThirdTask = new ArrayList<HashMap<String, Object>>();
	// 所有已完成订单
	public ArrayList<HashMap<String, Object>> listAllThirdDoneTask = new ArrayList<HashMap<String, Object>>();
	// 撤销任务类型
	public String[] cancelTaskType;
	// 拒绝签收类型
	public String[] refuseSignType;
	
	/**
	 * Passed to MyProgressDialog whenever a call asks for a dialog.
	 */
	private Activity mContext;
	
	public ThirdModel(Context context) {
		super(context);
		// The cast means the constructor throws ClassCastException for any Context that is not an
		// Activity.
		mContext = (Activity) context;
	}

	// 拿回所有待完成订单
	public void getAllThirdListTask(String deptId, String userName, boolean isShow) {
		
		String url = ApiInterface.BASEURL + "task/taskSearch";
		
		// Runs when the reply arrives; its url parameter shadows the outer one and is the value
		// that gets the flag appended.
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				// A failed request (network error, timeout, a reply that is not JSON) comes as null;
				// the listeners then get an empty reply, which is not "success".
				if (object == null) object = new JSONObject();
				try {
					// optString with a default of "" makes a reply without "state" count as a
					// failure too; on failure the previous listAllThirdTask is kept unchanged.
					if (object.optString("state", "").equals("success")) {
						// The list is replaced wholesale only after success; if getJSONObject
						// throws mid-loop, the list stays cleared, partly filled and unsorted, and
						// the catch skips OnMessageResponse, so no listener hears of it.
						listAllThirdTask.clear();
						System_Out.systemOut("getAllThirdListTask-->"
								+ object.toString());
						JSONArray dataList = object.optJSONArray("dataList");
						if (dataList != null) {
							for (int i = 0; i < dataList.length(); i++) {
								JSONObject subItemObject = dataList
										.getJSONObject(i);
								// Each task becomes a map keyed by the reply's own field names
								// with their case kept (Uptime, Fixtime, Weight, Volume), holding
								// the values transferJSONData returns.
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("waybillid",
										transferJSONData(subItemObject,
												"waybillid"));
								map.put("pickupaddr",
										transferJSONData(subItemObject,
												"pickupaddr"));
								map.put("pickuptel",
										transferJSONData(subItemObject,
												"pickuptel"));
								map.put("Uptime",
										transferJSONData(subItemObject,
												"Uptime"));
								map.put("Fixtime",
										transferJSONData(subItemObject,
												"Fixtime"));
								map.put("fixcost",
										transferJSONData(subItemObject,
												"fixcost"));
								map.put("taskstate",
										transferJSONData(subItemObject,
												"taskstate"));
								map.put("receiver",
										transferJSONData(subItemObject,
												"receiver"));
								map.put("receivetel",
										transferJSONData(subItemObject,
												"receivetel"));
								map.put("receaddr",
										transferJSONData(subItemObject,
												"receaddr"));
								map.put("goodname",
										transferJSONData(subItemObject,
												"goodname"));
								map.put("pack",
										transferJSONData(subItemObject,
												"pack"));
								map.put("pkgcount",
										transferJSONData(subItemObject,
												"pkgcount"));
								map.put("Weight",
										transferJSONData(subItemObject,
												"Weight"));
								map.put("Volume",
										transferJSONData(subItemObject,
												"Volume"));
								listAllThirdTask.add(map);
							}
							// 排序
							Collections.sort(listAllThirdTask, new SortByDate());
						}
					}
					// The flag is added on failure as well, so listeners always receive this
					// method's name and must check the reply's state themselves.
					url = url + "?flag=getAllThirdListTask";
					OnMessageResponse(url, object, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		try {
			cb.param("deptId", deptId);
			cb.param("userName", userName);
			// POST with the parameters set above; AQuery delivers the reply to cb as a JSONObject.
			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			// With isShow, AQuery's progress() shows the dialog while the request runs and
			// dismisses it when it ends; without it the request runs silently.
			if(isShow){
				MyProgressDialog mPro = new MyProgressDialog(mContext,"加载中...");
				aq.progress(mPro.mDialog).ajax(cb);
			}else{
				aq.ajax(cb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 拿回已完成订单
	public void getAllThirdListDoneTask(String deptId, String userName, int currentPage, boolean isShow) {
		
		String url = ApiInterface.BASEURL + "task/uptaskSearch";
		
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				if (object == null) object = new JSONObject();
				try {
					if (object.optString("state", "").equals("success")) {
						// Page 1 starts a fresh list and later pages append to it, so pages must
						// be requested in order from 1. Example: page 1 returning 10 rows and then
						// page 2 returning 4 leaves 14 rows.
						if(1 == currentPage){
							listAllThirdDoneTask.clear();
						}
						System_Out.systemOut("getAllThirdListDoneTask-->"
								+ object.toString());
						JSONArray dataList = object.optJSONArray("dataList");
						if (dataList != null) {
							for (int i = 0; i < dataList.length(); i++) {
								JSONObject subItemObject = dataList
										.getJSONObject(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("waybillid",
										transferJSONData(subItemObject,
												"waybillid"));							
								// "fixtime" arrives as a nested object encoded as text. Its "time"
								// field is passed to ms2string, which formats it into "Uptime" for
								// display and sorting. A task without that object or a valid time
								// gets an empty "Uptime".
								String fixtime = transferJSONData(subItemObject,"fixtime");
								JSONObject objectTime = new JSONObject(fixtime.startsWith("{") ? fixtime : "{}");
								String uptime = ConvertUtil.ms2string(transferJSONData(objectTime,"time"));
								map.put("Uptime", uptime == null ? "" : uptime);
								map.put("fixcost",
										transferJSONData(subItemObject,
												"fixcost"));
								map.put("paystate",
										transferJSONData(subItemObject,
												"paystate"));									
								// After the loop, the appended rows are sorted together with the
								// earlier pages, so a newer task on a later page can move ahead of
								// rows already shown.
								listAllThirdDoneTask.add(map);
							}
							// 排序
							Collections.sort(listAllThirdDoneTask, new SortByDate());
						}
					}
					url = url + "?flag=getAllThirdListDoneTask";
					OnMessageResponse(url, object, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		try {
			cb.param("deptId", deptId);
			cb.param("userName", userName);
			cb.param("currentPage", currentPage);
			// Pages of ApiInterface.pageSize, as ThirdFragment2 counts them; currentPage is sent as
			// given, counting from 1 as the clear above assumes.
			cb.param("pageSize", ApiInterface.pageSize);
			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			if(isShow){
				MyProgressDialog mPro = new MyProgressDialog(mContext,"加载中...");
				aq.progress(mPro.mDialog).ajax(cb);
			}else{
				aq.ajax(cb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 撤销任务
	public void cancelTask(String deptId, String userName, String wayBillId, String reason, boolean isShow) {
		String url = ApiInterface.BASEURL + "task/cancleOrder";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				if (object == null) object = new JSONObject();
				try {
					// Success only logs; the caller learns the outcome from the reply passed to
					// OnMessageResponse.
					if (object.optString("state", "").equals("success")) {
						System_Out.systemOut("cancelTask-->" + object.toString());
					}
					url = url + "?flag=cancelTask";
					OnMessageResponse(url, object, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		try {
			cb.param("deptId", deptId);
			cb.param("userName", userName);
			cb.param("wayBillId", wayBillId);
			cb.param("reason", reason);
			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			if(isShow){
				MyProgressDialog mPro = new MyProgressDialog(mContext,"加载中...");
				aq.progress(mPro.mDialog).ajax(cb);
			}else{
				aq.ajax(cb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 确认派件
	public void confirmTask(String deptId, String userName, String wayBillId, boolean isShow) {
		String url = ApiInterface.BASEURL + "task/receiveOrder";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				if (object == null) object = new JSONObject();
				try {
					if (object.optString("state", "").equals("success")) {
						System_Out.systemOut("comfirmTask-->" + object.toString());
					}
					url = url + "?flag=confirmTask";
					OnMessageResponse(url, object, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		try {
			cb.param("deptId", deptId);
			cb.param("userName", userName);
			cb.param("wayBillId", wayBillId);
			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			if(isShow){
				MyProgressDialog mPro = new MyProgressDialog(mContext,"加载中...");
				aq.progress(mPro.mDialog).ajax(cb);
			}else{
				aq.ajax(cb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 预计上门时间
	public void prepareInallTask(String deptId, String userName, String wayBillId, String upFixTime, boolean isShow) {
		String url = ApiInterface.BASEURL + "task/sendTime";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				if (object == null) object = new JSONObject();
				try {
					if (object.optString("state", "").equals("success")) {
						System_Out.systemOut("prepareInallTask-->" + object.toString());
					}
					url = url + "?flag=prepareInallTask";
					OnMessageResponse(url, object, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		try {
			cb.param("deptId", deptId);
			cb.param("userName", userName);
			cb.param("wayBillId", wayBillId);
			// upFixTime is sent exactly as given; no format is checked here.
			cb.param("upFixTime", upFixTime);
			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			if(isShow){
				MyProgressDialog mPro = new MyProgressDialog(mContext,"加载中...");
				aq.progress(mPro.mDialog).ajax(cb);
			}else{
				aq.ajax(cb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 拒绝签收
	public void refuseSign(String deptId, String userName, String wayBillId,
			String reason, String fee, boolean isShow) {
		String url = ApiInterface.BASEURL + "task/orderReject";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				if (object == null) object = new JSONObject();
				try {
					if (object.optString("state", "").equals("success")) {
						System_Out
								.systemOut("cancelTask-->" + object.toString());
					}
					url = url + "?flag=refuseSign";
					OnMessageResponse(url, object, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		try {
			cb.param("deptId", deptId);
			cb.param("userName", userName);
			cb.param("wayBillId", wayBillId);
			// The server's parameter names are rejectReason and sendCost, not the method's reason
			// and fee.
			cb.param("rejectReason", reason);
			cb.param("sendCost", fee);
			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			if(isShow){
				MyProgressDialog mPro = new MyProgressDialog(mContext,"加载中...");
				aq.progress(mPro.mDialog).ajax(cb);
			}else{
				aq.ajax(cb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	// 获取取消任务类型
	public void getCancelTaskType(boolean isShow) {
		String url = ApiInterface.BASEURL + "task/getUndoReasons";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				if (object == null) object = new JSONObject();
				try {
					System_Out
							.systemOut("getCancelTaskType-->" + object.toString());
					if (object.optString("state", "").equals("success")) {
						JSONArray dataList = object.optJSONArray("dataList");
						if (dataList != null) {
							// A new array sized to dataList replaces the old one, so the field
							// stays null until the first success reply with a dataList, and a
							// failed reply keeps the previous reasons. If an entry is not an
							// object, getJSONObject throws after the array was assigned, later
							// slots stay null and no listener is told.
							cancelTaskType = new String[dataList.length()];
							for (int i = 0; i < dataList.length(); i++) {
								JSONObject subItemObject = dataList.getJSONObject(i);
								cancelTaskType[i] = transferJSONData(subItemObject,"Undofixnote");
							}
						}
					}
					url = url + "?flag=getCancelTaskType";
					OnMessageResponse(url, object, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		try {
			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			if(isShow){
				MyProgressDialog mPro = new MyProgressDialog(mContext,"加载中...");
				aq.progress(mPro.mDialog).ajax(cb);
			}else{
				aq.ajax(cb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 获取拒绝签收类型
	public void getRefuseSignType(boolean isShow) {
		
		String url = ApiInterface.BASEURL + "task/getRefuseReasons";
		
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				if (object == null) object = new JSONObject();
				try {
					System_Out
							.systemOut("getRefuseSignType-->" + object.toString());
					if (object.optString("state", "").equals("success")) {
						JSONArray dataList = object.optJSONArray("dataList");
						if (dataList != null) {
							// Follows the same rules as cancelTaskType, filled from each entry's
							// refusenote field.
							refuseSignType = new String[dataList.length()];
							for (int i = 0; i < dataList.length(); i++) {
								JSONObject subItemObject = dataList.getJSONObject(i);
								refuseSignType[i] = transferJSONData(subItemObject,"refusenote");
							}
						}
					}
					url = url + "?flag=getRefuseSignType";
					OnMessageResponse(url, object, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		try {
			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			if(isShow){
				MyProgressDialog mPro = new MyProgressDialog(mContext,"加载中...");
				aq.progress(mPro.mDialog).ajax(cb);
			}else{
				aq.ajax(cb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//维修签收
	public void repairSign(String deptId, String wayBillId, String userName, String repairCost, boolean isShow){
		String url = ApiInterface.BASEURL + "task/repairSign";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				if (object == null) object = new JSONObject();
				try {
					// There is no success check or log here: the raw reply goes straight to
					// OnMessageResponse, which must declare JSONException because nothing else in
					// this try can throw it.
					url = url + "?flag=repairSign";
					OnMessageResponse(url, object, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		try {
			// This method takes its parameters in the order deptId, wayBillId, userName, unlike
			// the other action methods, which take userName before wayBillId.
			cb.param("deptId", deptId);
			cb.param("wayBillId", wayBillId);
			cb.param("userName", userName);
			cb.param("repairCost", repairCost);
			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			if(isShow){
				MyProgressDialog mPro = new MyProgressDialog(mContext,"加载中...");
				aq.progress(mPro.mDialog).ajax(cb);
			}else{
				aq.ajax(cb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 给任务排序（按时间倒序）
	private class SortByDate implements Comparator<HashMap<String, Object>> {

		/**
		 * Sorts newest first: compare returns 1 when task1 is earlier, putting task2 ahead.
		 * Example: on the same day, an Uptime of 09:00 against 10:00 gives 1, so the 10:00 task is
		 * listed first. Equal times give 0, and Collections.sort, which is stable, keeps those
		 * tasks in reply order.
		 */
		@Override
		public int compare(HashMap<String, Object> task1,
				HashMap<String, Object> task2) {
			// Each value is first normalised by ConvertUtil.stringToDate, then parsed with the
			// pattern below. A value that is empty or in another format counts as the earliest
			// time, so its task sorts last.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());			
			// Both dates start at the epoch, so any parse failure, including a missing Uptime that
			// makes toString throw, leaves that side at the earliest possible time.
			Date date1 = new Date(0);
			Date date2 = new Date(0);
			try {
				date1 = format.parse(ConvertUtil.stringToDate(task1.get("Uptime").toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				date2 = format.parse(ConvertUtil.stringToDate(task2.get("Uptime").toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (date1.equals(date2)) {
				return 0;
			}
			if (date1.before(date2)) {
				return 1;
			} else {
				return -1;
			}
		}
	}
}
