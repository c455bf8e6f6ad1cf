/*
 * Sends terminal delivery requests to the server as POSTs and passes each reply to
 * OnMessageResponse, tagged by a "?flag=" suffix on the URL. Every method builds a BeeCallback,
 * adds its form parameters, sets the URL, JSON reply type and POST, then starts the request
 * through aq, some with a loading dialog. The two searches copy the "dataList" array of a
 * successful reply into the public lists searchResultTaskData and searchResultSupplierData before
 * notifying, so listeners can read those lists when the flag arrives. The other three calls
 * forward the reply without filling any list. Requests are asynchronous, so the lists change only
 * when a reply arrives, after the calling method has returned.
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

/**
 * Holds the Activity used for progress dialogs and the two result lists that callbacks refill; one
 * instance serves many requests, so a later successful search replaces what an earlier one left.
 */
public class TerminalTaskModel extends BaseModel{
    
    /**
     * Kept as an Activity because every MyProgressDialog here is built from it.
     */
    private Activity mContext;
    /**
     * Filled by getAllTaskInSearch with one map per dataList entry, each holding 21 waybill fields
     * copied under the same keys the reply uses.
     */
    public ArrayList<HashMap<String, Object>> searchResultTaskData = new ArrayList<HashMap<String, Object>>();
    /**
     * Filled by getTerminalSupplierList with wf_name, wf_tel and wf_addr for each supplier.
     */
    public ArrayList<HashMap<String, Object>> searchResultSupplierData = new ArrayList<HashMap<String, Object>>();
    
    public TerminalTaskModel(Context context) {
        super(context);
        // The cast throws ClassCastException when the context is not an Activity, so this model
        // can only be constructed from an Activity.
        mContext = (Activity) context;
    }
    
