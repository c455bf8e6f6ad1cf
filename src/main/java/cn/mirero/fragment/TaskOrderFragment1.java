/*
 * Lists task orders of type "1" for the department of app.getUser_2(), fetched through
 * TaskOrderModel into a pull-to-refresh XListView. setupView must run before initValue and
 * setListener, since both use listView. Each search reply reaches OnMessageResponse, which ends
 * the refresh and, on success, redraws the list from the model's searchResultOrderData, the list
 * MyAdapter reads. A row tap opens TaskOrderDetailActivity, whose OK result triggers a new search;
 * tapping a row's order number opens TransportOrderQueryActivity instead.
 */
package cn.mirero.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mirero.model.TaskOrderModel;
import cn.mirero.taskOrder.TaskOrderDetailActivity;
import cn.mirero.transport_order_query.TransportOrderQueryActivity;
import cn.mirero.utils.System_Out;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.model.BusinessResponse;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskOrderFragment1 extends BaseFragment implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener, BusinessResponse {
	private TaskOrderModel dataModel;
	private XListView listView;
	private MyAdapter adapter;
	private BeeFrameworkApp app;
	private String type = "1";
	/**
	 * Tags detail launches so onActivityResult can tell their results from any others.
	 */
	private static final int REQUEST_DETAIL_CODE = 100;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.fragment_task_order1, container, false);
	}

	@Override
	public void setupView(View v) {
		listView = (XListView) v.findViewById(R.id.listview);
		listView.setPullLoadEnable(false);
		listView.setRefreshTime();
		listView.setPullRefreshEnable(true);
	}

	@Override
	public void initValue(View v) {
		app = BeeFrameworkApp.getInstance();
		dataModel = new TaskOrderModel(getActivity());
		dataModel.addResponseListener(this);
		dataModel.orderSearch(app.getUser_2().getDeptid(),
				type, true);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	public void setListener(View v) {
		listView.setXListViewListener(this, 0);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onRefresh(int id) {
		// Pull-down refresh repeats the search with the same department and type; the last
		// argument is false here, unlike the first search in initValue.
		dataModel.orderSearch(app.getUser_2().getDeptid(),
				type, false);
	}

	@Override
	public void onLoadMore(int id) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the pull-refresh header and the list footer carry no row (id -1)
		if (id < 0) {
			return;
		}
		// For example, tapping the first order gives position 1, so index 0 of
		// searchResultOrderData is sent.
		Intent intent = new Intent(getActivity(),
				TaskOrderDetailActivity.class);
		// list position is offset by the pull-to-refresh header
		HashMap<String, Object> map = dataModel.searchResultOrderData
				.get(position - 1);
		intent.putExtra("data", map);
		intent.putExtra("type", type);
		startActivityForResult(intent, REQUEST_DETAIL_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the detail launch reloads the list; a cancelled or other result
		// leaves it as it is.
		if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_DETAIL_CODE) {
			dataModel.orderSearch(app.getUser_2().getDeptid(),
					type, false);
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		System_Out.systemOut(jo.toString());
		// Stops the refresh header for every reply, whatever its URL or state, so a failed search
		// does not leave it spinning.
		listView.stopRefresh();
		if (url.contains("orderSearch")) {
			if (jo.optString("state", "").equals("success")) {
				adapter.notifyDataSetChanged();
			} else {
				// On failure the dataList field is shown as the message, or an empty string if
				// that field is absent.
				showToast(jo.optString("dataList", ""));
			}
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataModel.searchResultOrderData.size();
		}

		@Override
		public HashMap<String, Object> getItem(int position) {
			return dataModel.searchResultOrderData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids, so each data row's id equals its result index and stays zero
			// or above, the case onItemClick lets through.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.fragment_task_order1_list, null);
				holder.yidTv = (TextView) convertView
						.findViewById(R.id.task_order_list1_yid_tv);
				holder.manTv = (TextView) convertView
						.findViewById(R.id.task_order_list1_man_tv);
				holder.addrTv = (TextView) convertView
						.findViewById(R.id.task_order_list1_addr_tv);
				holder.stateTv = (TextView) convertView
						.findViewById(R.id.task_order_list1_state_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			setListItemValue(position, holder);
			return convertView;
		}

		private void setListItemValue(int position, ViewHolder holder) {
			final HashMap<String, Object> item = getItem(position);
			// Each row map must hold OrderNo, shipper, shipperAddress and orderstate; each value
			// is read with toString() and shown after a fixed label.
			holder.yidTv.setText("订单号：" + item.get("OrderNo").toString());
			holder.manTv.setText("发货人：" + item.get("shipper").toString());
			holder.addrTv.setText("发货人地址：" + item.get("shipperAddress")
					.toString());
			holder.stateTv
					.setText("订单状态：" + item.get("orderstate").toString());
			// The listener is replaced on each bind, so a recycled row opens the query for its
			// current order, not the one it first showed.
			holder.yidTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							TransportOrderQueryActivity.class);
					intent.putExtra("orderNo", item.get("OrderNo").toString());
					startActivity(intent);
				}
			});
		}

		private class ViewHolder {
			private TextView yidTv, manTv, addrTv, stateTv;
		}
	}
}
