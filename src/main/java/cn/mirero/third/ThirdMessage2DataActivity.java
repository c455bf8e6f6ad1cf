/*
 * Lists third-party tasks for the signed-in user's department. It loads them through ThirdModel
 * and shows only those whose taskstate fits the type passed in the launching intent. Each
 * successful reply from the model rebuilds the rows from its listAllThirdTask under that state
 * rule and sets a new adapter. The search box instead matches waybill numbers over the model's
 * whole list, so its results ignore the state rule until the next reply replaces them. Tapping a
 * row opens ThirdDetailActivity with that row's map, and a RESULT_OK from it fetches again through
 * onRefresh.
 */
package cn.mirero.third;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mirero.model.ThirdModel;
import cn.mirero.utils.System_Out;
import cn.mirero.views.FilterLinear4Layout;
import cn.mirero.views.MySearchView;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.solrolix.ljstudio.library.ConvertUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方申请--订单
 */
public class ThirdMessage2DataActivity extends BaseActivity implements FilterLinear4Layout.ONItemClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener,BusinessResponse {
    
    private MySearchView mySearchView;
    private ThirdModel dataModel;
    private XListView listView;
    /**
     * Replaced by a new instance on each successful reply, so item clicks read from the rows now
     * on screen.
     */
    private MyAdapter adapter;
    private BeeFrameworkApp app;
    private String deptId;
    private String userName;
    private String type;
    /**
     * Set true when a refresh starts and back to false once a reply arrives, whether it succeeded
     * or not.
     */
    private boolean isRefresh;
    private String searchType = "1";
    
