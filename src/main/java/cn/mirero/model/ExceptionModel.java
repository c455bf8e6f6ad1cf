/*
 * Wraps the server's abnormal-waybill endpoints: each public method posts form parameters to a
 * path under ApiInterface.BASEURL through the inherited aq. Its callback turns a null reply into
 * an empty JSONObject and, for the list methods, parses a "success" reply into public fields. It
 * then hands the reply to OnMessageResponse with a flag made from the request url plus a "?flag="
 * tag. Screens should read searchResultExceptionData, searchResultExceptionDeptData, websiteData
 * and exceptionTypeData only after that call, because parsing always runs first. Each submit
 * method shows a progress dialog; the list methods show one only when isShow is true.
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

public class ExceptionModel extends BaseModel {
	private Activity mContext;
	/**
	 * Rows of abnormal entries, each a map from reply field name to value; shared by
	 * getALlAbnormal and getAllAbnormalNeedHandle, so it holds whichever of the two answered last.
	 */
	public ArrayList<HashMap<String, Object>> searchResultExceptionData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Departments from getAllDept, one map per department with "Deptid" and "DeptName".
	 */
	public ArrayList<HashMap<String, Object>> searchResultExceptionDeptData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Department names in the same order as searchResultExceptionDeptData, so index i names the
	 * department of row i; null until the first successful getAllDept.
	 */
	public String[] websiteData;
	/**
	 * Values of "cc_name" from getAbnomalType, in reply order; null until the first successful
	 * call.
	 */
	public String[] exceptionTypeData;

	public ExceptionModel(Context context) {
		super(context);
		// The cast throws ClassCastException unless the context is an Activity, which the progress
		// dialogs are built on.
		mContext = (Activity) context;
	}

	/**
	 * Sends a new abnormal entry with all eight fields as POST parameters, logs each one, and
	 * passes the reply to listeners unparsed under the flag "addOutGoingEntrty".
	 */
	public void addAbnormalEntry(final String deptId,final String userName,final String wayBillId,
			final String abnormalType,final String dutyDept,final String abnormalNumber,
			final String abnormalInfo,final String imageAddrs) {

		String url = ApiInterface.BASEURL + "order/addAbnormalEntry";

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				// A failed request (network error, timeout, a reply that is not JSON) comes as null;
				// the listeners then get an empty reply, which is not "success".
				if (object == null) object = new JSONObject();
				try {
					String flag = url + "?flag=addOutGoingEntrty";
					// Listeners match on this exact tag text, so changing it breaks their checks.
					OnMessageResponse(flag, object, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		try
		{
			cb.param("deptId", deptId);
			cb.param("userName", userName);
			cb.param("wayBillId", wayBillId);
			cb.param("abnormalType", abnormalType);
			cb.param("dutyDept", dutyDept);
			cb.param("abnormalNumber", abnormalNumber);
			cb.param("abnormalInfo", abnormalInfo);
			cb.param("imageAddrs", imageAddrs);
			
			System_Out.systemOut("addAbnormalEntry-->deptId-->"+deptId);
			System_Out.systemOut("addAbnormalEntry-->userName-->"+userName);
			System_Out.systemOut("addAbnormalEntry-->wayBillId-->"+wayBillId);
			System_Out.systemOut("addAbnormalEntry-->abnormalType-->"+abnormalType);
			System_Out.systemOut("addAbnormalEntry-->dutyDept-->"+dutyDept);
			System_Out.systemOut("addAbnormalEntry-->abnormalNumber-->"+abnormalNumber);
			System_Out.systemOut("addAbnormalEntry-->abnormalInfo-->"+abnormalInfo);
			System_Out.systemOut("addAbnormalEntry-->imageAddrs-->"+imageAddrs);
			
			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			
			MyProgressDialog mPro = new MyProgressDialog(mContext,"加载中...");
			
			// The dialog is shown while the request runs; the reply arrives later in the callback,
			// so this method returns before any result exists.
			aq.progress(mPro.mDialog).ajax(cb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取反馈部门和异常排队
	 */
	public void getALlAbnormal(final String deptId,boolean isShow) {

		String url = ApiInterface.BASEURL + "order/getALlAbnormal";

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				if (object == null) object = new JSONObject();
				try {
					// Only a reply whose state is "success" replaces the rows; on any other reply
					// the previous rows stay and listeners are still notified.
					if(object.optString("state", "").equals("success")){
						// Cleared before parsing, so if getJSONObject throws on a non-object
						// element, the list keeps only the rows before it, and OnMessageResponse
						// is skipped because it sits after the loop in the same try.
						searchResultExceptionData.clear();
						JSONArray dataList = object.optJSONArray("dataList");
						if (dataList != null) {
							for (int i = 0; i < dataList.length(); i++) {
								JSONObject subItemObject = dataList
										.getJSONObject(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("yc_id",
										transferJSONData(subItemObject, "yc_id"));
								map.put("waybillid",
										transferJSONData(subItemObject, "waybillid"));
								map.put("Station",
										transferJSONData(subItemObject, "Station"));
								map.put("DutyDept",
										transferJSONData(subItemObject, "DutyDept"));
								map.put("ExceType",
										transferJSONData(subItemObject, "ExceType"));
								map.put("depttel",
										transferJSONData(subItemObject, "depttel"));
								
								// FeedbackTime is stored after passing through formatTime, while
								// the other fields keep the text transferJSONData returns.
								map.put("FeedbackTime",formatTime(transferJSONData(subItemObject, "FeedbackTime")));
								map.put("Prostate",
										transferJSONData(subItemObject, "Prostate"));
								map.put("ExceNumber",
										transferJSONData(subItemObject, "ExceNumber"));
								map.put("AbnormalInfo",
										transferJSONData(subItemObject, "AbnormalInfo"));
								map.put("Dtdeptcomment",
										transferJSONData(subItemObject, "Dtdeptcomment"));
								map.put("fbdeptcommrlt",
										transferJSONData(subItemObject, "fbdeptcommrlt"));
								map.put("ImageAddress",
										transferJSONData(subItemObject, "ImageAddress"));
								map.put("OpcenterComment",
										transferJSONData(subItemObject, "OpcenterComment"));
								searchResultExceptionData.add(map);
							}
						}
					}
					
					String flag = url + "?flag=getALlAbnormal";
					OnMessageResponse(flag, object, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		try {
			cb.param("deptId", deptId);

			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);

			// isShow picks between a blocking progress dialog and a silent background load, e.g.
			// for a refresh.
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
	
	/**
	 * 调度中心获取所有异常待处理
	 */
	public void getAllAbnormalNeedHandle(final String deptId,boolean isShow) {

		String url = ApiInterface.BASEURL + "order/getAllAbnormalNeedHandle";

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				if (object == null) object = new JSONObject();
				try {
					if(object.optString("state", "").equals("success")){
						// Fills the same shared list as getALlAbnormal, but rows carry
						// "FeedbackDept" where those rows carry "DutyDept"; readers must use the
						// key for the request they made.
						searchResultExceptionData.clear();
						JSONArray dataList = object.optJSONArray("dataList");
						if (dataList != null) {
							for (int i = 0; i < dataList.length(); i++) {
								JSONObject subItemObject = dataList
										.getJSONObject(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("yc_id",
										transferJSONData(subItemObject, "yc_id"));
								map.put("waybillid",
										transferJSONData(subItemObject, "waybillid"));
								map.put("Station",
										transferJSONData(subItemObject, "Station"));
								map.put("FeedbackDept",
										transferJSONData(subItemObject, "FeedbackDept"));
								map.put("ExceType",
										transferJSONData(subItemObject, "ExceType"));
								map.put("depttel",
										transferJSONData(subItemObject, "depttel"));
								
								map.put("FeedbackTime",formatTime(transferJSONData(subItemObject, "FeedbackTime")));
								map.put("Prostate",
										transferJSONData(subItemObject, "Prostate"));
								map.put("ExceNumber",
										transferJSONData(subItemObject, "ExceNumber"));
								map.put("AbnormalInfo",
										transferJSONData(subItemObject, "AbnormalInfo"));
								map.put("Dtdeptcomment",
										transferJSONData(subItemObject, "Dtdeptcomment"));
								map.put("fbdeptcommrlt",
										transferJSONData(subItemObject, "fbdeptcommrlt"));
								map.put("ImageAddress",
										transferJSONData(subItemObject, "ImageAddress"));
								map.put("OpcenterComment",
										transferJSONData(subItemObject, "OpcenterComment"));
								searchResultExceptionData.add(map);
							}
						}
					}
					
					// Uses the same tag as getALlAbnormal, so a listener cannot tell these two
					// replies apart by flag.
					String flag = url + "?flag=getALlAbnormal";
					OnMessageResponse(flag, object, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		try {
			cb.param("deptId", deptId);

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
	
	/**
	 * 调度中心提交异常处理意见
	 */
	public void addAbnormalHandlePropose(final String deptId,final String userName,
			final String wayBillId,final String handlePropose){

		// Posts a handling proposal for one waybill; the reply is passed on unparsed under the
		// flag "addAbnormalHandlePropose".
		String url = ApiInterface.BASEURL + "order/addAbnormalHandlePropose";

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				if (object == null) object = new JSONObject();
				try {
					
					String flag = url + "?flag=addAbnormalHandlePropose";
					OnMessageResponse(flag, object, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		try {
			cb.param("deptId", deptId);
			cb.param("userName", userName);
			cb.param("wayBillId", wayBillId);
			cb.param("handlePropose", handlePropose);

			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);

			MyProgressDialog mPro = new MyProgressDialog(mContext,"加载中...");
			
			aq.progress(mPro.mDialog).ajax(cb);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 反馈部门提交异常处理最终结果
	 */
	public void abnormalResultEntry(final String deptId,final String userName,final String wayBillId,
			final String fddeptCommrlt,final String imageAddrs){

		// Posts the final result text and image addresses for one waybill; the reply is passed on
		// unparsed.
		String url = ApiInterface.BASEURL + "order/abnormalResultEntry";

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				if (object == null) object = new JSONObject();
				try {
					String flag = url + "?flag=abnormalResultEntry";
					OnMessageResponse(flag, object, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		try {
			cb.param("deptId", deptId);
			cb.param("userName", userName);
			cb.param("wayBillId", wayBillId);
			cb.param("fddeptCommrlt", fddeptCommrlt);
			cb.param("imageAddrs", imageAddrs);

			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);

			MyProgressDialog mPro = new MyProgressDialog(mContext,"加载中...");
			
			aq.progress(mPro.mDialog).ajax(cb);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取所有反馈部门
	 */
	public void getAllDept(final String deptId,boolean isShow) {

		String url = ApiInterface.BASEURL + "order/getAllDept";

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				if (object == null) object = new JSONObject();
				try {
					if(object.optString("state", "").equals("success")){
						// The list is cleared only on success, so a failed reply leaves the
						// earlier departments in place.
						searchResultExceptionDeptData.clear();
						JSONArray dataList = object.optJSONArray("dataList");
						if (dataList != null) {
							for (int i = 0; i < dataList.length(); i++) {
								JSONObject subItemObject = dataList
										.getJSONObject(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("Deptid",
										transferJSONData(subItemObject, "Deptid"));
								map.put("DeptName",
										transferJSONData(subItemObject, "DeptName"));
								searchResultExceptionDeptData.add(map);
							}
							// Built after the loop so its length equals the row count: e.g. two
							// departments give an array of length 2. If dataList is absent, the
							// list is emptied but websiteData keeps its previous contents.
							websiteData = new String[searchResultExceptionDeptData.size()];
							for(int i = 0;i < searchResultExceptionDeptData.size(); i ++){
								// Calls toString on the stored value, so this throws
								// NullPointerException if transferJSONData returned null for
								// DeptName.
								websiteData[i] = searchResultExceptionDeptData.get(i).get("DeptName").toString();
							}
						}
					}
					
					String flag = url + "?flag=getAllDeptAA";
					OnMessageResponse(flag, object, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		try {
			cb.param("deptId", deptId);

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
	
	/**
	 * 获取所有异常类别
	 */
	public void getAbnomalType(final String deptId,final String userName,boolean isShow) {

		String url = ApiInterface.BASEURL + "order/getAbnomalType";

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				if (object == null) object = new JSONObject();
				try {
					// Logs the whole reply before parsing, including the empty object made from a
					// failed request.
					System_Out.systemOut(object.toString());
					if(object.optString("state", "").equals("success")){
						JSONArray dataList = object.optJSONArray("dataList");
						if (dataList != null) {
							// Sized before the loop; if element i is not an object, getJSONObject
							// throws, slots from i on stay null and listeners are not notified.
							exceptionTypeData = new String[dataList.length()];
							for (int i = 0; i < dataList.length(); i++) {
								JSONObject subItemObject = dataList
										.getJSONObject(i);
								exceptionTypeData[i] = transferJSONData(subItemObject, "cc_name");
							}
						}
					}
					
					String flag = url + "?flag=getAbnomalTypeBB";
					OnMessageResponse(flag, object, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		try {
			cb.param("deptId", deptId);
			cb.param("userName", userName);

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
}
