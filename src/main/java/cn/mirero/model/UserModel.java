/*
 * Client for the backend's user and push endpoints. Each public method posts its parameters to
 * ApiInterface.BASEURL plus a path, using the inherited AQuery instance. Its callback passes the
 * reply to the inherited OnMessageResponse, which delivers it to the registered listeners. Before
 * that, the callback appends a "?flag=" name to the url, so one listener can tell the four
 * requests apart. The two list requests also rebuild the shared searchResult before listeners run,
 * so it holds the rows of the most recent list reply, or nothing if that reply was not a success.
 */
package cn.mirero.model;

import android.content.Context;

import cn.mirero.utils.ApiInterface;
import cn.mirero.utils.MD5;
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

public class UserModel extends BaseModel {

	/**
	 * Kept only for building the progress dialogs, which need the context given to the
	 * constructor.
	 */
	private Context mContext;
	/**
	 * Shared by getAppUserList and getPushMessage: each of their replies clears it and refills it
	 * with one map per dataList entry, keyed by the field names copied from that entry.
	 */
	public ArrayList<HashMap<String, Object>> searchResult = new ArrayList<HashMap<String, Object>>();

	public UserModel(Context context) {
		super(context);
		this.mContext = context;
	}

	/**
	 * 获取部门人员列表
	 * @param userCode
	 * @param returnMsg
	 */
	public void getAppUserList(String userCode, String returnMsg) {
		String url = ApiInterface.BASEURL + "user/getAppUserList";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				// A failed request (network error, timeout, a reply that is not JSON) comes as null;
				// the listeners then get an empty reply, which is not "success".
				if (object == null) object = new JSONObject();
				try {
					// Cleared before the state check, so a failed or non-success reply leaves the
					// list empty instead of keeping the previous rows.
					searchResult.clear();
					if (object.optString("state", "").equals("success")) {
						JSONArray dataList = object.optJSONArray("dataList");
						if (dataList != null) {
							for (int i = 0; i < dataList.length(); i++) {
								// getJSONObject throws JSONException for an entry that is not an
								// object; the catch below then also skips the listener call.
								JSONObject subItemObject = dataList.getJSONObject(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("deptname",
										transferJSONData(subItemObject, "deptname"));
								map.put("username",
										transferJSONData(subItemObject, "username"));
								map.put("deptid", transferJSONData(subItemObject, "deptid"));
								searchResult.add(map);
							}
						}

					}

					// The suffix changes only the url the listeners receive, not the address that
					// was requested.
					url = url + "?flag=getAppUserList";
					// Listeners run after searchResult is filled, so they can read it directly
					// from this model.
					OnMessageResponse(url, object, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		try {
			cb.param("userCode", userCode);
			cb.param("returnMsg", returnMsg);
			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			// Sent without a progress dialog, so nothing on screen shows that this request is
			// running.
			aq.ajax(cb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户登录
	 * @param userName
	 * @param passWord
	 * @param userCode
	 * @param clientId
	 */
	public void userLogin(String userName, String passWord, String userCode, String clientId) {
		String url = ApiInterface.BASEURL + "user/userLogin";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				if (object == null) object = new JSONObject();
				try {
					url = url + "?flag=userLogin";
					OnMessageResponse(url, object, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		try {
			cb.param("clientId", clientId);
			cb.param("userName", userName);
			cb.param("userCode", userCode);
			// Only the result of MD5.Md5 on the password goes into the request, not the plain
			// text.
			cb.param("passWord", MD5.Md5(passWord));
			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			MyProgressDialog mPro = new MyProgressDialog(mContext, "加载中...");
			// AQuery shows this dialog while the request runs; a new dialog is built on every
			// call.
			aq.progress(mPro.mDialog).ajax(cb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取推送消息
	 * @param deptid
	 * @param username
	 * @param datetime
	 * @param isShow
	 */
	public void getPushMessage(String deptid, String username, String datetime, boolean isShow) {
		String url = ApiInterface.BASEURL + "push/getPushMessage";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				if (object == null) object = new JSONObject();
				System_Out.systemOut("getPushMessage-->object-->" + object.toString());
				try {
					searchResult.clear();
					if (object.optString("state", "").equals("success")) {
						JSONArray dataList = object.optJSONArray("dataList");
						if (dataList != null) {
							for (int i = 0; i < dataList.length(); i++) {
								JSONObject subItemObject = dataList.getJSONObject(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("MessageType",
										transferJSONData(subItemObject, "MessageType"));
								map.put("MessageComment",
										transferJSONData(subItemObject, "MessageComment"));
								searchResult.add(map);
							}
						}

					}

					url = url + "?flag=getPushMessage";
					OnMessageResponse(url, object, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		try {
			cb.param("deptid", deptid);
			cb.param("username", username);
			cb.param("datetime", datetime);
			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			// isShow false lets a background caller such as MessageService poll without showing a
			// dialog.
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
	 * 查询FTP地址
	 */
	public void searchFtpAddress() {
		String url = ApiInterface.BASEURL + "user/searchFtpAddress";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				if (object == null) object = new JSONObject();
				try {
					url = url + "?flag=searchFtpAddress";
					OnMessageResponse(url, object, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		try {
			// The request has no parameters; the address comes back only through the listener's
			// JSONObject.
			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			MyProgressDialog mPro = new MyProgressDialog(mContext, "加载中...");
			aq.progress(mPro.mDialog).ajax(cb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
