/*
 * Shows the sent-vehicle records for the current user's department as a pull-to-refresh list.
 * onCreate registers the activity as a listener on a PickStockModel and requests the records.
 * OnMessageResponse attaches MyAdapter once a successful reply arrives. The adapter reads rows
 * straight from the model's listSendCarRecord, so the list shows whatever that list holds when it
 * redraws. Tapping a row opens SendedInfoActivity2 for a result, and an OK result sends the same
 * request again, as pull-to-refresh does.
 */
package cn.mirero.goods_associate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mirero.goods_associate.entity.SendedListItem;
import cn.mirero.model.PickStockModel;
import cn.mirero.utils.System_Out;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class AlreadySendedCarListActivity extends BaseActivity implements BusinessResponse, XListView.IXListViewListener {

	private BeeFrameworkApp beeFrameworkApp;
	private MyAdapter adapter;
	private PickStockModel pickStockModel;
	private XListView xListView;
	
	/**
	 * Request code that tags the detail-screen launch in getView, so onActivityResult can tell
	 * that result from any other.
	 */
	private final static int SENDED_INFO_REQUEST = 606;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_already_sended_car_list);
		
		xListView = (XListView) findViewById(R.id.listview);
		xListView.setRefreshTime();
		// Only pull-to-refresh is enabled; loading more is switched off, which is why onLoadMore
		// does nothing.
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(true);
		// Registers this activity for the list's refresh callbacks; onRefresh ignores the id it
		// receives.
		xListView.setXListViewListener(this, 1);
		
		beeFrameworkApp = BeeFrameworkApp.getInstance();
		pickStockModel = new PickStockModel(this);
		// The listener is registered before the request is sent, so the reply is routed to
		// OnMessageResponse.
		pickStockModel.addResponseListener(this);
		pickStockModel.getSendCarRecord(beeFrameworkApp.getUser_2().getDeptid());
		// The adapter is created here but attached to the list only after a successful reply in
		// OnMessageResponse, so the list has no rows until then.
		adapter = new MyAdapter();
	}

	@Override
	public void setListener() {
		
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Only replies whose URL contains "getSendCarRecord" are handled; replies for any other
		// URL are ignored.
		if (url.contains("getSendCarRecord")) {
			// The refresh indicator is stopped for every reply to this request, failures included,
			// so a failed pull does not leave it spinning.
			xListView.stopRefresh();
			if (jo.optString("state", "").equals("success")) {
				System_Out.systemOut("getSendCarRecord-->url-->" + url);
				System_Out.systemOut("getSendCarRecord-->jo-->" + jo);
				// Setting the adapter again on each successful reply makes the list re-read the
				// model's listSendCarRecord, which is how a refresh shows new data.
				xListView.setAdapter(adapter);
			}
		}
	}
	
	@Override
	public void onRefresh(int id) {
		// Pull-to-refresh re-sends the department request, and its reply then goes through
		// OnMessageResponse like the first load.
		pickStockModel.getSendCarRecord(beeFrameworkApp.getUser_2().getDeptid());
	}
	
	@Override
	public void onLoadMore(int id) { }

	@Override
	public void setupView() {
		
	}

	@Override
	public void initValue() {
		openActivityBack();
		setActivityTitleValue("已发车清单");
	}
	
	/**
	 * 获取结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) { 
        case SENDED_INFO_REQUEST:
            // Only an OK result from the detail screen reloads the records; any other result keeps
            // the current list.
            if (resultCode == RESULT_OK) {
            	pickStockModel.getSendCarRecord(beeFrameworkApp.getUser_2().getDeptid());
            }
	        break; 
	    default: 
	        break; 
        } 
	} 

	private class MyAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			// Count and items are read from the model's list at call time, so they follow whatever
			// the latest reply left there.
			return pickStockModel.listSendCarRecord.size();
		}

		@Override
		public Object getItem(int position) {
			return pickStockModel.listSendCarRecord.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row keeps its ViewHolder in the tag, so the findViewById lookups run only
			// when a row is first inflated.
			if (convertView == null)
			{
				holder = new ViewHolder();
				
				convertView = View.inflate(AlreadySendedCarListActivity.this, R.layout.check_goods_wait_to_check_item, null);
				holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.wait_to_check_item);
				holder.associateNo = (TextView) convertView.findViewById(R.id.associateNo);
				holder.associateNo_state = (TextView) convertView.findViewById(R.id.associateNo_state);
				holder.destinationNetPoint = (TextView) convertView.findViewById(R.id.destinationNetPoint);
				holder.startToSentTiime = (TextView) convertView.findViewById(R.id.startToSentTiime);
				holder.predictToArriveTime = (TextView) convertView.findViewById(R.id.predictToArriveTime);
				holder.totalTicketAndCount = (TextView) convertView.findViewById(R.id.totalTicketAndCount);
				holder.totalWeightAndCube = (TextView) convertView.findViewById(R.id.totalWeightAndCube);
				holder.carNO = (TextView) convertView.findViewById(R.id.car_no);
				holder.driverName = (TextView) convertView.findViewById(R.id.driver_name);
				holder.driverPhone = (TextView) convertView.findViewById(R.id.driver_phone);
				holder.securityInfo = (TextView) convertView.findViewById(R.id.security_no);
				holder.call = (ImageView) convertView.findViewById(R.id.call);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			final SendedListItem item = pickStockModel.listSendCarRecord.get(position);

            holder.associateNo.setText("交接单号：" + item.getAssociateOrderNo());
            holder.associateNo_state.setText("交接单状态：" + item.getAssociateOrderNoState());
            holder.destinationNetPoint.setText("目的网点：" + item.getDestNetPoint());
            holder.startToSentTiime.setText("发车时间：" + item.getSendedTime());
            holder.predictToArriveTime.setText("预计到达时间：" + item.getPredictArrivingTime());
            holder.totalTicketAndCount.setText("总票数/总件数：" + item.getTotalTicketsAndCount());
            holder.totalWeightAndCube.setText("总重量/总体积：" + item.getTotalWeightAndCube());
            holder.carNO.setText("车牌号码：" + item.getCarNo());
            holder.driverName.setText("司机姓名：" + item.getDriverName());
            holder.driverPhone.setText("司机电话：" + item.getDriverTel());
            holder.securityInfo.setText("安全信息：" + item.getSecurityInfo());

			// Listeners are set again on every bind because recycled rows move between positions;
			// each one captures the item of the current position.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent detailIntent = new Intent(AlreadySendedCarListActivity.this, SendedInfoActivity2.class);

					// The row's handover number, destination, car and driver details and both
					// door-lock values travel to the detail screen as extras under these key
					// names.
					detailIntent.putExtra("HandoverNumber", item.getAssociateOrderNo());
					detailIntent.putExtra("DestNetPoint", item.getDestNetPoint());
					detailIntent.putExtra("CarNo", item.getCarNo());
					detailIntent.putExtra("DriverName", item.getDriverName());
					detailIntent.putExtra("DriverTel", item.getDriverTel());
					detailIntent.putExtra("SideDoorLock", item.getSideDoorLock());
					detailIntent.putExtra("BackDoorLock", item.getBackDoorLock());

					startActivityForResult(detailIntent, SENDED_INFO_REQUEST);
				}
			});
			
			holder.call.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse("tel:" + item.getDriverTel());
					// ACTION_DIAL opens the dialer with the driver's number filled in but does not
					// place the call.
					Intent it = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(it);
				}
			});
			
			return convertView;
		}

		private class ViewHolder
		{
			private LinearLayout itemLayout;
			private TextView associateNo;
			private TextView associateNo_state;
			private TextView destinationNetPoint;
			private TextView startToSentTiime;
			private TextView predictToArriveTime;
			private TextView totalTicketAndCount;
			private TextView totalWeightAndCube;
			private TextView carNO;
			private TextView driverName;
			private TextView driverPhone;
			private TextView securityInfo;
			private ImageView call;
		}

	}

}
