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

/**
 * Model that fetches the prohibited goods statement into strForbiddenStatement.
 */
public class ProhibitedGoodsModel extends BaseModel {
	
	private Activity mContext;
	public String strForbiddenStatement;

	public ProhibitedGoodsModel(Context context) {
		super(context);
		
		// The context must be an Activity, or this cast throws.
		mContext = (Activity) context;
	}
	
	
	public void getForbiddenStatementList() {

		String url = ApiInterface.BASEURL + "forbidden/getForbiddenStatement";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// A failed request (network error, timeout, a reply that is not JSON) comes as null;
				// the listeners then get an empty reply, which is not "success".
				if (jo == null) jo = new JSONObject();

				try {
					String strResult = jo.optString("state", "");

					if (strResult.equals("success")) {
						strForbiddenStatement = "";
						
						String dataList = jo.optString("dataList");

						// dataList is parsed as a single object, not an array. The null rewrite
						// also changes any "null" text inside the statement itself. A reply without
						// that object leaves the statement empty.
						dataList = dataList.replace("\"null\"", "\"\"").replace("null", "\"\"");
						
						JSONObject jsonObject = new JSONObject(dataList.startsWith("{") ? dataList : "{}");
						if (dataList != null) {
							// The field falls back to an empty string when the "Embgo" key is
							// absent.
							strForbiddenStatement = jsonObject.optString("Embgo", "");
							
							System_Out.systemOut("strForbiddenStatement-->" + strForbiddenStatement);
						}
					}

					url += "?flag=getForbiddenStatementList";

					OnMessageResponse(url, jo, status);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		try {

			// No parameters are sent; the request relies on the URL alone.
			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			aq.ajax(cb);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
}
