/*
 * Fetches the daily business report for one department and date, and keeps each returned row as a
 * map in a public list. getBusinessDailyList posts the request through the inherited aq object.
 * Its callback rebuilds listBusinessDaily from the reply's dataList array and only then hands the
 * reply to OnMessageResponse, so anything reacting to that call finds the list already filled. The
 * list is cleared only on a success reply, so after a failed request it still holds the earlier
 * rows.
 */
package cn.mirero.model;

import android.app.Activity;
import android.content.Context;

import cn.mirero.utils.ApiInterface;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessDailyModel extends BaseModel {
    private Activity mContext;

    public BusinessDailyModel(Context context) {
        super(context);
        // The cast makes construction fail with a ClassCastException when the given Context is not
        // an Activity.
        this.mContext = (Activity) context;
    }

    /**
     * Each map holds the seventeen report figures of one dataList element, under the same keys as
     * in the JSON. Read it once OnMessageResponse has reported this request.
     */
    public ArrayList<HashMap<String, Object>> listBusinessDaily = new ArrayList<HashMap<String, Object>>();

    public void getBusinessDailyList(String depId, String newDay) {
        String url = ApiInterface.BASEURL + "manageReport/getManageReport";
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                // A failed request (network error, timeout, a reply that is not JSON) comes as null;
                // the listeners then get an empty reply, which is not "success".
                if (jo == null) jo = new JSONObject();
                try {
                    // Only a reply whose state is exactly "success" touches the list; any other
                    // reply goes straight on to OnMessageResponse below.
                    if (jo.optString("state", "").equals("success")) {
                        listBusinessDaily.clear();
                        // The quoted form is replaced first, because replacing the bare null alone
                        // would turn "null" into """" and break parsing. For example,
                        // [{"Balance":null}] becomes [{"Balance":""}].
                        String dataList = jo.optString("dataList")
                                .replace("\"null\"", "\"\"").replace("null", "\"\"");
                        // A missing dataList gives an empty string, and a non-array value such as
                        // an object also fails the "[" test. Both parse as [] and leave the list
                        // empty.
                        JSONArray jsonArray = new JSONArray(dataList.startsWith("[") ? dataList : "[]");
                        if (dataList != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // An element that is not an object throws JSONException here. That
                                // skips OnMessageResponse and leaves the list holding only the
                                // rows added so far.
                                JSONObject subItemObject = jsonArray.getJSONObject(i);
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("TotalVotes",transferJSONData(subItemObject,"TotalVotes"));
                                map.put("TotalWeight",transferJSONData(subItemObject,"TotalWeight"));
                                map.put("TotalVolume",transferJSONData(subItemObject,"TotalVolume"));
                                map.put("TotalNumber",transferJSONData(subItemObject,"TotalNumber"));

                                map.put("NetTurnover",transferJSONData(subItemObject,"NetTurnover"));
                                map.put("Cashmoney",transferJSONData(subItemObject,"Cashmoney"));
                                map.put("Resignmoney",transferJSONData(subItemObject,"Resignmoney"));
                                map.put("Arrpaymoney",transferJSONData(subItemObject,"Arrpaymoney"));
                                map.put("Owemoney",transferJSONData(subItemObject,"Owemoney"));
                                map.put("SettlementIncome",transferJSONData(subItemObject,"SettlementIncome"));
                                map.put("SettlementCost",transferJSONData(subItemObject,"SettlementCost"));
                                map.put("Difference",transferJSONData(subItemObject,"Difference"));
                                map.put("Balance",transferJSONData(subItemObject,"Balance"));

                                map.put("TotalReceivables",transferJSONData(subItemObject,"TotalReceivables"));
                                map.put("TotalPay",transferJSONData(subItemObject,"TotalPay"));
                                map.put("CashBalance",transferJSONData(subItemObject,"CashBalance"));
                                map.put("BankBalance",transferJSONData(subItemObject,"BankBalance"));
                                listBusinessDaily.add(map);
                            }
                        }
                    }
                    // This url is the callback's own parameter, not the outer variable. The flag
                    // suffix marks which request the reply answers.
                    url = url + "?flag=getBusinessDailyList";
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        try {
            // The department goes under the key deptid and the date under SearcDate, spelled as
            // the request sends them.
            cb.param("deptid", depId);
            cb.param("SearcDate", newDay);
            cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
            // The request is asynchronous, so this method returns before the callback fills the
            // list. An exception while setting up the request is only printed.
            aq.ajax(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
