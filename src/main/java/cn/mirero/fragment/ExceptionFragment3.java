/*
 * Shows the department's exception waybills in a pull-to-refresh list, with a local search by
 * waybill number and a call button and a handle button on each row. initValue builds an
 * ExceptionModel, asks it for the current user's department records, and points the adapter at the
 * model's searchResultExceptionData. OnMessageResponse points the adapter back at that list after
 * each successful reply. The search listener swaps in a filtered list without touching the model.
 * setupView must run before initValue and setListener, because both use the views it looks up.
 */
package cn.mirero.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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

/**
 * 异常件
 * 
 *
 */
public class ExceptionFragment3 extends BaseFragment implements XListView.IXListViewListener, BusinessResponse{
	private MySearchView mySearchView;
	private XListView listView;
	private MyAdapter adapter;
	private ExceptionModel dataModel;
	private BeeFrameworkApp app;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_exception2, container, false);
	}

	@Override
	public void setupView(View v) {
		mySearchView = (MySearchView) v.findViewById(R.id.exception_search_ev);
		listView = (XListView) v.findViewById(R.id.exception_listview);
		// Only pull-to-refresh is on; loading more is disabled, which matches the empty
		// onLoadMore.
		listView.setPullRefreshEnable(true);
		listView.setRefreshTime();
		listView.setPullLoadEnable(false);
	}

	@Override
	public void initValue(View v) {
		app = BeeFrameworkApp.getInstance();
		dataModel = new ExceptionModel(getActivity());
		// The first load passes true and a refresh passes false; in both cases the reply is
		// handled in OnMessageResponse.
		dataModel.getAllAbnormalNeedHandle(app.getUser_2().getDeptid(),true);
		dataModel.addResponseListener(this);
		// The adapter starts with the model's own list object, so rows appear once that list is
		// filled and the adapter is notified.
		adapter = new MyAdapter(dataModel.searchResultExceptionData);
		listView.setAdapter(adapter);
	}

	@Override
	public void setListener(View v) {
		// Registered with id 0; onRefresh and onLoadMore receive the id but ignore it.
		listView.setXListViewListener(this,0);
		mySearchView.addSearchListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String searchValue = mySearchView.getSearchValue();
				// Filtering always runs over the full model list, not over the rows currently
				// shown, so a new search can widen a previous one.
				ArrayList<HashMap<String, Object>> filterData = filterData(searchValue);
				adapter.setData(filterData);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 根据搜索内容过滤数据
	 * 
	 * @param value
	 * @return
	 */
	private ArrayList<HashMap<String, Object>> filterData(String value) {
		// Case-insensitive substring match on waybillid: searching "ab12" keeps a row with waybill
		// "XAB123" but drops "XA1B2". Empty search text keeps every row, since contains("") is
		// true. Matching rows are the same map objects, not copies.
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < dataModel.searchResultExceptionData.size(); i++) {
			HashMap<String, Object> map = dataModel.searchResultExceptionData.get(i);
			String yid = map.get("waybillid").toString().toLowerCase();
			if (yid.contains(value.toLowerCase())) {
				data.add(map);
			}
		}
		return data;
	}

	@Override
	public void onRefresh(int id) {
		// A refresh also drops any active filter once the reply arrives, because OnMessageResponse
		// resets the adapter to the model list.
		dataModel.getAllAbnormalNeedHandle(app.getUser_2().getDeptid(),false);
	}

	@Override
	public void onLoadMore(int id) {
		
	}
	
	/**
	 * ACTION_CALL places the call directly instead of opening the dialer, which Android allows
	 * only with the CALL_PHONE permission.
	 */
	private void startCallPhone(String tel){
		Intent intent = new Intent();
		intent.setAction("android.intent.action.CALL");
		intent.setData(Uri.parse("tel:" + tel));
		startActivity(intent);
	}

	/**
	 * Adapter over a list of row maps; setData swaps the list, and the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	private class MyAdapter extends BaseAdapter{
		ArrayList<HashMap<String, Object>> data;
		
		public MyAdapter(ArrayList<HashMap<String, Object>> data) {
			this.data = data;
		}
		
		/**
		 * 用过滤后的数据更新数据源
		 * @param data
		 */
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Row views are inflated and looked up only for a fresh row; a recycled row reuses the
			// ViewHolder kept in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.fragment_exception2_list,null);
				holder.yidTv = (TextView) convertView.findViewById(R.id.exception_list_yid_tv);
				holder.destinationWebsiteTv = (TextView) convertView.findViewById(R.id.exception_list_dstination_website_tv);
				holder.exceptionTypeTv = (TextView) convertView.findViewById(R.id.exception_list_exception_project_tv);
				holder.responsibilityWebsiteTv = (TextView) convertView.findViewById(R.id.exception_list_responsibility_website_tv);
				holder.feedbackTimeTv = (TextView) convertView.findViewById(R.id.exception_list_feedback_time_tv);
				holder.handleStateTv = (TextView) convertView.findViewById(R.id.exception_list_handle_state_tv);
				holder.callIb = (ImageButton) convertView.findViewById(R.id.exception_list_call_ib);
				holder.handleBtn = (Button) convertView.findViewById(R.id.exception_list_handle_btn);
				holder.handleBtn.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Binding runs on every call, fresh or recycled, so the text and click listeners
			// always belong to the current position.
			setListItemValue(position, holder);
			return convertView;
		}
		
		private void setListItemValue(final int position,ViewHolder holder){
			// "waybillid", "Station", "ExceType", "FeedbackTime" and "Prostate" are read with
			// toString() and must be present; "FeedbackDept" is the one key checked for null.
			final HashMap<String, Object> item = getItem(position);
			holder.yidTv.setText("运单号："+item.get("waybillid").toString());
			holder.destinationWebsiteTv.setText("目的网点："+item.get("Station").toString());
			holder.exceptionTypeTv.setText("异常项目："+item.get("ExceType").toString());
			if(null != item.get("FeedbackDept")){
				holder.responsibilityWebsiteTv.setText("反馈网点："+item.get("FeedbackDept").toString());
			}
			holder.feedbackTimeTv.setText("反馈时间："+item.get("FeedbackTime").toString());
			holder.handleStateTv.setText("处理状态："+item.get("Prostate").toString());
			holder.callIb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The number comes from the row's "depttel" value, captured in the final item
					// when the row was bound.
					startCallPhone(item.get("depttel").toString());
				}
			});
			holder.handleBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the detail screen with the whole row map as the Serializable extra
					// "data", plus type 2.
					Intent intent = new Intent(getActivity(), ExceptionDetailActivity.class);
					HashMap<String, Object> dataItem = getItem(position);
					intent.putExtra("data", dataItem);
					intent.putExtra("type", 2);
					startActivity(intent);
				}
			});
		}
		
		private class ViewHolder{
			TextView yidTv,destinationWebsiteTv,exceptionTypeTv,responsibilityWebsiteTv,feedbackTimeTv,handleStateTv;
			ImageButton callIb;
			Button handleBtn;
		}
		
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		System_Out.systemOut(jo.toString());
		// The refresh indicator stops on every reply, whether it succeeded or not.
		listView.stopRefresh();
		if (jo.optString("state", "").equals("success")) {
			adapter.setData(dataModel.searchResultExceptionData);
			adapter.notifyDataSetChanged();
		}else{
			// On failure the toast shows the reply's "dataList" string, or empty text if that key
			// is missing.
			showToast(jo.optString("dataList", ""));
		}
	}
	
}
