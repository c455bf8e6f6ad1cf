/*
 * Runs the arrival side of handover orders against the server: it lists orders due to arrive at a
 * department, the waybills inside one handover, and orders already signed, and it signs or cancels
 * a sign-off. Each call posts through the inherited aq object with a BeeCallback. The three list
 * calls rebuild their own public list from the reply's dataList before passing the reply to
 * OnMessageResponse. The sign and cancel calls fill nothing and pass the reply straight on. Each
 * callback appends its own flag to the url, so replies to the different calls can be told apart.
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckGoodsModel extends BaseModel {
    private Activity mContext;

    public CheckGoodsModel(Context context) {
        super(context);
        // The cast makes construction fail with a ClassCastException when the given Context is not
        // an Activity.
        this.mContext = (Activity) context;
    }

    /**
     * Filled by getAllArriveOrderList, one map per dataList element with the thirteen keys put
     * below. It is cleared only on a success reply, so a failed request leaves the earlier rows in
     * place.
     */
    public ArrayList<HashMap<String, Object>> listArriveOrder = new ArrayList<HashMap<String, Object>>();

    public void getAllArriveOrderList(String depId) {
        String url = ApiInterface.BASEURL + "order/getAllArriveOrder";
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                // A failed request (network error, timeout, a reply that is not JSON) comes as null;
                // the listeners then get an empty reply, which is not "success".
                if (jo == null) jo = new JSONObject();
                try {
                    // A reply whose state is not exactly "success", including the empty object
                    // made for a null reply, leaves the list untouched and still goes on to
                    // OnMessageResponse.
                    if (jo.optString("state", "").equals("success")) {
                        listArriveOrder.clear();
                        // The quoted "null" is replaced before the bare null; the other order
                        // would turn "null" into """" and the array would no longer parse. For
                        // example, {"DriveName":null} becomes {"DriveName":""}.
                        String dataList = jo.optString("dataList").replace("\"null\"", "\"\"").replace("null", "\"\"");
                        // A missing dataList gives an empty string. That string, like any value
                        // not starting with "[", parses as [] and leaves the list empty after the
                        // clear.
                        JSONArray listHandOverArrays = new JSONArray(dataList.startsWith("[") ? dataList : "[]");
                        if (dataList != null) {
                            for (int i = 0; i < listHandOverArrays.length(); i++) {
                                // An element that is not an object throws JSONException here. The
                                // catch then prints it, OnMessageResponse is not reached, and the
                                // list keeps only the rows added before that element.
                                JSONObject subItemObject = listHandOverArrays.getJSONObject(i);
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("HandoverNumber",transferJSONData(subItemObject,"HandoverNumber"));//交接单号
                                map.put("OriginDept",transferJSONData(subItemObject,"OriginDept"));//起点仓库
                                map.put("DepartTime",transferJSONData(subItemObject,"DepartTime"));//发车时间
                                map.put("ExpectArriveTime",transferJSONData(subItemObject,"ExpectArriveTime"));//预计到达时间

                                map.put("TotalVotes",transferJSONData(subItemObject,"TotalVotes"));// 总票数
                                map.put("TotalNumber",transferJSONData(subItemObject,"TotalNumber"));// 总件数
                                map.put("TotalWeight",transferJSONData(subItemObject,"TotalWeight"));//总重量
                                map.put("TotalVolume",transferJSONData(subItemObject,"TotalVolume"));//总体积

                                map.put("PlateNumber",transferJSONData(subItemObject,"PlateNumber"));//  车牌号
                                map.put("DriveName",transferJSONData(subItemObject,"DriveName"));//  驾驶员名字
                                map.put("DriveMoblie",transferJSONData(subItemObject,"DriveMoblie"));//  驾驶员电话
                                map.put("SideDoorLock",transferJSONData(subItemObject,"SideDoorLock"));//  侧门锁号
                                map.put("BackDoorLock",transferJSONData(subItemObject,"BackDoorLock"));//  后门锁号
                                listArriveOrder.add(map);
                            }
                        }
                    }
                    // The flag names this call, so the url given to OnMessageResponse tells this
                    // reply apart from the model's other requests.
                    url = url + "?flag=getAllArriveOrderList";
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        try {
            // The department is sent under the key deptId; the callback runs later, after this
            // method has returned.
            cb.param("deptId", depId);
            cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
            // An exception while setting up the request is only printed, so the caller should not
            // wait on a reply that was never sent.
            aq.ajax(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filled by getHandOverInfo, one map per waybill of the requested handover with ten keys. Like
     * the other lists, it is cleared only on success.
     */
    public ArrayList<HashMap<String, Object>> listHandOverInfo = new ArrayList<HashMap<String, Object>>();

    public void getHandOverInfo(String handoverNumber) {
        String url = ApiInterface.BASEURL + "order/getHandOverInfo";
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                if (jo == null) jo = new JSONObject();
                try {
                    if (jo.optString("state", "").equals("success")) {
                        // The whole reply text goes to System_Out.systemOut, and only for a
                        // success reply.
                        System_Out.systemOut("getHandOverInfo-->" + jo.toString());
                        listHandOverInfo.clear();
                        String dataList = jo.optString("dataList").replace("\"null\"", "\"\"").replace("null", "\"\"");
                        // Same null rewriting and empty fallback as the other list calls: a
                        // dataList that is missing or is not an array gives an empty list.
                        JSONArray listHandOverArrays = new JSONArray(dataList.startsWith("[") ? dataList : "[]");
                        if (dataList != null) {
                            for (int i = 0; i < listHandOverArrays.length(); i++) {
                                JSONObject subItemObject = listHandOverArrays.getJSONObject(i);
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("Waybillid", transferJSONData(subItemObject, "Waybillid"));//运单号
                                map.put("MakeDeptName", transferJSONData(subItemObject, "MakeDeptName"));//开票部门
                                map.put("Number", transferJSONData(subItemObject, "Number"));// 件数
                                map.put("Weight", transferJSONData(subItemObject, "Weight"));// 重量
                                map.put("Volume", transferJSONData(subItemObject, "Volume"));//体积
                                map.put("GoodsName", transferJSONData(subItemObject, "GoodsName"));//货物名称
                                map.put("Packing", transferJSONData(subItemObject, "Packing"));// 包装
                                map.put("Station", transferJSONData(subItemObject, "Station"));// 车站
                                map.put("TerminalDeptid", transferJSONData(subItemObject, "TerminalDeptid"));//终点部门
                                // This is each row's own state field, separate from the reply's
                                // top-level state checked above.
                                map.put("state", transferJSONData(subItemObject, "state"));// 状态
                                listHandOverInfo.add(map);
                            }
                        }
                    }
                    // The flag lets a receiver of OnMessageResponse tell a handover-detail reply
                    // apart from the order lists.
                    url = url + "?flag=getHandOverInfo";
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        try {
            // Only the handover number is sent here, without a department.
            cb.param("handoverNumber", handoverNumber);
            cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
            aq.ajax(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filled by allSignedOrderList with the same thirteen keys as listArriveOrder plus ArriveMan.
     * It is cleared only on a success reply.
     */
    public ArrayList<HashMap<String, Object>> listSignedOrder = new ArrayList<HashMap<String, Object>>();

    public void allSignedOrderList(String depId) {
        String url = ApiInterface.BASEURL + "order/allSignedOrder";
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                if (jo == null) jo = new JSONObject();
                try {
                    if (jo.optString("state", "").equals("success")) {
                        listSignedOrder.clear();
                        // Quoted "null" is turned into "" before the bare null, so no value ends
                        // up as four quotes; a missing or non-array dataList becomes [].
                        String dataList = jo.optString("dataList").replace("\"null\"", "\"\"").replace("null", "\"\"");
                        JSONArray listHandOverArrays = new JSONArray(dataList.startsWith("[") ? dataList : "[]");
                        if (dataList != null) {
                            for (int i = 0; i < listHandOverArrays.length(); i++) {
                                JSONObject subItemObject = listHandOverArrays.getJSONObject(i);
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("HandoverNumber",transferJSONData(subItemObject,"HandoverNumber"));//交接单号
                                map.put("OriginDept",transferJSONData(subItemObject,"OriginDept"));//起点仓库
                                map.put("DepartTime",transferJSONData(subItemObject,"DepartTime"));//发车时间
                                map.put("ExpectArriveTime",transferJSONData(subItemObject,"ExpectArriveTime"));//预计到达时间

                                map.put("TotalVotes",transferJSONData(subItemObject,"TotalVotes"));// 总票数
                                map.put("TotalNumber",transferJSONData(subItemObject,"TotalNumber"));// 总件数
                                map.put("TotalWeight",transferJSONData(subItemObject,"TotalWeight"));//总重量
                                map.put("TotalVolume",transferJSONData(subItemObject,"TotalVolume"));//总体积

                                map.put("PlateNumber",transferJSONData(subItemObject,"PlateNumber"));//  车牌号
                                map.put("DriveName",transferJSONData(subItemObject,"DriveName"));//  驾驶员名字
                                map.put("DriveMoblie",transferJSONData(subItemObject,"DriveMoblie"));//  驾驶员电话
                                map.put("SideDoorLock",transferJSONData(subItemObject,"SideDoorLock"));//  侧门锁号
                                map.put("BackDoorLock",transferJSONData(subItemObject,"BackDoorLock"));//  后门锁号
                                // ArriveMan is the only key these rows add to the arrive-order
                                // fields.
                                map.put("ArriveMan",transferJSONData(subItemObject,"ArriveMan"));//  签收人名字
                                listSignedOrder.add(map);
                            }
                        }
                    }
                    // The flag tells this reply apart from getAllArriveOrderList, whose rows share
                    // most of the same keys.
                    url = url + "?flag=allSignedOrderList";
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

    /***
     * 取消签收
     */
    public void cancleSignedOrder(String depId, String handoverNumber, String userName) {
        String url = ApiInterface.BASEURL + "order/cancleSignedOrder";
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                if (jo == null) jo = new JSONObject();
                try {
                    // A success reply needs no local work here. Success and failure alike go on to
                    // OnMessageResponse unchanged, so whoever receives it must read the reply's
                    // state to learn the outcome.
                    if (jo.optString("state", "").equals("success")) {
                    }
                    url = url + "?flag=cancleSignedOrder";
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        try {
            // The department, handover number and user name are sent as given; none of the model's
            // lists change after this call.
            cb.param("deptId", depId);
            cb.param("handoverNumber", handoverNumber);
            cb.param("userName", userName);
            cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
            aq.ajax(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 签收
     */
    public void signOrder(String depId, String handoverNumber, String userName, int arriveType) {
        String url = ApiInterface.BASEURL + "order/signOrder";
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                if (jo == null) jo = new JSONObject();
                try {
                    // Like the cancel call, this fills no list. The reply, successful or not,
                    // reaches OnMessageResponse as received.
                    if (jo.optString("state", "").equals("success")) {
                    }
                    url = url + "?flag=signOrder";
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        try {
            cb.param("deptId", depId);
            cb.param("userName", userName);
            cb.param("handoverNumber", handoverNumber);
            // arriveType is the only non-string parameter in this model and is sent as the int
            // passed in.
            cb.param("arriveType", arriveType);
            cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
            aq.ajax(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
