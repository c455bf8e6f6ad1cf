/*
 * Lists the waybills of one handover. onCreate reads the handover number from the intent and asks
 * PickStockModel for its details, and the model reports back through OnMessageResponse. The model
 * fills its listHandOverInfo, which MyAdapter reads directly for both count and rows, so the
 * adapter keeps no copy of its own. Pull-to-refresh clears that list and repeats the same request.
 */
package cn.mirero.goods_associate;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mirero.model.PickStockModel;
import cn.mirero.utils.System_Out;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SendedInfoActivity extends BaseActivity implements
		BusinessResponse, XListView.IXListViewListener {
	private String strHandoverNumber;
	private PickStockModel pickStockModel;
	private BeeFrameworkApp beeFrameworkApp;

	private XListView xListView;
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sended_info);

		xListView = (XListView) findViewById(R.id.listview);
		// Only pull-to-refresh is enabled; the listener registered next receives it through
		// onRefresh.
		xListView.setRefreshTime();
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this, 1);
		beeFrameworkApp = BeeFrameworkApp.getInstance();

		strHandoverNumber = getIntent().getStringExtra("HandoverNumber");
		// Registers this activity for the model's responses, then starts the request with the
		// number taken from the intent.
		pickStockModel = new PickStockModel(this);
		pickStockModel.addResponseListener(this);
		pickStockModel.getHandOverInfo(strHandoverNumber);

		// Created here but attached to the list only after a successful response.
		adapter = new MyAdapter();
	}

	@Override
	public void setupView() {
	}

	@Override
	public void initValue() {
		openActivityBack();
		setActivityTitleValue("已发车清单明细");
	}

	@Override
	public void setListener() {
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// The "" default means a reply without "state" is treated as not successful.
		String state = jo.optString("state", "");

		if (url.contains("getHandOverInfo")) {
			// Refresh is stopped for every getHandOverInfo reply, success or not, so the refresh
			// indicator does not stay up after a failed reload.
			xListView.stopRefresh();
			if (state.equals("success")) {
				System_Out.systemOut("getHandOverInfo-->url-->" + url);
				System_Out.systemOut("getHandOverInfo-->jo-->" + jo);

				// Setting the adapter on each success makes the list query getCount again and show
				// the rows the model has just stored.
				xListView.setAdapter(adapter);
			}//end -- if
		}//end -- if 
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Count and rows come straight from the model's list, so any change to that list must
			// be followed by notifyDataSetChanged, as onRefresh does.
			return pickStockModel.listHandOverInfo.size();
		}

		@Override
		public HashMap<String, Object> getItem(int position) {
			return pickStockModel.listHandOverInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			
			// Each row is inflated once and its TextViews are cached in a ViewHolder tag; a
			// recycled row only gets new text.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View
						.inflate(
								SendedInfoActivity.this,
								R.layout.activity_sended_item_info,
								null);
				viewHolder.waybillId = (TextView) convertView
						.findViewById(R.id.id_sended_info_waybill_id);
				viewHolder.makeDeptName = (TextView) convertView
						.findViewById(R.id.id_sended_info_make_dept_name);
				viewHolder.numberWeightVolume = (TextView) convertView
						.findViewById(R.id.id_sended_info_number_weight_volme);
				viewHolder.goodsnamePacking = (TextView) convertView
						.findViewById(R.id.id_sended_info_goodsname_packing);
				viewHolder.station = (TextView) convertView
						.findViewById(R.id.id_sended_info_station);
				viewHolder.terninalDeptId = (TextView) convertView
						.findViewById(R.id.id_sended_info_terninal_dept_id);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			HashMap<String, Object> itemHashMap = pickStockModel.listHandOverInfo
					.get(position);
			
			// Values are joined by string concatenation, so a key missing from the map shows as
			// "null" after its label.
			viewHolder.waybillId.setText("运单号：" + itemHashMap.get("Waybillid"));
			viewHolder.makeDeptName.setText("开单网点：" + itemHashMap.get("MakeDeptName"));
			viewHolder.numberWeightVolume.setText("件数/体积/重量："
					+ itemHashMap.get("Number") + "件"
					+ "/" + itemHashMap.get("Weight") + "KG" + "/"
					+ itemHashMap.get("Volume") + "方");
			viewHolder.goodsnamePacking.setText("品名/包装：" + itemHashMap.get("GoodsName")
						+ "/" + itemHashMap.get("Packing"));
			viewHolder.station.setText("目的站：" + itemHashMap.get("Station"));
			viewHolder.terninalDeptId.setText("终端网点："
						+ itemHashMap.get("TerminalDeptid"));
			
			return convertView;
		}

		private class ViewHolder {
			private TextView waybillId;
			private TextView makeDeptName;
			private TextView numberWeightVolume;
			private TextView goodsnamePacking;
			private TextView station;
			private TextView terninalDeptId;
		}
	}//end -- 内部类

	@Override
	public void onRefresh(int id) {
		// Clearing and notifying first empties the list on screen before the reload; the new rows
		// appear when OnMessageResponse handles the reply.
		pickStockModel.listHandOverInfo.clear();
		adapter.notifyDataSetChanged();
		pickStockModel.getHandOverInfo(strHandoverNumber);
	}

	@Override
	public void onLoadMore(int id) {
	}
}
