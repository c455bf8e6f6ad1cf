/*
 * Loads finance data for a department and user: getFormsList appends one page of running-ledger
 * rows to listForms, and getAmountReport replaces listForms with report rows and sums their
 * amounts into allMoney. Both post to paths under ApiInterface.BASEURL through the inherited aq,
 * parse a "success" reply first, then pass the reply to OnMessageResponse under the same
 * "getFormsList" tag. Because both share listForms and the tag, a screen should run only one of
 * them at a time.
 */
package cn.mirero.model;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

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

public class FormsModel extends BaseModel {
	/**
	 * Rows shown by the list screen; getFormsList only appends, so callers paging through results
	 * get all pages so far, and must clear it themselves before reloading page one.
	 */
	public ArrayList<HashMap<String, Object>> listForms = new ArrayList<HashMap<String, Object>>();
	/**
	 * Sum of jsmoney over the rows of the last successful getAmountReport; getFormsList does not
	 * touch it.
	 */
	public double allMoney = 0;
	
	private Activity mContext;

	public FormsModel(Context context) {
		super(context);
		// The context must be an Activity, because getAmountReport builds a progress dialog on it.
		mContext = (Activity) context;
	}

	/**
	 * Requests page currpage of size pageSize, with no progress dialog.
	 */
	public void getFormsList(String deptid, String userName, int currpage,
			int pageSize) {

		String url = ApiInterface.BASEURL + "task/financialRunSearch";

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject object, AjaxStatus status) {
				// A failed request (network error, timeout, a reply that is not JSON) comes as null;
				// the listeners then get an empty reply, which is not "success".
				if (object == null) object = new JSONObject();
				try {
					if (object.optString("state", "").equals("success")) {

						// The list is read as raw text so null values can be rewritten before
						// parsing.
						String dataList = object.optString("dataList");
						// Quoted "null" must become "" before bare null is replaced: with the
						// order swapped, "null" would turn into """", which is not valid JSON.
						// E.g. {"Money":null,"Balance":"null"} becomes {"Money":"","Balance":""}.
						dataList = dataList.replace("\"null\"", "\"\"");
						dataList = dataList.replace("null", "\"\"");

						// If dataList is missing, optString gives "", this throws JSONException,
						// and listeners are not notified for this reply.
						JSONArray jsonArray = new JSONArray(dataList);

						if (dataList != null) {

							for (int i = 0; i < jsonArray.length(); i++) {

								JSONObject subItemObject = jsonArray
										.getJSONObject(i);
								HashMap<String, Object> map = new HashMap<String, Object>();

								map.put("BillNum", transferJSONData(
										subItemObject, "BillNum"));
								map.put("ProjectName", transferJSONData(
										subItemObject, "ProjectName"));
								// OccurTime arrives as an object whose "time" field holds
								// milliseconds. It is converted to display text before being
								// stored; a row without that object or a valid time gets "".
								JSONObject occurTime = subItemObject.optJSONObject("OccurTime");
								String time = ConvertUtil.ms2string(occurTime == null ? "" : occurTime.optString("time"));
								map.put("OccurTime", time == null ? "" : time);
								map.put("Money",
										transferJSONData(subItemObject, "Money"));
								map.put("Balance", 
										transferJSONData(subItemObject, "Balance"));

								listForms.add(map);
							}
						}
					}

					String flag = url + "?flag=getFormsList";

					OnMessageResponse(flag, object, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		try {
			cb.param("deptId", deptid);
			cb.param("userName", userName);
			cb.param("currentPage", currpage);
			cb.param("pageSize", pageSize);

			cb.url(url).type(JSONObject.class)
					.method(AQuery.METHOD_POST);

			aq.ajax(cb);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取流水单列表
	 * @param deptid
	 * @param userName
	 */
	public void getAmountReport(final String deptid,final String userName,final String fixDate) {

		String url = ApiInterface.BASEURL + "task/amtReport";

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject object, AjaxStatus status) {
				if (object == null) object = new JSONObject();
				try {
					if (object.optString("state", "").equals("success")) {
						// Unlike getFormsList, a successful report replaces the rows and resets
						// the total instead of adding to them.
						listForms.clear();
						allMoney = 0;
						
						JSONArray dataList = object.optJSONArray("dataList");

						if (dataList != null) {

							for (int i = 0; i < dataList.length(); i++) {

								JSONObject subItemObject = dataList
										.getJSONObject(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("itemtype", transferJSONData(subItemObject, "itemtype"));
								map.put("fixtime", transferJSONData(subItemObject, "fixtime"));
								map.put("receiver", transferJSONData(subItemObject, "receiver"));
								map.put("waybillid", transferJSONData(subItemObject, "waybillid"));//单号
								
								String jsmoney = transferJSONData(subItemObject, "jsmoney");
								map.put("jsmoney", jsmoney);
								// Empty amounts are stored but skipped in the sum: rows "12.5",
								// "", "7.5" give allMoney 20.0.
								if(!TextUtils.isEmpty(jsmoney)){
									allMoney += Double.parseDouble(transferJSONData(subItemObject, "jsmoney"));
								}
										
								listForms.add(map);
							}
						}
					}
					
					String flag = url + "?flag=getFormsList";
					OnMessageResponse(flag, object, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		try {
			// This endpoint takes "deptid" in lower case, where getFormsList sends "deptId".
			cb.param("deptid", deptid);
			cb.param("fixDate", fixDate);
			cb.param("userName", userName);

			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);

			 MyProgressDialog mPro = new MyProgressDialog(mContext,"加载中...");
			
			 aq.progress(mPro.mDialog).ajax(cb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
