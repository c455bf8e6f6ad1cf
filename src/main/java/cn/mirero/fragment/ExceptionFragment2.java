/*
 * Lists the exception records of the user's department in a pull-to-refresh XListView, with a
 * search box that filters the loaded rows by waybill id on the device. ExceptionModel fetches the
 * records into searchResultExceptionData and calls OnMessageResponse, which stops the refresh and
 * rebinds the adapter to that list. A search swaps in a filtered copy until the next successful
 * reply restores the full list. Tapping a row opens ExceptionDetailActivity with that row's map
 * and type 1, and each row's phone button dials the record's department number.
 */
package cn.mirero.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.mirero.exception.ExceptionDetailActivity;
import cn.mirero.model.ExceptionModel;
import cn.mirero.utils.System_Out;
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

public class ExceptionFragment2 extends BaseFragment implements
        XListView.IXListViewListener, AdapterView.OnItemClickListener, BusinessResponse {
    private MyAdapter adapter;
    private MySearchView mySearchView;
    private XListView listView;

    private ExceptionModel dataModel;

    private BeeFrameworkApp app;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exception2, container, false);
    }

    @Override
    public void setupView(View v) {
        mySearchView = (MySearchView) v.findViewById(R.id.exception_search_ev);
        listView = (XListView) v.findViewById(R.id.exception_listview);

        listView.setPullRefreshEnable(true);
        listView.setRefreshTime();
        // Only pull-to-refresh is enabled; paging is turned off.
        listView.setPullLoadEnable(false);
    }

    @Override
    public void initValue(View v) {
        app = BeeFrameworkApp.getInstance();
        dataModel = new ExceptionModel(getActivity());
        dataModel.addResponseListener(this);
        // The request goes out before the adapter exists. The adapter wraps the model's list
        // object itself, so rows appear once the reply rebinds and notifies.
        dataModel.getALlAbnormal(app.getUser_2().getDeptid(), true);
        adapter = new MyAdapter(dataModel.searchResultExceptionData);
        listView.setAdapter(adapter);
    }

    @Override
    public void setListener(View v) {
        // Id 0 is passed back to onRefresh and onLoadMore.
        listView.setXListViewListener(this, 0);
        listView.setOnItemClickListener(this);
        mySearchView.addSearchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchValue = mySearchView.getSearchValue();
                // Filtering always runs over the full model list, not the rows on screen, so
                // successive searches do not narrow each other.
                ArrayList<HashMap<String, Object>> filterData = filterData(searchValue);
                adapter.setData(filterData);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Case-insensitive substring match on waybillid: searching "ab" keeps "XAB12" and "ab9". An
     * empty search keeps every row, because every string contains "". Each row needs a non-null
     * waybillid.
     */
    private ArrayList<HashMap<String, Object>> filterData(String searchValue) {
        ArrayList<HashMap<String, Object>> filterData = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < dataModel.searchResultExceptionData.size(); i++) {
            HashMap<String, Object> hashMap = dataModel.searchResultExceptionData.get(i);
            String waybillId = hashMap.get("waybillid").toString().toLowerCase();
            if (waybillId.contains(searchValue.toLowerCase())) {
                filterData.add(hashMap);
            }
        }
        return filterData;
    }

    @Override
    public void onRefresh(int id) {
        // Re-fetches the whole list; a successful reply replaces any active search filter.
        dataModel.getALlAbnormal(app.getUser_2().getDeptid(), true);
    }

    @Override
    public void onLoadMore(int id) {

    }

    private void startCallPhone(String phone) {
        Intent intent = new Intent();
        // ACTION_CALL dials at once without a confirm screen and needs the CALL_PHONE permission;
        // without it startActivity throws SecurityException.
        intent.setAction("android.intent.action.CALL");
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        System_Out.systemOut("onitemclick");
        // the pull-refresh header and the list footer carry no row (id -1)
        if (id < 0) {
            return;
        }
        // Subtracts 1 because XListView puts its refresh header at position 0.
        HashMap<String, Object> item = adapter.getItem(position - 1);
        Intent intent = new Intent(getActivity(), ExceptionDetailActivity.class);
        // The map goes in as a Serializable extra, since HashMap implements Serializable, and type
        // 1 is passed with it.
        intent.putExtra("data", item);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        System_Out.systemOut(jo.toString());
        // The refresh header is stopped on every reply, whether it succeeded or not.
        listView.stopRefresh();
        if (jo.optString("state", "").equals("success")) {
            adapter.setData(dataModel.searchResultExceptionData);
            adapter.notifyDataSetChanged();
        } else {
            // On failure, the server's "dataList" text is shown as the message, or an empty toast
            // if that key is absent.
            showToast(jo.optString("dataList", ""));
        }
    }

    private class MyAdapter extends BaseAdapter {
        /**
         * Holds a reference to the caller's list, not a copy, so changes to the model list show
         * after notifyDataSetChanged.
         */
        ArrayList<HashMap<String, Object>> data;

        public MyAdapter(ArrayList<HashMap<String, Object>> data) {
            this.data = data;
        }

        public void setData(ArrayList<HashMap<String, Object>> data) {
            this.data = data;
        }

        @Override
        public HashMap<String, Object> getItem(int position) {
            return data.get(position);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is the row's index in the current list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is given; the holder stored in its tag
            // saves repeated findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.fragment_exception2_list, null);
                holder.yidTv = (TextView) convertView.findViewById(R.id.exception_list_yid_tv);
                holder.destinationWebsiteTv = (TextView) convertView.findViewById(R.id.exception_list_dstination_website_tv);
                holder.exceptionTypeTv = (TextView) convertView.findViewById(R.id.exception_list_exception_project_tv);
                holder.responsibilityWebsiteTv = (TextView) convertView.findViewById(R.id.exception_list_responsibility_website_tv);
                holder.feedbackTimeTv = (TextView) convertView.findViewById(R.id.exception_list_feedback_time_tv);
                holder.handleStateTv = (TextView) convertView.findViewById(R.id.exception_list_handle_state_tv);
                holder.callIb = (ImageButton) convertView.findViewById(R.id.exception_list_call_ib);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            setListItemValue(position, holder);
            return convertView;
        }

        private void setListItemValue(int position, ViewHolder holder) {
            // Every key read here must be present and non-null, since each value is converted with
            // toString.
            final HashMap<String, Object> item = getItem(position);
            holder.yidTv.setText("运单号：" + item.get("waybillid").toString());
            holder.destinationWebsiteTv.setText("目的网点：" + item.get("Station").toString());
            holder.exceptionTypeTv.setText("异常项目：" + item.get("ExceType").toString());
            holder.responsibilityWebsiteTv.setText("责任网点：" + item.get("DutyDept").toString());
            holder.feedbackTimeTv.setText("反馈时间：" + item.get("FeedbackTime").toString());
            holder.handleStateTv.setText("处理状态：" + item.get("Prostate").toString());
            // The listener is reset on every bind, so a recycled row dials the number of the
            // record it now shows.
            holder.callIb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startCallPhone(item.get("depttel").toString());
                }
            });
        }

        private class ViewHolder {
            ImageButton callIb;
            TextView yidTv, destinationWebsiteTv, exceptionTypeTv, responsibilityWebsiteTv, feedbackTimeTv, handleStateTv;
        }
    }

}