    /**
     * 搜索所有任务接口
     * @param deptId
     * @param searchType
     * @param userName
     * @param isShow
     */
    public void getAllTaskInSearch(String deptId, String searchType, String userName, boolean isShow){
        String url = ApiInterface.BASEURL + "order/getAllTaskInSearch";
        // Runs when the reply arrives. It fills the list before calling OnMessageResponse, so
        // listeners notified by that call see the new rows.
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // A failed request (network error, timeout, a reply that is not JSON) comes as null;
                // the listeners then get an empty reply, which is not "success".
                if (object == null) object = new JSONObject();
                try {
                    // Any reply whose state is not exactly "success", including the empty object
                    // made for a failed request, leaves searchResultTaskData untouched, so it
                    // still holds the rows of the last successful search.
                    if (!object.optString("state", "").equals("success")) {

                    } else {
                        // Cleared only once success is known; a successful reply with no dataList
                        // array therefore leaves the list empty.
                        searchResultTaskData.clear();
                        JSONArray dataList = object.optJSONArray("dataList");

                        if (dataList != null) {
                            for (int i = 0; i < dataList.length(); i++) {
                                // getJSONObject throws JSONException if an entry is not an object;
                                // control then jumps to the catch, OnMessageResponse is not
                                // called, and rows added before that entry stay in the list.
                                JSONObject subItemObject = dataList.getJSONObject(i);
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("waybillid", transferJSONData(subItemObject, "waybillid"));
                                map.put("Station", transferJSONData(subItemObject, "Station"));
                                map.put("Receiver", transferJSONData(subItemObject, "Receiver"));
                                map.put("ReceiverAddress", transferJSONData(subItemObject, "ReceiverAddress"));
                                map.put("ReceiveTel", transferJSONData(subItemObject, "ReceiveTel"));
                                map.put("Number", transferJSONData(subItemObject, "Number"));
                                map.put("ArriveNumber", transferJSONData(subItemObject, "ArriveNumber"));
                                map.put("ArriveTime", transferJSONData(subItemObject, "ArriveTime"));
                                map.put("Weight", transferJSONData(subItemObject, "Weight"));
                                map.put("Volume", transferJSONData(subItemObject, "Volume"));
                                map.put("ReceipType", transferJSONData(subItemObject, "ReceipType"));
                                map.put("ReceipNumber", transferJSONData(subItemObject, "ReceipNumber"));
                                map.put("GoodsState", transferJSONData(subItemObject, "GoodsState"));
                                map.put("SignState", transferJSONData(subItemObject, "SignState"));
                                map.put("ReceFreight", transferJSONData(subItemObject, "ReceFreight"));
                                map.put("ReceCollection", transferJSONData(subItemObject, "ReceCollection"));
                                map.put("ReceOther", transferJSONData(subItemObject, "ReceOther"));
                                map.put("ReceTotal", transferJSONData(subItemObject, "ReceTotal"));
                                map.put("SettlementIncome", transferJSONData(subItemObject, "SettlementIncome"));
                                map.put("ifwf", transferJSONData(subItemObject, "ifwf"));
                                map.put("DeliveryMode", transferJSONData(subItemObject, "DeliveryMode"));

                                searchResultTaskData.add(map);
                            }
                        }

                    }

                    // Changes only the callback's local url, not the request. For example,
                    // listeners receive BASEURL +
                    // "order/getAllTaskInSearch?flag=getAllTaskInSearch".
                    url = url + "?flag=" + "getAllTaskInSearch";
                    OnMessageResponse(url, object, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // Parameters and settings must all be in place before ajax starts the request. The chain
        // sets the target, asks for the reply parsed as a JSONObject and sends the form fields by
        // POST.
        try {
            cb.param("deptId", deptId);
            cb.param("searchType", searchType);
            cb.param("userName", userName);
            cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);

            // With isShow, a new dialog reading "加载中..." is handed to aq.progress for this
            // request; without it the request runs with no indicator.
            if (isShow) {
                MyProgressDialog mPro = new MyProgressDialog(mContext, "加载中...");
                aq.progress(mPro.mDialog).ajax(cb);
            } else {
                aq.ajax(cb);
            }
        } catch (Exception e) {
            // An exception while preparing or starting the request is only printed; the callback
            // then never runs, so no listener hears about this call.
            e.printStackTrace();
        }
    }
    
    /**查询供应商信息
     * @param deptId
     * @param userName
     * @param isShow
     */
    public void getTerminalSupplierList(String deptId, String userName, boolean isShow) {
        String url = ApiInterface.BASEURL + "order/getWfsupplierList";
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (object == null) object = new JSONObject();
                try {
                    // Uses the same success rule as the task search: on any other state,
                    // searchResultSupplierData keeps its previous entries.
                    if (!object.optString("state", "").equals("success")) {

                    } else {
                        searchResultSupplierData.clear();
                        JSONArray dataList = object.optJSONArray("dataList");

                        if (dataList != null) {
                            for (int i = 0; i < dataList.length(); i++) {
                                // A non-object entry ends the loop through JSONException, and the
                                // catch below skips notifying listeners, as in the task search.
                                JSONObject subItemObject = dataList.getJSONObject(i);
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("wf_name", transferJSONData(subItemObject, "wf_name"));
                                map.put("wf_tel", transferJSONData(subItemObject, "wf_tel"));
                                map.put("wf_addr", transferJSONData(subItemObject, "wf_addr"));

                                searchResultSupplierData.add(map);
                            }
                        }
                    }

                    // The flag "getWfsupplierList" is what listeners match on, not the method name
                    // getTerminalSupplierList.
                    url = url + "?flag=" + "getWfsupplierList";
                    OnMessageResponse(url, object, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        
        // Setup follows the same order as the task search: parameters first, then URL, type and
        // method, then ajax.
        try {
            cb.param("deptId", deptId);
            cb.param("searchType", userName);
            cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);

            // The dialog choice works as in getAllTaskInSearch: isShow decides whether aq.progress
            // receives a new loading dialog.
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
    
    /**添加外发条目接口
     * @param deptId
     * @param userName
     * @param supplierName
     * @param outGoingOrderNo
     * @param pickTel
     * @param pickAddr
     * @param payableFreight
     * @param payableSendCost
     * @param payableOtherCosts
     * @param remark
     * @param waybillId
     */
    public void addOutGoingEntrty(String deptId, String userName, String supplierName, String outGoingOrderNo, String pickTel,
                                  String pickAddr, String payableFreight, String payableSendCost, String payableOtherCosts,
                                  String remark, String waybillId){
        String url = ApiInterface.BASEURL + "order/addOutGoingEntrty";
        // Forwards the reply unchanged; no list is filled, so listeners must read the outcome from
        // the JSON object itself.
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (object == null) object = new JSONObject();
                // This try/catch compiles only because OnMessageResponse declares JSONException,
                // as it is the only call here that could throw it.
                try {
                    url = url + "?flag=" + "addOutGoingEntrty";
                    OnMessageResponse(url, object, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        
        try {
            // All eleven arguments go as form parameters under the names shown; only the server
            // reply tells whether the entry was added.
            cb.param("deptId", deptId);
            cb.param("userName", userName);
            cb.param("supplierName", supplierName);
            cb.param("outGoingOrderNo", outGoingOrderNo);
            cb.param("pickTel", pickTel);
            cb.param("pickAddr", pickAddr);
            cb.param("payableFreight", payableFreight);
            cb.param("payableSendCost", payableSendCost);
            cb.param("payableOtherCosts", payableOtherCosts);
            cb.param("remark", remark);
            cb.param("waybillId", waybillId);
            cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
            
            // Unlike the two searches, this always shows the loading dialog; there is no isShow
            // argument.
            MyProgressDialog mPro = new MyProgressDialog(mContext, "加载中...");
            aq.progress(mPro.mDialog).ajax(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**提交签收附件接口
     * @param deptId
     * @param userName
     * @param signMan
     * @param idCardType
     * @param idCardNo
     * @param imageAddrs
     * @param signType
     * @param waybillId
     */
    public void terminalSignEntry(String deptId, String userName, String signMan, String idCardType, String idCardNo, 
            String imageAddrs,int signType, String waybillId){
        String url = ApiInterface.BASEURL + "order/terminalSignEntry";
        // Like addOutGoingEntrty, the callback only tags the reply with its flag and forwards it;
        // nothing is stored in this model.
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (object == null) object = new JSONObject();
                try {
                    url = url + "?flag=" + "terminalSignEntry";
                    OnMessageResponse(url, object, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        
        try {
            cb.param("deptId", deptId);
            cb.param("waybillId", waybillId);
            cb.param("userName", userName);
            cb.param("signMan", signMan);
            cb.param("idCardType", idCardType);
            cb.param("idCardNo", idCardNo);
            cb.param("imageAddrs", imageAddrs);
            // signType is the only int parameter and is passed to param as given.
            cb.param("signType", signType);
            cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
            
            MyProgressDialog mPro = new MyProgressDialog(mContext, "加载中...");
            aq.progress(mPro.mDialog).ajax(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 终端签收接口
     * @param deptId
     * @param wayBillId
     * @param signMan
     * @param cardType
     * @param cardNumber
     * @param signType
     * @param imageAdds
     * @param userName
     */
    public void orderSign(String deptId, String wayBillId, String signMan, String cardType, String cardNumber,
                          int signType, String imageAdds, String userName) {
        // Posts to the "task/" path, while every other call in this class uses "order/".
        String url = ApiInterface.BASEURL + "task/orderSign";
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // A failed request is again replaced by an empty object, so listeners always
                // receive a non-null reply.
                if (object == null) object = new JSONObject();
                try {
                    url = url + "?flag=" + "terminalSignEntry";
                    OnMessageResponse(url, object, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        try {
            cb.param("deptId", deptId);
            // This endpoint spells its fields wayBillId, cardType, cardNumber and imageAdds,
            // different from the waybillId, idCardType, idCardNo and imageAddrs names that
            // terminalSignEntry sends.
            cb.param("wayBillId", wayBillId);
            cb.param("signMan", signMan);
            cb.param("cardType", cardType);
            cb.param("cardNumber", cardNumber);
            cb.param("signType", signType);
            cb.param("imageAdds", imageAdds);
            cb.param("userName", userName);
            
            // Each value is passed to System_Out.systemOut with a label such as "deptId-->", after
            // the parameters are already set on the callback.
            System_Out.systemOut("deptId-->" + deptId);
            System_Out.systemOut("wayBillId-->" + wayBillId);
            System_Out.systemOut("signMan-->" + signMan);
            System_Out.systemOut("cardType-->" + cardType);
            System_Out.systemOut("cardNumber-->" + cardNumber);
            System_Out.systemOut("signType-->" + signType);
            System_Out.systemOut("imageAdds-->" + imageAdds);
            System_Out.systemOut("userName-->" + userName);
            // The request settings come after the parameters and the System_Out calls, and ajax
            // below starts the request.
            cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);

            // The loading dialog is always shown here, as in the other two calls that have no
            // isShow argument.
            MyProgressDialog mPro = new MyProgressDialog(mContext, "加载中...");
            aq.progress(mPro.mDialog).ajax(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
