/*
 * Shows the list of arrived handover orders for the user's department and lets the user open one
 * for checking or dial its driver. onCreateView builds the view once, registers the fragment as
 * the response listener of a CheckGoodsModel and requests the list. Pull-to-refresh and an OK
 * result from the detail screen repeat the same request. Replies come back through
 * OnMessageResponse, which stops the refresh spinner and, on success, notifies the adapter, which
 * reads its rows straight from model.listArriveOrder.
 */
package cn.mirero.checkgoods;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mirero.fragment.BaseFragment;
import cn.mirero.model.CheckGoodsModel;
import cn.mirero.utils.System_Out;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.model.BusinessResponse;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitToCheckFragment extends BaseFragment implements
		XListView.IXListViewListener, BusinessResponse {
	private XListView listView;
	/**
	 * Root view kept across onCreateView calls, so the list, model and adapter are built only once
	 * per fragment instance.
	 */
	private View waitToCheckFragment;
	private CheckGoodsModel model;
	private BeeFrameworkApp beeFrameworkApp;
	private MyAdapter adapter;

	/**
	 * Request code that links the detail activity's result back to onActivityResult.
	 */
	private static final int CHECK_GOODS_REQUEST = 0X65;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The null check makes all setup, including the first list request, happen only on the
		// first call; later calls reuse the same view tree and data.
		if(waitToCheckFragment == null){
			waitToCheckFragment = inflater.inflate(
					R.layout.fragment_check_goods_wait_to_check, container,
					false);
			listView = (XListView) waitToCheckFragment.findViewById(R.id.listview);
			// Paging is off, which is why onLoadMore does nothing; only pull-to-refresh reloads.
			listView.setPullLoadEnable(false);
			listView.setRefreshTime();
			listView.setPullRefreshEnable(true);
			beeFrameworkApp = BeeFrameworkApp.getInstance();
			model = new CheckGoodsModel(getActivity());
			// The listener is registered before the request is sent, so the reply reaches
			// OnMessageResponse.
			model.addResponseListener(this);
			// 拿到相应的数据，并显示出来
			model.getAllArriveOrderList(beeFrameworkApp.getUser_2()
					.getDeptid());

			adapter = new MyAdapter();
			listView.setAdapter(adapter);
		}
		// A cached root may still be attached to the container from an earlier view creation, and
		// Android throws if a view that has a parent is added again, so it is detached first.
		ViewGroup parent = (ViewGroup) waitToCheckFragment.getParent();
		if(parent!=null){
			parent.removeView(waitToCheckFragment);
		}
		return waitToCheckFragment;
	}

	@Override
	public void setupView(View v) {

	}

	@Override
	public void initValue(View v) {

	}

	@Override
	public void setListener(View v) {
		listView.setXListViewListener(this, 0);
	}

	@Override
	public void onRefresh(int id) {
		// Refresh repeats the first request for the same department; the spinner is closed in
		// OnMessageResponse.
		model.getAllArriveOrderList(beeFrameworkApp.getUser_2()
				.getDeptid());
	}

	@Override
	public void onLoadMore(int id) {

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Only replies whose URL contains the request name are handled; any other reply is ignored
		// here.
		if(url.contains("getAllArriveOrderList")){
			// Stopped before the state check, so the refresh header closes on failure as well as
			// on success.
			listView.stopRefresh();
			System_Out.systemOut("getAllArriveOrderList-->"+url);
			System_Out.systemOut("getAllArriveOrderList-->"+jo);
			// A missing state reads as "" and counts as failure, which leaves the list as it was
			// shown.
			if (jo.optString("state", "").equals("success")){		
				adapter.notifyDataSetChanged();
			}
			
			
		}
		
	}
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Count and items are read live from the model's list, so that list must be current
			// whenever the adapter is notified; the position doubles as the item id.
			return model.listArriveOrder.size();
		}

		@Override
		public HashMap<String, Object> getItem(int position) {
			return model.listArriveOrder.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and their child views cached in a ViewHolder tag, so recycled
			// rows skip the findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.check_goods_wait_to_check_item, null);
				holder.itemLayout = (LinearLayout) convertView
						.findViewById(R.id.wait_to_check_item);
				holder.associateNo = (TextView) convertView
						.findViewById(R.id.associateNo);
				holder.destinationNetPoint = (TextView) convertView
						.findViewById(R.id.destinationNetPoint);
				holder.startToSentTime = (TextView) convertView
						.findViewById(R.id.startToSentTiime);
				holder.predictToArriveTime = (TextView) convertView
						.findViewById(R.id.predictToArriveTime);
				holder.totalTicketAndCount = (TextView) convertView
						.findViewById(R.id.totalTicketAndCount);
				holder.totalWeightAndCube = (TextView) convertView
						.findViewById(R.id.totalWeightAndCube);
				holder.carNO = (TextView) convertView
						.findViewById(R.id.car_no);
				holder.driverNameAndTel = (TextView) convertView
						.findViewById(R.id.driver_name);
				holder.securityInfo = (TextView) convertView
						.findViewById(R.id.security_no);
				holder.call = (ImageView) convertView
						.findViewById(R.id.call);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			
			HashMap<String, Object> map = getItem(position);
			
			// Values are copied into final locals so the click listeners below capture this row's
			// data rather than reading the map later.
			final String handoverNumber = map.get("HandoverNumber").toString();
			final String originDept = map.get("OriginDept").toString();
			holder.associateNo.setText("交接单号："+handoverNumber);
			
			
			holder.destinationNetPoint.setText("始发网点："+originDept);
			
			holder.startToSentTime.setText("发车时间："+map.get("DepartTime").toString());
			
			holder.predictToArriveTime.setText("预计到达时间："+map.get("ExpectArriveTime").toString());

			final String totalVote = map.get("TotalVotes").toString();
			final String totalNumber = map.get("TotalNumber").toString();
			holder.totalTicketAndCount.setText("总票数/总件数："+totalVote+"/"+totalNumber);
			
			final String totalWeight = map.get("TotalWeight").toString();
			final String totalVolume = map.get("TotalVolume").toString();
			holder.totalWeightAndCube.setText("总重量/总体积："+totalWeight+"/"+totalVolume);
			
			holder.carNO.setText("车牌号码："+map.get("PlateNumber").toString());
			
			final String driverName = map.get("DriveName").toString();
			final String driverMobile = map.get("DriveMoblie").toString();
			holder.driverNameAndTel.setText(driverName+" : "+driverMobile);
			
			holder.securityInfo.setText("安全信息："+map.get("SideDoorLock").toString()+"/"+map.get("BackDoorLock").toString());
			
			
			// Listeners are set on every bind, replacing whatever was set for the row this
			// recycled view showed before.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent detailIntent = new Intent(getActivity(), CheckGoodsAssociateDetailAcitivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("handoverNumber", handoverNumber);
					bundle.putString("originDept", originDept);
					
					bundle.putString("totalVote", totalVote);
					bundle.putString("totalNumber", totalNumber);
					bundle.putString("totalWeight", totalWeight);
					bundle.putString("totalVolume", totalVolume);
					detailIntent.putExtras(bundle);
					// Started for a result, so an OK return triggers a reload in onActivityResult.
					startActivityForResult(detailIntent, CHECK_GOODS_REQUEST);
				}
			});
			
			holder.call.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// places the call.
					Uri uri = Uri.parse("tel:" + driverMobile);
					Intent intentDial = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(intentDial);
				}
			});
			
			return convertView;
		}
		private class ViewHolder {
			private LinearLayout itemLayout;
			private TextView associateNo;
			private TextView destinationNetPoint;
			private TextView startToSentTime;
			private TextView predictToArriveTime;
			private TextView totalTicketAndCount;
			private TextView totalWeightAndCube;
			private RelativeLayout fourthLayout;
			private TextView carNO;
			private TextView driverNameAndTel;
			private TextView securityInfo;
			private ImageView call;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 switch (requestCode) {
			case CHECK_GOODS_REQUEST:
				// RESULT_OK is a static Activity constant read through the instance; any other
				// result, including cancel, leaves the list unchanged.
				if (getActivity().RESULT_OK == resultCode) {
					model.getAllArriveOrderList(beeFrameworkApp.getUser_2()
							.getDeptid());
				}
				break;

			default:
				break;
		 }
	}
}
