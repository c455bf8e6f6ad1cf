/*
 * Lists the tasks that TerminalTaskModel returns for search type "2", inflating the same layout as
 * the type-"1" list but labelling rows with handover numbers and receipt mode. Requests go out
 * from initValue and onRefresh, and OnMessageResponse handles every reply. It puts the model's
 * full list back into the adapter only after a pull-to-refresh. The search box and the two
 * delivery-mode buttons each build a fresh list from the model's data, so the most recent one
 * wins, while sorting only flips the read order. A row tap opens TerminalTaskDetailActivity with
 * plain startActivity, so returning from it does not reload the list.
 */
package cn.mirero.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mirero.model.TerminalTaskModel;
import cn.mirero.terminal.TerminalTaskDetailActivity;
import cn.mirero.utils.System_Out;
import cn.mirero.views.FilterLinearLayout;
import cn.mirero.views.MySearchView;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.model.BusinessResponse;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TerminalTaskFragment2 extends BaseFragment implements FilterLinearLayout.ONItemClickListener,
        AdapterView.OnItemClickListener, XListView.IXListViewListener, BusinessResponse {
    private TerminalTaskModel dataModel;
    private MyAdapter adapter;
    private XListView listView;
    private MySearchView mySearchView;
    private FilterLinearLayout filterLinearLayout;
    private BeeFrameworkApp app;
    private String userName;
    /**
     * Reverses the adapter's read order while true; filter button 0 flips it.
     */
    private boolean sortFlag;
    /**
     * Hides rows whose DeliveryMode contains "自提" at the next filterData() run while true.
     */
    private boolean selfGetFlag;
    /**
     * Hides rows whose DeliveryMode contains "送货" at the next filterData() run while true.
     */
    private boolean deliverFlag;

    /**
     * True only between onRefresh and the next reply, which is what lets that reply replace the
     * adapter's list.
     */
    private boolean isRefresh;
    /**
     * Selects which task set the model requests, and is handed to the detail screen as "type".
     */
    private String searchType = "2";

    private String deptId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_terminal_task1, container, false);
    }

    @Override
    public void setupView(View v) {
        mySearchView = (MySearchView) v.findViewById(R.id.terminal_search_ev);
        filterLinearLayout = (FilterLinearLayout) v.findViewById(R.id.terminal_task_filter_ll);
        listView = (XListView) v.findViewById(R.id.terminal_listview);

        listView.setPullRefreshEnable(true);
        listView.setRefreshTime();
        listView.setPullLoadEnable(false);
    }

    @Override
    public void initValue(View v) {
        app = BeeFrameworkApp.getInstance();
        // Both values are captured once and reused for each reload.
        deptId = app.getUser_2().getDeptid();
        userName = app.getUser_2().getUsername();
        dataModel = new TerminalTaskModel(getActivity());
        // The listener must be in place before the first request so that its reply is handled.
        dataModel.addResponseListener(this);
        dataModel.getAllTaskInSearch(deptId, searchType, userName, true);

        // The adapter shares the model's current list object, so no copy exists at start. listView
        // comes from setupView, which must have run first.
        adapter = new MyAdapter(dataModel.searchResultTaskData);
        listView.setAdapter(adapter);
    }

    @Override
    public void setListener(View v) {
        filterLinearLayout.setOnItemClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this, 0);
        mySearchView.addSearchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search rebuilds from the model's complete list, so an earlier delivery
                // filter is lost from view while its flags remain set.
                String searchValue = mySearchView.getSearchValue();
                // 过滤数据
                ArrayList<HashMap<String, Object>> filterData = filterData(searchValue);
                // 更新数据，刷新视图
                adapter.setData(filterData);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private ArrayList<HashMap<String, Object>> filterData(String searchValue) {
        // 遍历源数据，将符合搜索条件的数据添加到新数据源
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
        // Case-insensitive substring match on "waybillid": "7a" keeps "W17A" since "w17a" contains
        // "7a". A blank search keeps all rows. A row without "waybillid" cannot be filtered.
        for (int i = 0; i < dataModel.searchResultTaskData.size(); i++) {
            HashMap<String, Object> hashMap = dataModel.searchResultTaskData.get(i);
            String waybillid = hashMap.get("waybillid").toString().toLowerCase();
            if (waybillid.contains(searchValue.toLowerCase())) {
                arrayList.add(hashMap);
            }
        }
        return arrayList;
    }

    @Override
    public void onClick(int position, int flag) {
        // 过滤按钮点击事件
        switch (position) {
            case 0:
                // 排序
                sortFlag = !sortFlag;
                adapter.notifyDataSetChanged();
                break;
            case 1:
                // 自提过滤，先将数据重新过滤一遍，在设置数据，最后刷新视图
                selfGetFlag = !selfGetFlag;
                // Both flags are applied in one pass over the full list, so the two filters add up
                // while any search result is thrown away.
                ArrayList<HashMap<String, Object>> selfGetData = filterData();
                adapter.setData(selfGetData);
                adapter.notifyDataSetChanged();
                break;
            case 2:
                // 送货
                deliverFlag = !deliverFlag;
                ArrayList<HashMap<String, Object>> deliverData = filterData();
                adapter.setData(deliverData);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    private ArrayList<HashMap<String, Object>> filterData() {
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < dataModel.searchResultTaskData.size(); i++) {
            HashMap<String, Object> hashMap = dataModel.searchResultTaskData.get(i);
            String deliveryMode = hashMap.get("DeliveryMode").toString();
            // Rows are dropped only when an active flag matches: with deliverFlag alone on, "送货"
            // rows go and all others stay.
            if (!(selfGetFlag && deliveryMode.contains("自提")) && !(deliverFlag && deliveryMode.contains("送货"))) {
                arrayList.add(hashMap);
            }
        }
        return arrayList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the pull-refresh header and the list footer carry no row (id -1)
        if (id < 0) {
            return;
        }
        // ListView点击事件  跳转详情
        // 参数1表示待跳转的Activity
        Intent intent = new Intent(getActivity(), TerminalTaskDetailActivity.class);
        // 参数2表示listView列表值集合
        HashMap<String, Object> hashMap = adapter.getItem(position - 1);
        intent.putExtra("data", hashMap);
        intent.putExtra("type", searchType);
        // No result is requested, so nothing here refreshes the list after the detail screen
        // closes.
        startActivity(intent);

    }

    @Override
    public void onRefresh(int id) {
        // Set before the request so that the reply swaps the model's full list back into the
        // adapter.
        isRefresh = true;
        dataModel.getAllTaskInSearch(deptId, searchType, userName, false);
    }

    @Override
    public void onLoadMore(int id) {
        // 上拉加载不需要处理
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        System_Out.systemOut(jo.toString());
        // Called for every reply, so the pull header is ended on failure as well as on success.
        listView.stopRefresh();
        if (jo.optString("state", "").equals("success")) {
            if (isRefresh) {
                // This also undoes any search or delivery filter, while the filter flags keep
                // their values.
                adapter.setData(dataModel.searchResultTaskData);
            }
            adapter.notifyDataSetChanged();
        } else {
            // A failed state shows the server's "msg" and keeps the current rows.
            showToast(jo.optString("msg", ""));
        }
        isRefresh = false;
    }


    /**
     * Reads from whatever list setData last received, backwards while sortFlag is on, without
     * copying it.
     */
    private class MyAdapter extends BaseAdapter {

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
            // With 3 rows and sortFlag on, positions 0, 1 and 2 read indexes 2, 1 and 0.
            return sortFlag ? data.get(getCount() - position - 1) : data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions are never negative, so only the header and footer fail the id check in
            // onItemClick.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // The layout is inflated only when no recycled row is offered; otherwise the holder
            // stored in the tag is reused.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.fragment_terminal_task_list, null);
                viewHolder.bodyLayout = (LinearLayout) convertView.findViewById(R.id.terminal_task_list_ll);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            setListItemValue(viewHolder, position);

            return convertView;
        }

        private class ViewHolder {
            LinearLayout bodyLayout;
        }

        /**
         * 设置listview值
         */
        private void setListItemValue(ViewHolder viewHolder, int position) {
            HashMap<String, Object> hashMap = getItem(position);
            String deliveryMode = hashMap.get("DeliveryMode").toString();

            // A reused row still holds the earlier task's views, so they are removed before the
            // new ones are added.
            viewHolder.bodyLayout.removeAllViews();
            // All keys read below must hold non-null values, because each is turned into text with
            // toString().
            viewHolder.bodyLayout.addView(createTextView("交接单号：" + hashMap.get("waybillid").toString()));
            viewHolder.bodyLayout.addView(createTextView("目的网点：" + hashMap.get("Station").toString()));
            viewHolder.bodyLayout.addView(createTextView("收货人：" + hashMap.get("Receiver").toString()));
            viewHolder.bodyLayout.addView(createTextView("已到件数：" + hashMap.get("ArriveNumber").toString()));
            // A thin rule splits the first four fields from the rest.
            viewHolder.bodyLayout.addView(createLineView());

            viewHolder.bodyLayout.addView(createTextView("收货地址：" + hashMap.get("ReceiverAddress").toString()));
            // The font tag is interpreted by Html.fromHtml in createTextView, which shows the fee
            // in red.
            viewHolder.bodyLayout.addView(createTextView("费用：<font color='#ff0000'>" + hashMap.get("ReceFreight").toString() + "元" + "</font>"));
            viewHolder.bodyLayout.addView(createTextView("到达时间：" + hashMap.get("ArriveTime").toString()));
            viewHolder.bodyLayout.addView(createTextView("收货方式：" + deliveryMode));
        }

        private View createTextView(String str) {
            TextView textView = new TextView(getActivity());
            textView.setTextColor(Color.parseColor("#646464"));
            // The size is in sp, so it scales with the system font setting.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setPadding(0, 2, 0, 0);
            textView.setText(Html.fromHtml(str));
            return textView;
        }

        private View createLineView() {
            View lineView = new View(getActivity());
            lineView.setBackgroundColor(Color.parseColor("#cccccc"));
            // These sizes are pixels: a line one pixel high across the full width, with 5 pixels
            // of space above and below.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            layoutParams.setMargins(0, 5, 0, 5);
            lineView.setLayoutParams(layoutParams);
            return lineView;
        }

    }

}
