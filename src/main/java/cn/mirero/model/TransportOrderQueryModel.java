/*
 * Looks up one waybill: getTransportOrderList posts the waybill's id, and on a "success" reply it
 * rebuilds the tracking list, the goods list and transportOrderData, a mixed list of section
 * headers and rows. It then appends "?flag=getTransportOrderList" to the URL and passes the reply
 * to OnMessageResponse, after which listeners can read the three public fields.
 */
package cn.mirero.model;

import android.app.Activity;
import android.content.Context;

import cn.mirero.transport_order_query.entity.GoodsInfo;
import cn.mirero.transport_order_query.entity.TrackInfo;
import cn.mirero.utils.ApiInterface;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransportOrderQueryModel extends BaseModel {

	// 所有物流订单
	public ArrayList<Object> transportOrderData = new ArrayList<Object>();
	// 所有跟踪信息
	public ArrayList<TrackInfo> listTrackInfo = new ArrayList<TrackInfo>();
	// 所有货物信息
	public ArrayList<GoodsInfo> listGoodsInfo = new ArrayList<GoodsInfo>();
	
	private Activity mContext;
	
	public TransportOrderQueryModel(Context context) {
		super(context);
		// The cast throws ClassCastException if the Context is not an Activity.
		mContext = (Activity) context;
	}

	// 获取物流信息列表
	public void getTransportOrderList(String wayBillId) {
		String url = ApiInterface.BASEURL + "order/wayBillSearch";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				// A failed request (network error, timeout, a reply that is not JSON) comes as null;
				// the listeners then get an empty reply, which is not "success".
				if (object == null) object = new JSONObject();
				try {
					if (object.optString("state", "").equals("success")) {
						listTrackInfo.clear();
						listGoodsInfo.clear();
						transportOrderData.clear();
						String dataList = object.optString("dataList");
						// The quoted form is replaced first, because doing the bare replace first
						// would turn "null" in quotes into four quote marks and break the JSON.
						// Afterwards both forms read as empty strings: {"a":null} and {"a":"null"}
						// each become {"a":""}.
						dataList = dataList.replace("\"null\"","\"\"");
						dataList = dataList.replace("null","\"\"");
						// optString gives "" when dataList is missing, and any text not starting
						// with "{" becomes an empty object, so both arrays come out null and only
						// the two headers are added.
						JSONObject jsonObject = new JSONObject(dataList.startsWith("{") ? dataList : "{}");
						JSONArray jsonArrayTrackInfo = jsonObject.optJSONArray("list2");
						JSONArray jsonArrayGoodsInfo = jsonObject.optJSONArray("list1");
						if (dataList != null) {
							// transportOrderData holds this header string, one TrackInfo per
							// track, the second header, and then listGoodsInfo itself as a single
							// element. Example: 2 tracks and 3 goods give 5 elements, the last of
							// them a 3-item list.
							transportOrderData.add("跟踪信息");
							// A waybill without "list2" (no tracking records yet) gets no track rows.
							for (int i = 0; jsonArrayTrackInfo != null && i < jsonArrayTrackInfo.length(); i++) {
								JSONObject trackObject = jsonArrayTrackInfo.getJSONObject(i);
								TrackInfo trackInfo = new TrackInfo();
								// tracetime is expected as "date time" with a single space. A
								// value without a space (or an empty one) gets an empty time.
								String[] strs = transferJSONData(trackObject,"tracetime").split(" ");
								trackInfo.setDate(strs[0]);
								trackInfo.setTime(strs.length > 1 ? strs[1] : "");
								trackInfo.setAddr(transferJSONData(trackObject,"TRACEremark"));
								trackInfo.setWaybillid(transferJSONData(trackObject,"waybillid"));
								listTrackInfo.add(trackInfo);
								transportOrderData.add(trackInfo);
							}
							transportOrderData.add("货物信息");
							for (int j = 0; jsonArrayGoodsInfo != null && j < jsonArrayGoodsInfo.length(); j++) {
								JSONObject goodsObject = jsonArrayGoodsInfo.getJSONObject(j);
								GoodsInfo goodsInfo = new GoodsInfo();
								goodsInfo.setDisplayProject(transferJSONData(goodsObject,"DisplayProject"));
								goodsInfo.setDisplayValue(transferJSONData(goodsObject,"DisplayValue"));
								goodsInfo.setWaybillid(transferJSONData(goodsObject,"waybillid"));
								listGoodsInfo.add(goodsInfo);								
							}
							// This is the field's own list object, so the next success clears it
							// inside transportOrderData too.
							transportOrderData.add(listGoodsInfo);
						}
					}
					url = url + "?flag=getTransportOrderList";
					OnMessageResponse(url, object, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		try {
			cb.param("wayBillId", wayBillId);
			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			aq.ajax(cb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
