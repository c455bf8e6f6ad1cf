/*
 * Screen that looks up a transport order by the number typed into a search view and lists the
 * result. Clicking search passes the number to TransportOrderQueryModel, whose replies arrive in
 * OnMessageResponse. On success the list view is given an adapter that reads the model's
 * transportOrderData directly. Each row of that shared list is drawn by its runtime class: a
 * String becomes a title row, a TrackInfo a track row, and an ArrayList of GoodsInfo a goods
 * summary row. An orderNo from the launching intent only fills the search box, and no query runs
 * until the user clicks.
 */
package cn.mirero.transport_order_query;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.mirero.model.TransportOrderQueryModel;
import cn.mirero.transport_order_query.entity.GoodsInfo;
import cn.mirero.transport_order_query.entity.TrackInfo;
import cn.mirero.utils.System_Out;
import cn.mirero.views.MySearchView;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TransportOrderQueryActivity extends BaseActivity implements
		BusinessResponse {
	private MySearchView mySearchView;
	private XListView trackXListView;
	private TransportOrderQueryAdapter transportOrderQueryAdapter;

	private String strWaybillId;
	private TransportOrderQueryModel transportOrderQueryModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transport_order_query);
		mySearchView = (MySearchView) findViewById(R.id.exception_search_ev);
		trackXListView = (XListView) findViewById(R.id.listview);
		// Both pull gestures are turned off, so the list never asks for more pages or a refresh
		// and changes only when a search reply arrives.
		trackXListView.setPullLoadEnable(false);
		trackXListView.setPullRefreshEnable(false);
		transportOrderQueryAdapter = new TransportOrderQueryAdapter();
		transportOrderQueryModel = new TransportOrderQueryModel(this);
		// Registering this activity as listener is what routes the model's replies into
		// OnMessageResponse; without it the request would run but nothing would be shown.
		transportOrderQueryModel.addResponseListener(this);
		mySearchView.addSearchListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				strWaybillId = mySearchView.getSearchValue();
				// The typed value is kept in strWaybillId and sent as is; an empty box is not
				// filtered out here.
				transportOrderQueryModel.getTransportOrderList(strWaybillId);
			}
		});
		String orderNo = getIntent().getStringExtra("orderNo");
		if (!TextUtils.isEmpty(orderNo)) {
			mySearchView.setSearchValue(orderNo);
		}
	}

	@Override
	public void setupView() {

	}

	@Override
	public void initValue() {
		openActivityBack();
		setActivityTitleValue("");
	}

	@Override
	public void setListener() {

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Only replies whose URL contains this method name are handled; any other reply from the
		// model is ignored.
		if (url.contains("getTransportOrderList")) {
			if (jo.optString("state", "").equals("success")) {
				System_Out.systemOut("getTransportOrderList-->" + url);
				System_Out.systemOut("getTransportOrderList-->" + jo);
				Toast.makeText(TransportOrderQueryActivity.this, "",
						Toast.LENGTH_SHORT).show();
				// The list has no adapter until the first successful reply; each later success
				// reattaches the same adapter, which makes the list reread the model's current
				// data.
				trackXListView.setAdapter(transportOrderQueryAdapter);
			} else {
				System_Out.systemOut("getTransportOrderList-->" + url);
				System_Out.systemOut("getTransportOrderList-->" + jo);
				// On failure the text shown comes from the dataList field, or is empty when that
				// field is missing.
				Toast.makeText(TransportOrderQueryActivity.this,
						jo.optString("dataList", ""), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	private class TransportOrderQueryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Count and items read the model's list live, with no copy, so row positions follow
			// its current contents.
			return transportOrderQueryModel.transportOrderData.size();
		}

		@Override
		public Object getItem(int position) {
			return transportOrderQueryModel.transportOrderData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object obj = getItem(position);
			// A fresh holder and a freshly inflated view are made on every call, so a recycled
			// convertView is not reused; an item of any other class falls through and the incoming
			// convertView is returned as passed.
			ViewHolder holder = new ViewHolder();
			// The checks compare exact runtime classes, so a subclass of TrackInfo or of ArrayList
			// matches none of the branches.
			if (obj.getClass() == String.class) {
				convertView = View.inflate(TransportOrderQueryActivity.this,
						R.layout.transport_order_query_title_item, null);
				holder.titleItem = (TextView) convertView
						.findViewById(R.id.title);
				convertView.setTag(holder);
				holder.titleItem.setText(obj.toString());
			} else if (obj.getClass() == TrackInfo.class) {
				convertView = View.inflate(TransportOrderQueryActivity.this,
						R.layout.transport_query_track_item, null);
				holder.trackDate = (TextView) convertView
						.findViewById(R.id.date);
				holder.trackTime = (TextView) convertView
						.findViewById(R.id.time);
				holder.trackAddr = (TextView) convertView
						.findViewById(R.id.addr);
				convertView.setTag(holder);
				TrackInfo ti = (TrackInfo) obj;
				holder.trackDate.setText(ti.getDate() + "");
				holder.trackTime.setText(ti.getTime() + "");
				holder.trackAddr.setText(ti.getAddr());
			} else if (obj.getClass() == ArrayList.class) {
				convertView = View.inflate(TransportOrderQueryActivity.this,
						R.layout.transport_query_goods_item, null);
				holder.destStation = (TextView) convertView
						.findViewById(R.id.dest_station);
				holder.goodsName = (TextView) convertView
						.findViewById(R.id.goods_name);
				holder.goodsState = (TextView) convertView
						.findViewById(R.id.goods_state);
				holder.backPaperState = (TextView) convertView
						.findViewById(R.id.back_paper_state);
				holder.otherHelpToGetFee = (TextView) convertView
						.findViewById(R.id.others_help_to_get_fee);
				holder.terminalPoint = (TextView) convertView
						.findViewById(R.id.terminal_point);
				holder.getGoodsTel = (TextView) convertView
						.findViewById(R.id.get_goods_tel);
				holder.getGoodsAddr = (TextView) convertView
						.findViewById(R.id.get_goods_addr);
				holder.countWeightCube = (TextView) convertView
						.findViewById(R.id.count_weight_cube);
				convertView.setTag(holder);
				// A goods item must hold at least 11 entries in fixed order: indices 0 to 7 each
				// show label plus value, while 8, 9 and 10 give only the values for weight, volume
				// and count; fewer entries throw IndexOutOfBoundsException.
				ArrayList<GoodsInfo> listGoodsInfo = (ArrayList<GoodsInfo>) obj;
				String destStation = listGoodsInfo.get(0).getDisplayProject()
						.toString()
						+ "" + listGoodsInfo.get(0).getDisplayValue();
				String goodsName = listGoodsInfo.get(1).getDisplayProject()
						.toString()
						+ "" + listGoodsInfo.get(1).getDisplayValue();
				String goodsState = listGoodsInfo.get(2).getDisplayProject()
						.toString()
						+ "" + listGoodsInfo.get(2).getDisplayValue();
				String backPaperState = listGoodsInfo.get(3).getDisplayProject()
						.toString()
						+ "" + listGoodsInfo.get(3).getDisplayValue();
				String otherHelpToGetFee = listGoodsInfo.get(4)
						.getDisplayProject().toString()
						+ "" + listGoodsInfo.get(4).getDisplayValue();
				String terminalPoint = listGoodsInfo.get(5).getDisplayProject()
						.toString()
						+ "" + listGoodsInfo.get(5).getDisplayValue();
				String getGoodsTel = listGoodsInfo.get(6).getDisplayProject()
						.toString()
						+ "" + listGoodsInfo.get(6).getDisplayValue();
				String getGoodsAddr = listGoodsInfo.get(7).getDisplayProject()
						.toString()
						+ "" + listGoodsInfo.get(7).getDisplayValue();
				String countWeight = listGoodsInfo.get(8).getDisplayValue();
				String countCube = listGoodsInfo.get(9).getDisplayValue();
				String totalCount = listGoodsInfo.get(10).getDisplayValue();
				holder.destStation.setText(destStation);
				holder.goodsName.setText(goodsName);
				holder.goodsState.setText(goodsState);
				holder.backPaperState.setText(backPaperState);
				holder.otherHelpToGetFee.setText(otherHelpToGetFee);
				holder.terminalPoint.setText(terminalPoint);
				holder.getGoodsTel.setText(getGoodsTel);
				holder.getGoodsAddr.setText(getGoodsAddr);
				// The parts are joined with empty separators in the order count, weight, volume,
				// so count 3, weight 12 and volume 0.5 appear as 3120.5.
				holder.countWeightCube.setText("" + totalCount + "" + countWeight
						+ "" + countCube + "");
			}
			return convertView;
		}

		/**
		 * Holds the text views of whichever row type was just inflated; only that branch's fields
		 * are set and the rest stay null.
		 */
		private class ViewHolder {
			private TextView titleItem;
			private TextView trackDate;
			private TextView trackTime;
			private TextView trackAddr;
			private TextView destStation;
			private TextView goodsName;
			private TextView goodsState;
			private TextView backPaperState;
			private TextView otherHelpToGetFee;
			private TextView terminalPoint;
			private TextView getGoodsTel;
			private TextView getGoodsAddr;
			private TextView countWeightCube;
		}
	}
}
