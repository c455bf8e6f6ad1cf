/*
 * Shows the waybills on one handover sheet, lets the user reorder them by waybill number, piece
 * count or destination, and submits the sheet into the sending or arriving stock area. onCreate
 * reads six strings from the intent extras, writes the summary line and asks CheckGoodsModel for
 * the handover details. The adapter has no list of its own and reads model.listHandOverInfo
 * directly. The sort key mClick and the three direction flags are shared by the comparator, the
 * click handler and getItem. A successful signOrder reply returns RESULT_OK to the caller and
 * closes the screen.
 */
package cn.mirero.checkgoods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mirero.model.CheckGoodsModel;
import cn.mirero.terminal.FeedbackExceptionActivity;
import cn.mirero.utils.System_Out;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckGoodsAssociateDetailAcitivity extends BaseActivity implements BusinessResponse,View.OnClickListener {
	private XListView listView;
	private MyAdapter adapter;
	private TextView tvTitleInfo;
	private Button checkToSendStock;//审核入发货位
	private Button checkToArriveStock;//审核入到货位
	private static final int FEEDBACK_REQUEST = 201;

	private CheckGoodsModel model;
	private BeeFrameworkApp beeFrameworkApp;

	private Bundle bundle;
	private String strOriginDept, strHandoverNumber, strTotalVote;
	private String strTotalNumber, strTotalWeight, strTotalVolume;

	/**
	 * Active sort key: 1 is waybill number, 2 is piece count, any other value is destination; it
	 * picks both the comparator branch and the flag that getItem reads.
	 */
	private int mClick = 1;
	/**
	 * Each flag is true when its key's sorted list is read in reverse; all start false, so the
	 * first load is read forward.
	 */
	private boolean isOrderNoSort,isCountSort,isDestSort;
	private LinearLayout orderNoSort,countSort,destSort;
	private ImageView orderNoSortIcon,countSortIcon,destSortIcon;

	/**
	 * Orders the waybills by the key in use (mClick): waybill number, piece count as a number, or
	 * destination station.
	 */
	private Comparator<HashMap<String, Object>> byKey = new Comparator<HashMap<String, Object>>() {

		@Override
		public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
			if (1 == mClick) {
				// Plain String order, so "100" sorts before "99".
				return lhs.get("Waybillid").toString().compareTo(rhs.get("Waybillid").toString());
			} else if (2 == mClick) {
				// Number must parse as an integer or NumberFormatException is thrown; for example
				// 3 and 12 give -9, so 3 comes first.
				return Integer.parseInt(lhs.get("Number").toString()) - Integer.parseInt(rhs.get("Number").toString());
			}
			// Station names are compared with a Chinese-locale collator rather than by raw char
			// values.
			return Collator.getInstance(Locale.CHINA).compare(lhs.get("Station").toString(), rhs.get("Station").toString());
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_associate_detail);

		orderNoSort = (LinearLayout) findViewById(R.id.order_no_sort_layout);
		countSort = (LinearLayout) findViewById(R.id.count_sort_layout);
		destSort = (LinearLayout) findViewById(R.id.destination_sort_layout);
		
		orderNoSortIcon = (ImageView) findViewById(R.id.order_no_imageview);
		countSortIcon = (ImageView) findViewById(R.id.count_imageview);
		destSortIcon = (ImageView) findViewById(R.id.destination_imageview);
		
		tvTitleInfo = (TextView) findViewById(R.id.summery);

		listView = (XListView) findViewById(R.id.listview);
		listView.setPullLoadEnable(false);
		listView.setRefreshTime();
		// Both pull directions are off; the details are loaded once, in onCreate.
		listView.setPullRefreshEnable(false);
		checkToSendStock = (Button) findViewById(R.id.check_to_send_stock);
		checkToArriveStock = (Button) findViewById(R.id.check_to_arrive_stock);

		beeFrameworkApp = BeeFrameworkApp.getInstance();
		bundle = getIntent().getExtras();
		// Each of these six extras must be present, because getString returns null for a missing
		// key and toString then throws.
		strHandoverNumber = bundle.getString("handoverNumber").toString();
		strOriginDept = bundle.getString("originDept").toString();
		strTotalVote = bundle.getString("totalVote").toString();
		strTotalNumber = bundle.getString("totalNumber").toString();
		strTotalWeight = bundle.getString("totalWeight").toString();
		strTotalVolume = bundle.getString("totalVolume").toString();
		System_Out.systemOut("strHandoverNumber-->"+strHandoverNumber);
		// Example: handover H1 with 5 votes, 12 pieces, 300 weight and 2 volume reads "    H1明细:
		// 共计5票, 12件, 300KG, 2方".
		tvTitleInfo.setText("    " + strHandoverNumber + "明细: 共计"+ strTotalVote + "票, " + strTotalNumber + "件, "+ strTotalWeight + "KG, " + strTotalVolume + "方");

		model = new CheckGoodsModel(this);
		model.addResponseListener(this);
		// The reply fills model.listHandOverInfo and arrives in OnMessageResponse, which redraws
		// the list.
		model.getHandOverInfo(strHandoverNumber);

		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		
		checkToSendStock.setOnClickListener(this);
		checkToArriveStock.setOnClickListener(this);
		
		orderNoSort.setOnClickListener(this);
		countSort.setOnClickListener(this);
		destSort.setOnClickListener(this);
	}

	@Override
	public void setupView() {
		
	}

	@Override
	public void initValue() {
		openActivityBack();
		setActivityTitleValue("交接单明细");
	}

	@Override
	public void setListener() {
		
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Replies are matched by a substring of the request URL.
		if (url.contains("signOrder")) {
			System_Out.systemOut("signOrder-->url-->"+url);
			System_Out.systemOut("signOrder-->jo-->"+jo);
			
			if (jo.optString("state", "").equals("success")) {
				// On success the caller receives RESULT_OK with signOrder_state set to
				// signOrder_OK, then this screen closes with a slide animation.
				Intent intent = new Intent();//回到上一个界面
				intent.putExtra("signOrder_state", "signOrder_OK");
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				
				Toast.makeText(this,jo.optString("dataList", ""), Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(this,jo.optString("dataList", ""), Toast.LENGTH_SHORT).show();
			}
		}else if (url.contains("getHandOverInfo")) {
			
			if (jo.optString("state", "").equals("success")) {
				// This only redraws; the rows stay in the server's order until a sort button is
				// pressed.
				adapter.notifyDataSetChanged();
			}else {
				Toast.makeText(this,"获取交接单明细失败",Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result, including a FEEDBACK_REQUEST reply, is passed unchanged to the base class.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		// A sort button orders the data by its key and flips whether getItem reads it backwards.
		switch (v.getId()) {
		case R.id.order_no_sort_layout:
			// Example: the first tap on waybill number sets the flag true and sorts ascending, and
			// getItem reads backwards, so the highest number is on top; a second tap sets it false
			// and the lowest comes first.
			if (isOrderNoSort) {
				isOrderNoSort = false;
				orderNoSortIcon.setBackgroundResource(R.drawable.associate_order_up);
			}else {
				isOrderNoSort = true;
				orderNoSortIcon.setBackgroundResource(R.drawable.associate_order_down);
			}
			mClick = 1;
			Collections.sort(model.listHandOverInfo, byKey);
			adapter.notifyDataSetChanged();
			break;
		case R.id.count_sort_layout:
			if (isCountSort) {
				isCountSort = false;
				countSortIcon.setBackgroundResource(R.drawable.associate_order_up);
			}else {
				isCountSort = true;
				countSortIcon.setBackgroundResource(R.drawable.associate_order_down);
			}
			// Switching keys leaves the other flags as they were, so going back to a key carries
			// on flipping from its last direction.
			mClick = 2;
			Collections.sort(model.listHandOverInfo, byKey);
			adapter.notifyDataSetChanged();
			break;
		case R.id.destination_sort_layout:
			if (isDestSort) {
				isDestSort = false;
				destSortIcon.setBackgroundResource(R.drawable.associate_order_up);
			}else {
				isDestSort = true;
				destSortIcon.setBackgroundResource(R.drawable.associate_order_down);
			}
			mClick = 3;
			Collections.sort(model.listHandOverInfo, byKey);
			adapter.notifyDataSetChanged();
			break;
			
		case R.id.check_to_send_stock://审核入发货位
			
			// The last argument picks the target, 1 for the sending stock area and 2 for the
			// arriving one; the reply comes back to OnMessageResponse as signOrder.
			model.signOrder(beeFrameworkApp.getUser_2().getDeptid(), strHandoverNumber, beeFrameworkApp.getUser_2().getUsername(),1);
			
			break;
		case R.id.check_to_arrive_stock://审核入到货位
			
			model.signOrder(beeFrameworkApp.getUser_2().getDeptid(), strHandoverNumber, beeFrameworkApp.getUser_2().getUsername(),2);
			
			break;

		default:
			break;
		}
	}

	private class MyAdapter extends BaseAdapter {


		@Override
		public int getCount() {

			// The size is read from the model's list on every call, so it follows whatever the
			// model has put in it.
			return model.listHandOverInfo.size();

		}

		/**
		 * Only the flag for the active key matters. A true flag mirrors the index, so with 5 items
		 * position 0 reads item 4. The list is in the server's order until a sort button sorts it.
		 */
		@Override
		public HashMap<String, Object> getItem(int position) {
			
			if (1 == mClick) {//按照运单号排序
				return isOrderNoSort ?model.listHandOverInfo.get(getCount() - position -1) : model.listHandOverInfo.get(position);
			}else if (2 == mClick) {//按照件数重量体积排序
				return isCountSort ?model.listHandOverInfo.get(getCount() - position -1) : model.listHandOverInfo.get(position);
			}else{//按照目的网点排序
				return isDestSort ?model.listHandOverInfo.get(getCount() - position -1) : model.listHandOverInfo.get(position);
			}
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(CheckGoodsAssociateDetailAcitivity.this,R.layout.associate_detail_item, null);
				holder.transport_no = (TextView) convertView.findViewById(R.id.transport_no);
				holder.firstNetPoint = (TextView) convertView.findViewById(R.id.firstNetPoint);
				holder.count_weight_cubte = (TextView) convertView.findViewById(R.id.count_weight_cubte);
				holder.product_name = (TextView) convertView.findViewById(R.id.product_name);
				holder.destination_net_point = (TextView) convertView.findViewById(R.id.destination_net_point);
				holder.state = (TextView) convertView.findViewById(R.id.state);
				holder.feedback_ques = (Button) convertView.findViewById(R.id.feedback_ques);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// getItem applies the reverse reading, so position here is the position on screen.
			HashMap<String, Object> map = getItem(position);
			// Every key read here must be present in the row map, or toString throws on the null
			// it returns.
			final String strWaybillid = map.get("Waybillid").toString();
			holder.transport_no.setText("运单号： " + strWaybillid);
			holder.firstNetPoint.setText("开单网点： " + map.get("MakeDeptName").toString());
			holder.count_weight_cubte.setText("件数/重量/体积： "
					+ map.get("Number").toString() + "件/"
					+ map.get("Weight").toString() + "KG/"
					+ map.get("Volume").toString() + "方");
			holder.product_name.setText("品名/包装： "
					+ map.get("GoodsName").toString() + "/"
					+ map.get("Packing").toString());
			holder.destination_net_point.setText("目的站： "
					+ map.get("Station").toString());
			holder.state.setText("状态：" + map.get("state").toString());

			// The listener is set on each bind so that a recycled row opens feedback for the
			// waybill it now shows; the result returns to onActivityResult with FEEDBACK_REQUEST.
			holder.feedback_ques.setOnClickListener(new View.OnClickListener() {//异常反馈

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(CheckGoodsAssociateDetailAcitivity.this,FeedbackExceptionActivity.class);
							intent.putExtra("waybillid", strWaybillid);
							startActivityForResult(intent, FEEDBACK_REQUEST);
						}
					});

			return convertView;
		}

		private class ViewHolder {
			private TextView transport_no;
			private TextView firstNetPoint;
			private TextView count_weight_cubte;
			private TextView product_name;
			private TextView destination_net_point;
			private TextView state;
			private Button feedback_ques;
		}
	}

}
