/*
 * Wraps a depot's stock pick-up, dispatch and handover requests as asynchronous POSTs through the
 * inherited aq object. Each public method sets form parameters, starts the request and returns at
 * once. Its callback fills one public field only when the reply's state is "success", then
 * forwards the reply to OnMessageResponse with a "?flag=" suffix naming the call. Callers
 * therefore read the fields after that notification, not after the method returns. getCarNo and
 * autoInputDriverInfo both write strCarNoData, so it holds whichever of the two replies arrived
 * last.
 */
package cn.mirero.model;

import android.app.Activity;
import android.content.Context;

import cn.mirero.goods_associate.entity.PickStockItem;
import cn.mirero.goods_associate.entity.SendedListItem;
import cn.mirero.utils.ApiInterface;
import cn.mirero.utils.System_Out;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickStockModel extends BaseModel {

	/**
	 * Parsed rows of the last successful reply of getPickStockList, getSendCarRecord and
	 * getHandOverInfo respectively; each list is cleared only when a new success reply arrives.
	 */
	public ArrayList<PickStockItem> listPickStock = new ArrayList<PickStockItem>();
	public ArrayList<SendedListItem> listSendCarRecord = new ArrayList<SendedListItem>();
	public ArrayList<HashMap<String, Object>> listHandOverInfo = new ArrayList<HashMap<String, Object>>();
	/**
	 * Top-level fields of the last successful send confirmation and cancellation replies; a failed
	 * reply leaves the previous values.
	 */
	public HashMap<String, Object> sendCarConfimInfo = new HashMap<String, Object>();
	public HashMap<String, Object> cancleSendCarInfo = new HashMap<String, Object>();

	/**
	 * Whole reply text of the last successful department call and of the last successful
	 * car-number or driver-info call.
	 */
	public String strPointData;
	public String strCarNoData;
	
	private Activity mContext;

	public PickStockModel(Context context) {
		super(context);

		// The cast requires an Activity; any other Context type throws ClassCastException here.
		mContext = (Activity) context;
	}
	
	/**
	 * 提货 
	 * @param depId
	 */
	public void getPickStockList(String depId) {

		String url = ApiInterface.BASEURL + "order/stockSearch";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// A failed request (network error, timeout, a reply that is not JSON) comes as null;
				// the listeners then get an empty reply, which is not "success".
				if (jo == null) jo = new JSONObject();

				try {
					String strResult = jo.optString("state", "");

					if (strResult.equals("success")) {
						listPickStock.clear();
						String dataList = jo.optString("dataList");

						// Turns both quoted and bare nulls into empty strings before parsing, e.g.
						// {"Weight":"null","Volume":null} becomes {"Weight":"","Volume":""}. The
						// quoted form is replaced first. If bare null went first, "null" would
						// become """" and the JSON would no longer parse.
						dataList = dataList.replace("\"null\"", "\"\"")
								.replace("null", "\"\"");

						// optString gives an empty string when dataList is absent. Then this
						// constructor throws JSONException, as it does for any text that is not an
						// array, and the catch below takes it, so OnMessageResponse is not called
						// for that reply.
						JSONArray jsonArray = new JSONArray(dataList);
						if (dataList != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject subItemObject = jsonArray
										.getJSONObject(i);

								PickStockItem item = new PickStockItem();
								item.setTransport_order_no(transferJSONData(subItemObject, "waybillid"));
								item.setFirst_net_point(transferJSONData(subItemObject, "MakeDeptName"));
								// An empty field counts as 0. parseInt and parseFloat throw
								// NumberFormatException on a non-numeric one. That exception is not
								// caught here and escapes the callback.
								item.setCount(transferJSONData(subItemObject, "Number").isEmpty() ? 0 : Integer.parseInt(transferJSONData(subItemObject, "Number")));
								item.setWeight(transferJSONData(subItemObject, "Weight").isEmpty() ? 0 : Float.parseFloat(transferJSONData(subItemObject, "Weight")));
								item.setCube(transferJSONData(subItemObject, "Volume").isEmpty() ? 0 : Float.parseFloat(transferJSONData(subItemObject, "Volume")));
								// Display text built from the raw strings, e.g. Number "3", Weight
								// "12.5", Volume "0.8" gives "3件/12.5KG/0.8方"; empty fields leave
								// just the units.
								item.setCount_weight_cube(transferJSONData(subItemObject, "Number") + "件/" + transferJSONData(subItemObject, "Weight") + "KG/" + transferJSONData(subItemObject, "Volume") + "方");
								// Goods name and packing joined with a slash, e.g. GoodsName
								// "Cloth" and Packing "Box" give "Cloth/Box".
								item.setGoodsname(transferJSONData(subItemObject, "GoodsName") + "/" + transferJSONData(subItemObject, "Packing"));
								item.setDest_point(transferJSONData(subItemObject, "Station"));
								item.setTerminal_point(transferJSONData(subItemObject, "TerminalDeptid"));
								item.setStockTime(transferJSONData(subItemObject, "StockTime"));
						
								// add to list
								listPickStock.add(item);
							}
						}
					}

					// The flag is added only to the URL passed to OnMessageResponse, after the
					// request completed, and marks which of this model's calls answered.
					url += "?flag=getPickStockList";
					
					OnMessageResponse(url, jo, status);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		try {

			// The server field is deptId although the argument is named depId.
			cb.param("deptId", depId);

			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			aq.ajax(cb);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 送货
	 * @param depId
	 */
	public void getSendCarRecord(String depId) {

		String url = ApiInterface.BASEURL + "order/sendCarRecord";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				if (jo == null) jo = new JSONObject();

				try {
					String strResult = jo.optString("state", "");

					if (strResult.equals("success")) {
						listSendCarRecord.clear();
						String dataList = jo.optString("dataList");

						// Same null rewrite as in getPickStockList, with the text logged before
						// parsing; a missing or non-array dataList throws here as well and skips
						// the notification.
						dataList = dataList.replace("\"null\"", "\"\"").replace("null", "\"\"");
						System_Out.systemOut("getSendCarRecord-->dataList-->" + dataList);
						JSONArray jsonArray = new JSONArray(dataList);
						if (dataList != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject subItemObject = jsonArray.getJSONObject(i);

								SendedListItem item = new SendedListItem();
								item.setAssociateOrderNo(transferJSONData(subItemObject, "HandoverNumber"));
								item.setDestNetPoint(transferJSONData(subItemObject, "ObjectiveDeptid"));
								item.setAssociateOrderNoState(transferJSONData(subItemObject, "fcstate"));
								item.setSendedTime(transferJSONData(subItemObject, "DepartTime"));
								item.setPredictArrivingTime(transferJSONData(subItemObject, "ExpectArriveTime"));
								// Counts joined for display, e.g. TotalVotes "5" and TotalNumber
								// "20" give "5票/20件".
								item.setTotalTicketsAndCount(transferJSONData(subItemObject, "TotalVotes") + "票/" + transferJSONData(subItemObject, "TotalNumber") + "件");
								item.setTotalWeightAndCube(transferJSONData(subItemObject, "TotalWeight") + "KG/" + transferJSONData(subItemObject, "TotalVolume")+ "方");
								item.setCarNo(transferJSONData(subItemObject, "PlateNumber"));
								item.setDriverName(transferJSONData(subItemObject, "DriveName"));
								item.setDriverTel(transferJSONData(subItemObject, "DriveMoblie"));
								item.setDriverNameAndTel(transferJSONData(subItemObject, "DriveName")+ "," + transferJSONData(subItemObject, "DriveMoblie"));

								item.setBackDoorLock(transferJSONData(subItemObject, "BackDoorLock"));
								item.setSideDoorLock(transferJSONData(subItemObject, "SideDoorLock"));
								// The side lock comes first here, the reverse of the two setters
								// above: side "S1" and back "B2" give "S1/B2".
								item.setSecurityInfo(transferJSONData(subItemObject, "SideDoorLock") + "/" + transferJSONData(subItemObject, "BackDoorLock"));

								// add to list
								listSendCarRecord.add(item);
							}
						}
					}

					url += "?flag=getSendCarRecord";

					OnMessageResponse(url, jo, status);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		try {

			cb.param("deptId", depId);

			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			aq.ajax(cb);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Fetches the waybills of one handover number into listHandOverInfo.
	 */
	public void getHandOverInfo(String handoverNumber) {
		String url = ApiInterface.BASEURL + "order/getHandOverInfo";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				if (jo == null) jo = new JSONObject();

				try {
					String strResult = jo.optString("state", "");

					if (strResult.equals("success")) {
						listHandOverInfo.clear();
						String dataList = jo.optString("dataList");
						
						dataList = dataList.replace("\"null\"", "\"\"").replace("null", "\"\"");
						
						// Unlike the other two list calls, text that does not start with "["
						// becomes an empty array. A success reply without a list therefore gives
						// an empty listHandOverInfo and still reaches OnMessageResponse.
						JSONArray jsonArray = new JSONArray(dataList.startsWith("[") ? dataList : "[]");
						if (dataList != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject subItemObject = jsonArray.getJSONObject(i);
								
								HashMap<String, Object> hmsItem = new HashMap<String, Object>();

								// Values stay strings under the reply's own key names; unlike
								// getPickStockList, no number parsing happens here.
								hmsItem.put("Waybillid", transferJSONData(subItemObject,"Waybillid"));
								hmsItem.put("MakeDeptName", transferJSONData(subItemObject,"MakeDeptName"));
								hmsItem.put("Weight", transferJSONData(subItemObject,"Weight"));
								hmsItem.put("Volume", transferJSONData(subItemObject,"Volume"));
								hmsItem.put("Number", transferJSONData(subItemObject,"Number"));
								hmsItem.put("GoodsName", transferJSONData(subItemObject,"GoodsName"));
								hmsItem.put("Packing", transferJSONData(subItemObject,"Packing"));
								hmsItem.put("Station", transferJSONData(subItemObject,"Station"));
								hmsItem.put("TerminalDeptid", transferJSONData(subItemObject,"TerminalDeptid"));
								
								listHandOverInfo.add(hmsItem);
								
							}
						}
					}

					url += "?flag=getHandOverInfo";

					OnMessageResponse(url, jo, status);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		try {

			cb.param("handoverNumber", handoverNumber);
			
			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			aq.ajax(cb);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * All nine arguments go as form parameters under their own names; wayBillIdInfo is sent as one
	 * string whose format the caller decides.
	 */
	public void sendCarConfim(String deptId, String userName, String destDeptId, String carNo, String driverName, String driverMobile, String backDoorLock, String sideDoorLock, String wayBillIdInfo) {
		
		String url = ApiInterface.BASEURL + "order/sendCarConfim";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				if (jo == null) jo = new JSONObject();

				System_Out.systemOut("method-->sendCarConfim-->url-->" + url);
				System_Out.systemOut("method-->sendCarConfim-->object-->" + jo);
				
				try {
					String strResult = jo.optString("state", "");

					// Only top-level fields are copied; dataList is stored as a single map value,
					// not split into rows.
					if (strResult.equals("success")) {
						sendCarConfimInfo.clear();
						
						sendCarConfimInfo.put("state", transferJSONData(jo, "state"));
						sendCarConfimInfo.put("HandoverNumber", transferJSONData(jo, "HandoverNumber"));
						sendCarConfimInfo.put("dataList", transferJSONData(jo, "dataList"));
					}

					url += "?flag=sendCarConfim";

					OnMessageResponse(url, jo, status);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		try {

			cb.param("deptId", deptId);
			cb.param("userName", userName);
			cb.param("destDeptId", destDeptId);
			cb.param("carNo", carNo);
			cb.param("driverName", driverName);
			cb.param("driverMobile", driverMobile);
			cb.param("backDoorLock", backDoorLock);
			cb.param("sideDoorLock", sideDoorLock);
			cb.param("wayBillIdInfo", wayBillIdInfo);
			
			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			aq.ajax(cb);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Posts the handover number to cancel, along with the depot and user.
	 */
	public void cancleSendCar(String deptId, String handoverNumber, String userName) {
		
		String url = ApiInterface.BASEURL + "order/cancleSendCar";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				if (jo == null) jo = new JSONObject();

				System_Out.systemOut("method-->cancleSendCarInfo-->url-->" + url);
				System_Out.systemOut("method-->cancleSendCarInfo-->object-->" + jo);

				try {
					String strResult = jo.optString("state", "");

					if (strResult.equals("success")) {
						// Cleared and refilled only on success, so after a failed cancel the map
						// still holds the previous cancel's values.
						cancleSendCarInfo.clear();
						
						cancleSendCarInfo.put("state", transferJSONData(jo, "state"));
						cancleSendCarInfo.put("dataList", transferJSONData(jo, "dataList"));
					}

					url += "?flag=cancleSendCar";

					OnMessageResponse(url, jo, status);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		try {
			
			cb.param("deptId", deptId);
			cb.param("handoverNumber", handoverNumber);
			cb.param("userName", userName);

			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			aq.ajax(cb);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Posts deptId to getAllDept and keeps the whole success reply as text in strPointData;
	 * callers parse it themselves.
	 */
	public void getPointData(String deptId) {
		
		String url = ApiInterface.BASEURL + "order/getAllDept";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				if (jo == null) jo = new JSONObject();

				System_Out.systemOut("method-->getPointData-->url-->" + url);
				System_Out.systemOut("method-->getPointData-->object-->" + jo);

				try {
					String strResult = jo.optString("state", "");

					if (strResult.equals("success")) {
						strPointData = "";
						
						strPointData = jo.toString();

					}

					url += "?flag=getPointData";

					OnMessageResponse(url, jo, status);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		try {

			cb.param("deptId", deptId);

			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			aq.ajax(cb);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Posts depot and user to getCarNo; the whole success reply is kept as text in strCarNoData.
	 */
	public void getCarNo(String deptId, String userName) {
		
		String url = ApiInterface.BASEURL + "order/getCarNo";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				if (jo == null) jo = new JSONObject();

				System_Out.systemOut("method-->getCarNo-->url-->" + url);
				System_Out.systemOut("method-->getCarNo-->object-->" + jo);

				try {
					String strResult = jo.optString("state", "");

					if (strResult.equals("success")) {
						strCarNoData = "";
						
						strCarNoData = jo.toString();

					}

					url += "?flag=getCarNo";

					OnMessageResponse(url, jo, status);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		try {

			cb.param("deptId", deptId);
			cb.param("userName", userName);

			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			aq.ajax(cb);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Posts deptId, userName and carNo to getDriverInfo; the reply goes into strCarNoData, not a
	 * separate field.
	 */
	public void autoInputDriverInfo(String deptId, String userName, String carNo) {
		
		String url = ApiInterface.BASEURL + "order/getDriverInfo";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				if (jo == null) jo = new JSONObject();

				System_Out.systemOut("method-->getDriverInfo-->url-->" + url);
				System_Out.systemOut("method-->getDriverInfo-->object-->" + jo);

				try {
					String strResult = jo.optString("state", "");

					if (strResult.equals("success")) {
						// This writes the same field as getCarNo, so whichever of the two replies
						// arrives last overwrites the other.
						strCarNoData = "";
						
						strCarNoData = jo.toString();

					}

					url += "?flag=getDriverInfo";

					OnMessageResponse(url, jo, status);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		try {

			cb.param("deptId", deptId);
			cb.param("userName", userName);
			cb.param("carNo", carNo);

			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
			aq.ajax(cb);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
}
