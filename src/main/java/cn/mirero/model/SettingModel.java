/*
 * Fetches and submits a department's web setting text with POST requests, each call building its
 * own request and callback. Both methods post to the forbidden/getForbiddenStatement path. On a
 * "success" reply they read strWeb from the dataList object into a public field, then tag the URL
 * with a flag and hand the reply to OnMessageResponse. Requests run asynchronously, so each field
 * holds its new value only once the listener for the matching flag is called.
 */
package cn.mirero.model;

import android.app.Activity;
import android.content.Context;

import cn.mirero.utils.ApiInterface;
import cn.mirero.utils.System_Out;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingModel extends BaseModel {
	public String strGetSettingWeb;
	public String strSetSettingWeb;
	private Activity mContext;

	public SettingModel(Context context) {
		super(context);
		// The context must be an Activity; any other Context fails this cast with
		// ClassCastException.
		mContext = (Activity) context;
	}

	public void getSettingWeb(String depId) {
		String url = ApiInterface.BASEURL + "forbidden/getForbiddenStatement";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// A failed request (network error, timeout, a reply that is not JSON) comes as null;
				// the listeners then get an empty reply, which is not "success".
				if (jo == null) jo = new JSONObject();
				try {
					JSONObject jsonObject = null;
					if (jo.optString("state", "").equals("success")) {

						// Cleared only on success: a failed reply leaves the previous text in
						// place, while a success without strWeb leaves it empty.
						strGetSettingWeb = "";
						// Literal "null" values in dataList become empty strings before parsing,
						// so optString yields "" instead of the text "null". A reply without a
						// dataList object leaves the text empty.
						String dataList = jo.optString("dataList")
								.replace("\"null\"", "\"\"")
								.replace("null", "\"\"");
						// Any dataList text not starting with "{" becomes an empty object. For
						// example, a missing dataList gives "", which is parsed as "{}", and
						// strWeb then falls back to "".
						jsonObject = new JSONObject(dataList.startsWith("{") ? dataList : "{}");

						if (dataList != null) {
							strGetSettingWeb = jsonObject.optString("strWeb",
									"");
							System_Out.systemOut("strGetSettingWeb-->"
									+ strGetSettingWeb);
						}
					}
					// The flag query lets shared listeners tell this reply from setSettingWeb's
					// reply, which comes from the same path.
					url = url + "?flag=getSettingWeb";
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		try {
			cb.param("deptid", depId);

			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			// aq comes from BaseModel; the call returns at once and the callback above runs when
			// the reply arrives.
			aq.ajax(cb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setSettingWeb(String depId, String strWeb) {
		String url = ApiInterface.BASEURL + "forbidden/getForbiddenStatement";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				if (jo == null) jo = new JSONObject();
				try {
					JSONObject jsonObject = null;
					if (jo.optString("state", "").equals("success")) {

						strSetSettingWeb = "";
						String dataList = jo.optString("dataList")
								.replace("\"null\"", "\"\"")
								.replace("null", "\"\"");
						jsonObject = new JSONObject(dataList.startsWith("{") ? dataList : "{}");

						if (dataList != null) {
							strSetSettingWeb = jsonObject.optString("strWeb",
									"");

						}
					}
					// Listeners must check this flag to know that the stored text is in
					// strSetSettingWeb rather than strGetSettingWeb.
					url = url + "?flag=setSettingWeb";
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		try {
			cb.param("deptid", depId);
			cb.param("strWeb", strWeb);
			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			aq.ajax(cb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
