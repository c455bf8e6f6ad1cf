/*
 * Lists the orders already checked in for the signed-in user's department, sorted by departure
 * time, with pull-to-refresh and a cancel button on each row. onCreateView builds the view once,
 * creates a CheckGoodsModel, registers this fragment as its response listener and sends the first
 * allSignedOrderList request. Replies arrive in OnMessageResponse, which sorts
 * model.listSignedOrder in place and redraws the list. The adapter reads that same list, so the
 * model fills it and the fragment only reorders it. Pull-to-refresh and a successful cancel both
 * send the list request again.
 */
package cn.mirero.checkgoods;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mirero.fragment.BaseFragment;
import cn.mirero.model.CheckGoodsModel;
import cn.mirero.utils.System_Out;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.model.BusinessResponse;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AlreadyCheckFragment extends BaseFragment implements XListView.IXListViewListener,BusinessResponse {
	/**
	 * Root view, built once and returned again by every later onCreateView call instead of
	 * inflating a new one.
	 */
	private View alreadyCheckFragment;
	private XListView listView;
	private MyAdapter adapter;

	private CheckGoodsModel model;
	private Comparator<HashMap<String, Object>> byDepartTime;
	private BeeFrameworkApp beeFrameworkApp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The view, model, first request, comparator and adapter are set up only on the first
		// call, so later calls add no second response listener and send no second request.
		if (alreadyCheckFragment == null) {
			alreadyCheckFragment = inflater.inflate(R.layout.fragment_check_goods_already_checked, container, false);
			listView = (XListView) alreadyCheckFragment.findViewById(R.id.listview);
			// Only pull-to-refresh is enabled; pull-to-load is off, which is why onLoadMore does
			// nothing.
			listView.setPullLoadEnable(false);
			listView.setRefreshTime();
			listView.setPullRefreshEnable(true);
			
			beeFrameworkApp = BeeFrameworkApp.getInstance();
			model = new CheckGoodsModel(getActivity());
			model.addResponseListener(this);
			// The first load is sent for the signed-in user's department, and its reply comes back
			// through OnMessageResponse.
			model.allSignedOrderList(beeFrameworkApp.getUser_2().getDeptid());
			
			// Each reply is sorted with this once it has filled listSignedOrder.
			byDepartTime = new Comparator<HashMap<String, Object>>() {
				
				@Override
				public int compare(HashMap<String, Object> lhs,HashMap<String, Object> rhs) { 
					// A DepartTime that does not match the pattern makes stringToDate return null,
					// and compareTo then throws.
					Date date1 = stringToDate(lhs.get("DepartTime").toString());  
			        Date date2 = stringToDate(rhs.get("DepartTime").toString());  
			        // 对日期字段进行升序，如果欲降序可采用after方法  
			        return date1.compareTo(date2);
				}
			};
			
			// The adapter keeps the list object passed here, so it shows what the model puts into
			// that list and the in-place sort done in OnMessageResponse.
			adapter = new MyAdapter(getActivity(),model.listSignedOrder);
			listView.setAdapter(adapter);
		}
		
		// A cached view may still be attached to the container from an earlier call, and a view
		// can have only one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) alreadyCheckFragment.getParent();
		if (parent != null) {
			parent.removeView(alreadyCheckFragment);
		}
		return alreadyCheckFragment;
	}

	/**
	 * Parses times like "2015-03-02 08:30:00" (a fraction after the seconds is ignored); on a
	 * format mismatch it returns null rather than throwing.
	 */
	public static Date stringToDate(String dateString) {  
        ParsePosition position = new ParsePosition(0);  
        // A new formatter is built on every call, so no SimpleDateFormat, which keeps mutable
        // parse state, is shared between callers.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);  
        Date dateValue = simpleDateFormat.parse(dateString, position);  
        return dateValue;  
    }
	
	
	@Override
	public void setupView(View v) {
		
	}

	@Override
	public void initValue(View v) {
		
	}

	@Override
	public void setListener(View v) {
		// listView exists only after onCreateView, so this must run after it; the id 0 given here
		// is passed back to onRefresh and onLoadMore.
		listView.setXListViewListener(this, 0);
	}

	@Override
	public void onRefresh(int id) {
		// A pull-to-refresh sends the same department query again; the list is redrawn when the
		// reply arrives.
		model.allSignedOrderList(beeFrameworkApp.getUser_2().getDeptid());
	}

	@Override
	public void onLoadMore(int id) {
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		
		// Replies are told apart by a substring of the request URL.
		if (url.contains("allSignedOrderList")) {
			
			// The refresh header is stopped on every list reply, success or not, so a failed load
			// does not leave it spinning.
			listView.stopRefresh();
			if (jo.optString("state", "").equals("success")) {
				// Example: rows departing at 10:00, 08:30 and 09:15 on the same day end up ordered
				// 08:30, 09:15, 10:00.
				Collections.sort(model.listSignedOrder, byDepartTime);
				adapter.notifyDataSetChanged();
			}
			
		}else if (url.contains("cancleSignedOrder")) {
			
			System_Out.systemOut("cancleSignedOrder-->"+url);
			System_Out.systemOut("cancleSignedOrder-->"+jo);
			
			if (jo.optString("state", "").equals("success")) {
				// After a successful cancel the list is fetched from the server again; both
				// outcomes show the server's dataList text as a toast.
				model.allSignedOrderList(beeFrameworkApp.getUser_2().getDeptid());
				Toast
				.makeText(
						getActivity(),
						jo.optString(
								"dataList", ""),
								Toast.LENGTH_SHORT).show();
			}else {
				Toast
				.makeText(
						getActivity(),
						jo.optString(
								"dataList", ""),
								Toast.LENGTH_SHORT).show();
			}
			
		}
	}

	private class MyAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<HashMap<String, Object>> mListData;

		public MyAdapter(Context cx, ArrayList<HashMap<String, Object>> listData) {
			mContext = cx;
			this.mListData = listData;
		}

		@Override
		public int getCount() {
			
			return mListData.size();
		}
		
		@Override
		public HashMap<String, Object> getItem(int position) {

			return mListData.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			final ViewHolder holder;
			// Rows are recycled: a new row looks up its views once and keeps them in a ViewHolder
			// tag, and a reused row takes them back from that tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(),R.layout.check_goods_already_to_check_item, null);

				holder.associateNo =(TextView) convertView.findViewById(R.id.associateNo);
				holder.firstNetPoint = (TextView) convertView.findViewById(R.id.firstNetPoint);
				holder.startToSentTime = (TextView) convertView.findViewById(R.id.start_to_send_time);
				holder.checkedTime = (TextView) convertView.findViewById(R.id.already_checked_time);
				
				holder.totalTicketAndCount = (TextView) convertView.findViewById(R.id.totalTicketAndCount);
				holder.totalWeightAndCube = (TextView) convertView.findViewById(R.id.totalWeightAndCube);
				holder.carNO = (TextView) convertView.findViewById(R.id.car_no);
				holder.driverNameAndTel = (TextView) convertView.findViewById(R.id.driver_name);
				
				holder.securityInfo = (TextView) convertView.findViewById(R.id.security_no);
				holder.checkMan = (TextView) convertView.findViewById(R.id.check_man);
				
				holder.cancelChecked = (Button) convertView.findViewById(R.id.cancel_check);
				holder.call = (ImageView) convertView.findViewById(R.id.call);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final HashMap<String, Object> map = getItem(position);
			
			// Every key read below must be present in the row map, because a missing key yields
			// null and toString then throws.
			final String handoverNumber = map.get("HandoverNumber").toString();
			holder.associateNo.setText("交接单号："+handoverNumber);
			holder.firstNetPoint.setText("目的网点："+map.get("OriginDept").toString());
			holder.startToSentTime.setText("发车时间："+map.get("DepartTime").toString());
			holder.checkedTime.setText("预计到达时间："+map.get("ExpectArriveTime").toString());
			
			holder.totalTicketAndCount.setText("总票数/总件数："+map.get("TotalVotes").toString()+"/"+ map.get("TotalNumber").toString());
			holder.totalWeightAndCube.setText("总重量/总体积："+map.get("TotalWeight").toString()+"/" + map.get("TotalVolume").toString());
			holder.carNO.setText("车牌号码："+map.get("PlateNumber").toString());
			
			final String driverName = map.get("DriveName").toString();
			final String driverMobile = map.get("DriveMoblie").toString();
			holder.driverNameAndTel.setText(driverName + " : " + driverMobile);
			holder.securityInfo.setText("安全信息："+map.get("SideDoorLock").toString()+"/"+map.get("BackDoorLock").toString());
			holder.checkMan.setText("点到人："+map.get("ArriveMan").toString());
			
			// Listeners are set on every bind because a recycled row may have shown another order;
			// the final locals tie each click to this row's handover number and mobile.
			holder.cancelChecked.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Cancels the check-in of this handover number, sending the user's department
					// and username; the result arrives in OnMessageResponse as cancleSignedOrder.
					model.cancleSignedOrder(beeFrameworkApp.getUser_2().getDeptid(), handoverNumber, beeFrameworkApp.getUser_2().getUsername());
				}
			});
			
			holder.call.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 // ACTION_DIAL opens the dialer with the number filled in and leaves placing
					 // the call to the user.
					 Uri uri = Uri.parse("tel:"+driverMobile);
				     Intent intentDial = new Intent(Intent.ACTION_DIAL, uri);
				     startActivity(intentDial);
				}
			});

			return convertView;
		}

		private class ViewHolder {
			private TextView associateNo;//交接单号
			private TextView firstNetPoint;//原网点
			private TextView startToSentTime;//发车时间
			private TextView checkedTime;//预计到达时间
			
			private TextView totalTicketAndCount;//总票数、总件数
			private TextView totalWeightAndCube;//总体重、总体积
			private TextView carNO;//车牌号码
			private TextView driverNameAndTel;//司机姓名和电话
			
			private TextView securityInfo;//安全信息
			private TextView checkMan;//点到人
			private Button cancelChecked;
			
			private ImageView call;
		}
	}

}