    /**
     * Tags the detail screen's request so that onActivityResult reacts only to its result.
     */
    private int ACTIVITY_REQUEST_DETAIL_CODE = 100;// 请求码
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_message_2_data);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setupView() {
        mySearchView = (MySearchView) findViewById(R.id.id_message_2_data_search_ev);
        listView = (XListView) findViewById(R.id.id_message_2_data_listview);
        listView.setRefreshTime();
        listView.setPullRefreshEnable(true);
        // Load-more stays off, which is why onLoadMore has nothing to do.
        listView.setPullLoadEnable(false);
        // setListener registers this listener again with id 0, and onRefresh ignores the id, so
        // both registrations behave alike.
        listView.setXListViewListener(this, 1);
    }

    @Override
    public void initValue() {
        openActivityBack();
        setActivityTitleValue("任务列表");
        Intent intent = getIntent();
        // The type extra selects the state rule in filterData(). It must be present, because that
        // filter calls contains on it.
        type = intent.getStringExtra("type");
        
        app = BeeFrameworkApp.getInstance();
        // Department and user name are read once here and reused for every later refresh.
        deptId = app.getUser_2().getDeptid();
        userName = app.getUser_2().getUsername();
        
        dataModel = new ThirdModel(this);
        dataModel.addResponseListener(this);
        // The list stays empty until the first response arrives; a search before that finds nothing.
        dataModel.getAllThirdListTask(deptId, userName,true);
        // Starts with an empty list so the view can draw before any data arrives.
        adapter = new MyAdapter(new ArrayList<HashMap<String, Object>>());
        listView.setAdapter(adapter);
    }

    @Override
    public void setListener() {
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this, 0);
        
        mySearchView.addSearchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchValue = mySearchView.getSearchValue();
                // An empty search shows a hint and leaves the rows as they are.
                if(TextUtils.isEmpty(searchValue)) {
                    showToast("请输入关键字");
                }else {
                    // The adapter keeps its instance here, so setData followed by
                    // notifyDataSetChanged is enough to show the matches.
                    ArrayList<HashMap<String, Object>> listFilterData = filterData(searchValue);
                    adapter.setData(listFilterData);
                    adapter.notifyDataSetChanged();
                    showToast("查询成功");
                }
            }
        });
    }
    
    /**
     * @param value，查询的值
     */
    private ArrayList<HashMap<String, Object>> filterData(String value) {
        // Matching is a case-insensitive substring test, so the value "ab1" keeps a waybill
        // "XAB12". Every map in the model's list must hold a waybillid, since toString is called
        // on it.
        ArrayList<HashMap<String, Object>> listFilterData = new ArrayList<HashMap<String,Object>>();
        for (int i = 0; i < dataModel.listAllThirdTask.size(); i++) {
            HashMap<String, Object> map = dataModel.listAllThirdTask.get(i);
            String strWaybillId = map.get("waybillid").toString().toLowerCase();//运单号
            if(strWaybillId.contains(value.toLowerCase())){
                listFilterData.add(map);
            }
        }
        
        return listFilterData;
    }

    @Override
    public void onClick(int position, int flag) {
    }

    private ArrayList<HashMap<String, Object>> filterData() {
        // Uses the first type keyword found: 下发分配 keeps 未受理, 提货 keeps 已受理, and 安装 keeps 已预约. A
        // type matching none of these gives an empty list, and a type holding both 提货 and 安装 uses
        // only the 提货 rule.
        ArrayList<HashMap<String, Object>> listFilterData = new ArrayList<HashMap<String,Object>>();
        for (int i = 0; i < dataModel.listAllThirdTask.size(); i++) {
            HashMap<String, Object> map = dataModel.listAllThirdTask.get(i);
            String strState = map.get("taskstate").toString();
            if(type.contains("下发分配")) {
                if(strState.contains("未受理")) {
                    listFilterData.add(map);
                }
            }else if(type.contains("提货")) {
                if(strState.contains("已受理")) {
                    listFilterData.add(map);
                }
            }else if(type.contains("安装")) {//安装
                if(strState.contains("已预约")) {
                    listFilterData.add(map);
                }
            }
        }
        return listFilterData;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the pull-refresh header and the list footer carry no row (id -1)
        if (id < 0) {
            return;
        }
        Intent intent = new Intent(this, ThirdDetailActivity.class);
        // Position 0 is taken by the pull-refresh header, so the adapter row is one less than the
        // list position.
        HashMap<String, Object> hashMap = adapter.getItem(position - 1);
        // The whole row map travels to the detail screen as a Serializable extra.
        intent.putExtra("data", hashMap);
        startActivityForResult(intent, ACTIVITY_REQUEST_DETAIL_CODE);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(ACTIVITY_REQUEST_DETAIL_CODE == requestCode) {
            // Only RESULT_OK reloads. A cancelled detail screen keeps the current rows and any
            // search result.
            if(resultCode == Activity.RESULT_OK) {
                onRefresh(0);
            }
        }
    }
    
    @Override
    public void onRefresh(int id) {
        isRefresh = true;
        // Pull-to-refresh and a return from the detail screen both fetch the full task list again
        // through this call.
        dataModel.getAllThirdListTask(deptId, userName,false);
    }

    @Override
    public void onLoadMore(int id) {
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        System_Out.systemOut(jo.toString());
        // Stops the pull header before the state is checked, so it ends on failure as well as on
        // success.
        listView.stopRefresh();
        // Every reply is handled the same way, whatever its url.
        if (jo.optString("state", "").equals("success")) {//success--成功
            ArrayList<HashMap<String, Object>> filterData = filterData();
            // Setting a new adapter, rather than calling setData, also drops any search result
            // that was showing.
            adapter = new MyAdapter(filterData);
            listView.setAdapter(adapter);
        } else {
            // On failure the current rows stay, and the toast shows the server's msg, or an empty
            // text if there is none.
            showToast(jo.optString("msg", ""));
        }

        isRefresh = false;
    }

    /**
     * Orders task maps by Uptime, earliest first. Each value goes through ConvertUtil.stringToDate
     * and is then parsed back with the yyyy-MM-dd HH:mm:ss pattern. It never returns 0: two equal
     * times give -1 whichever order they are passed in.
     */
    private class SortByDate implements Comparator<HashMap<String, Object>> {
        @Override
        public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
            String l = ConvertUtil.stringToDate(lhs.get("Uptime").toString());
            String r = ConvertUtil.stringToDate(rhs.get("Uptime").toString());
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date lDate = null;
            Date rDate = null;
            try {
                lDate = format.parse(l);
                rDate = format.parse(r);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return lDate.after(rDate) ? 1 : -1;
        }
    }

    /**
     * 列表适配器
     */
    private class MyAdapter extends BaseAdapter {
        /**
         * The rows on screen. setData only swaps this reference, so the caller must notify the
         * list afterwards.
         */
        ArrayList<HashMap<String, Object>> data;
        
        public MyAdapter(ArrayList<HashMap<String, Object>> data) {
            this.data = data;
        }
        
        public void setData(ArrayList<HashMap<String, Object>> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public HashMap<String, Object> getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, because the task maps carry no numeric id.
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Each row is a container whose text lines are added in code rather than laid out
                // in the XML.
                convertView = View.inflate(ThirdMessage2DataActivity.this, R.layout.fragment_terminal_task_list, null);
                holder.bodyLayout = (LinearLayout) convertView.findViewById(R.id.terminal_task_list_ll);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Bound on every call, for fresh and recycled views alike, because the row's text
            // views are rebuilt each time.
            setListItemValue(holder, position);
            return convertView;
        }

        private class ViewHolder {
            LinearLayout bodyLayout;
        }

        private void setListItemValue(ViewHolder holder, int position) {
            HashMap<String, Object> map = getItem(position);
            // Clears the previous item's lines first. Without this, a recycled row would stack six
            // new lines on top of the old ones.
            holder.bodyLayout.removeAllViews();
            holder.bodyLayout.addView(createTextView("运单号："+map.get("waybillid").toString()));
            holder.bodyLayout.addView(createTextView("任务下发时间："+ConvertUtil.stringToDate(map.get("Uptime").toString())));
            holder.bodyLayout.addView(createTextView("预约安装时间："+ConvertUtil.stringToDate(map.get("Fixtime").toString())));
            // An empty fixcost shows as 0元. Both branches wrap the amount in a red font tag that
            // createTextView renders.
            if(TextUtils.isEmpty(map.get("fixcost").toString())) {
                holder.bodyLayout.addView(createTextView("安装费用：<font color='#ff0000'>0元</font>"));
            }else {
                holder.bodyLayout.addView(createTextView("安装费用：<font color='#ff0000'>" + map.get("fixcost").toString() + "元</font>"));
            }
            holder.bodyLayout.addView(createTextView("任务状态："+map.get("taskstate").toString()));
            holder.bodyLayout.addView(createTextView("收货地址："+map.get("receaddr").toString()));
        }

        /**
         * Every line goes through Html.fromHtml so the font tags show as color. The text itself is
         * gray, 18sp, with 2 pixels of top padding.
         */
        private View createTextView(String txt) {
            TextView tv = new TextView(ThirdMessage2DataActivity.this);
            tv.setTextColor(Color.parseColor("#646464"));//gray
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tv.setPadding(0, 2, 0, 0);
            tv.setText(Html.fromHtml(txt));
            return tv;
        }
    }
}
