/*
 * Shows a handover that has already been sent, read-only, with an option to cancel it. onCreate
 * takes the handover number and the car and driver details from the intent, hides the confirm
 * button and requests the waybill list from PickStockModel. The first list row is a header with
 * those details in disabled fields plus a count, weight and volume summary. Each later row shows
 * one waybill from the model's listHandOverInfo. The cancel button sends a cancel request, and a
 * successful reply returns RESULT_OK to the caller and closes the activity.
 */
package cn.mirero.goods_associate;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mirero.model.PickStockModel;
import cn.mirero.utils.System_Out;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SendedInfoActivity2 extends BaseActivity implements
		View.OnClickListener, BusinessResponse {
	private XListView xListView;
	private PickedStockItemsAdapter adapter;
	private String strHandoverNumber;
	private PickStockModel pickStockModel;
	private String strDestNetPoint;
	private String strCarNo;
	private String strDriverName;
	private String strDriverTel;
	private String strBackDoorLock;
	private String strSideDoorLock;
	private BeeFrameworkApp beeFrameworkApp;

	/* view in sub-list-view list */
	private EditText driver_name_field;
	private TextView dest_point_field;
	private EditText car_no_field;
	private EditText driver_mobile_field;
	private EditText tail_door_no_field;
	private EditText other_side_door_no_field;
	private TextView summary;
	private Button continue_to_pick;
	private Button sendingCarConfirm;
	private Button cancelSending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sending_info_confirm);

		xListView = (XListView) findViewById(R.id.listview);
		sendingCarConfirm = (Button) findViewById(R.id.sending_confirm);
		cancelSending = (Button) findViewById(R.id.cancel_sending);
		// Only cancel is offered here; the confirm button stays hidden and gets no listener.
		sendingCarConfirm.setVisibility(View.GONE);

		xListView.setPullLoadEnable(false);
		// Both pull gestures are off, so the list is loaded once, by the request below.
		xListView.setPullRefreshEnable(false);
		beeFrameworkApp = BeeFrameworkApp.getInstance();

		// These extras fill only the header row; of them, only the handover number is ever sent to
		// the model.
		strHandoverNumber = getIntent().getStringExtra("HandoverNumber");
		strDestNetPoint = getIntent().getStringExtra("DestNetPoint");
		strCarNo = getIntent().getStringExtra("CarNo");
		strDriverName = getIntent().getStringExtra("DriverName");
		strDriverTel = getIntent().getStringExtra("DriverTel");
		strBackDoorLock = getIntent().getStringExtra("BackDoorLock");
		strSideDoorLock = getIntent().getStringExtra("SideDoorLock");

		pickStockModel = new PickStockModel(this);
		pickStockModel.addResponseListener(this);
		pickStockModel.getHandOverInfo(strHandoverNumber);

		adapter = new PickedStockItemsAdapter();

		cancelSending.setOnClickListener(this);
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

	/* return 总的体积 */
	private float summaryVolume(ArrayList<HashMap<String, Object>> listItem) {
		// Sums the "Volume" field of each map as a float and skips empty strings, so "1.5", "" and
		// "2" give 3.5. Every map needs a Volume key, and a non-numeric value throws
		// NumberFormatException.
		float fVolume = 0;
		for (int index = 0; index < listItem.size(); index++) {
			String strVolume = listItem.get(index).get("Volume").toString();

			if (!TextUtils.isEmpty(strVolume)) {
				fVolume += Float.parseFloat(strVolume);
			}// end -- if
		}// end -- for

		return fVolume;
	}

	/* return 总的重量 */
	private float summaryWeight(ArrayList<HashMap<String, Object>> listItem) {
		// Follows the same rule as summaryVolume for the "Weight" field; for example, "10" and
		// "5.5" give 15.5.
		float fWeight = 0;
		for (int index = 0; index < listItem.size(); index++) {
			String strWeight = listItem.get(index).get("Weight").toString();

			if (!TextUtils.isEmpty(strWeight)) {
				fWeight += Float.parseFloat(strWeight);
			}// end -- if
		}// end -- for

		return fWeight;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_sending:
			// Sends the department id and username from getUser_2 along with the handover number;
			// the outcome arrives in OnMessageResponse.
			pickStockModel.cancleSendCar(beeFrameworkApp
					.getUser_2().getDeptid(), strHandoverNumber, beeFrameworkApp
					.getUser_2().getUsername());
			break;
		default:
			break;
		}// end -- switch

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		String state = jo.optString("state", "");

		if (url.contains("getHandOverInfo")) {
			if (state.equals("success")) {
				System_Out.systemOut("getHandOverInfo-->url-->" + url);
				System_Out.systemOut("getHandOverInfo-->jo-->" + jo);

				// The adapter is attached only once the list has loaded, so the header row with
				// the driver details also appears only after a successful reply.
				xListView.setAdapter(adapter);
			}// end -- if
		} else if (url.contains("cancleSendCar")) {
			if (state.equals("success")) {
				System_Out.systemOut("cancleSendCar-->url-->" + url);
				System_Out.systemOut("cancleSendCar-->jo-->" + jo);

				// The extra and RESULT_OK tell the calling activity that the cancellation
				// succeeded.
				Intent intent = new Intent();
				intent.putExtra("cancleSendCar", "cancleSendCar_OK");
				this.setResult(RESULT_OK, intent);

				// The reply's "dataList" text is shown as a toast whether the cancel succeeded or
				// not; only success closes the screen.
				Toast.makeText(this, jo.optString("dataList", "").toString(),
						Toast.LENGTH_SHORT).show();
				this.finish();
			} else {
				Toast.makeText(this, jo.optString("dataList", "").toString(),
						Toast.LENGTH_SHORT).show();
			}// end -- if
		}// end -- if
	}

	/* 运单列表ListView中的条目适配器 */
	private class PickedStockItemsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Adds one row for the header at position 0, and waybill i is drawn at position i + 1,
			// so an empty list still shows the header with zero totals.
			return pickStockModel.listHandOverInfo.size() + 1;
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
		public int getViewTypeCount() {
			// Two view types keep the header layout and the waybill layout in separate recycling
			// pools, so getView never receives a waybill row to reuse for position 0, or the
			// reverse.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			if (position > 0) {
				return 1;
			} else {
				return 0;
			}// end -- if
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			int nType = getItemViewType(position);
			ViewHolder viewHolder;

			if (nType == 0) {
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = View.inflate(SendedInfoActivity2.this,
							R.layout.sending_info_confrim_driver_info_and_summery, null);

					// Header widgets are stored in activity fields rather than in the ViewHolder,
					// and no tag is set, so a reused header view keeps the widgets found when it
					// was first inflated.
					dest_point_field = (TextView) convertView
							.findViewById(R.id.dest_point_field);
					car_no_field = (EditText) convertView
							.findViewById(R.id.car_no_field);
					driver_name_field = (EditText) convertView
							.findViewById(R.id.driver_name_field);
					driver_mobile_field = (EditText) convertView
							.findViewById(R.id.driver_mobile_field);
					tail_door_no_field = (EditText) convertView
							.findViewById(R.id.tail_door_no_field);
					other_side_door_no_field = (EditText) convertView
							.findViewById(R.id.other_side_door_no_field);
					summary = (TextView) convertView.findViewById(R.id.summary);
					continue_to_pick = (Button) convertView
							.findViewById(R.id.continue_to_pick);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}// end -- if

				continue_to_pick.setVisibility(View.GONE);
				dest_point_field.setText(strDestNetPoint); // 到达网点
				car_no_field.setText(strCarNo);
				driver_name_field.setText(strDriverName);
				driver_mobile_field.setText(strDriverTel);
				tail_door_no_field.setText(strBackDoorLock);
				other_side_door_no_field.setText(strSideDoorLock);
				// These fields only display the values from the intent; disabling them stops them
				// being edited here.
				dest_point_field.setEnabled(false);
				car_no_field.setEnabled(false);
				driver_name_field.setEnabled(false);
				driver_mobile_field.setEnabled(false);
				tail_door_no_field.setEnabled(false);
				other_side_door_no_field.setEnabled(false);

				// Totals are recomputed on every header bind. Two waybills with weights "10" and
				// "5.5" and volumes "1" and "2" show as 共计2票15.5KG/3.0方, because a float prints
				// with its decimal part.
				if (pickStockModel.listHandOverInfo.size() > 0) {
					summary.setText("篮子货物明细：共计"
							+ pickStockModel.listHandOverInfo.size() + "票"
							+ summaryWeight(pickStockModel.listHandOverInfo)
							+ "KG/"
							+ summaryVolume(pickStockModel.listHandOverInfo)
							+ "方");
				} else {
					summary.setText("篮子货物明细：共计0票  0KG/0方");
				}// end -- if
			} else {
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = View.inflate(SendedInfoActivity2.this,
							R.layout.already_picked_stock_item, null);
					viewHolder.transportOrderNo = (TextView) convertView
							.findViewById(R.id.transport_order_no);
					viewHolder.firstNetPoint = (TextView) convertView
							.findViewById(R.id.first_net_point);
					viewHolder.countWeightCube = (TextView) convertView
							.findViewById(R.id.count_weight_cube);
					viewHolder.goodsName = (TextView) convertView
							.findViewById(R.id.goodsname);
					viewHolder.destStation = (TextView) convertView
							.findViewById(R.id.dest_point);
					viewHolder.terminalPoint = (TextView) convertView
							.findViewById(R.id.terminal_point);
					viewHolder.choiceArea = (RelativeLayout) convertView
							.findViewById(R.id.choice_area);

					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}// end this -- if

				// Type 1 rows map to list index position - 1, which is also stored as the tag of
				// the hidden choice area.
				if (position > 0) {
					HashMap<String, Object> itemHashMap = pickStockModel.listHandOverInfo
							.get(position - 1);
					viewHolder.choiceArea.setTag(position - 1);
					viewHolder.choiceArea.setVisibility(View.GONE);
					viewHolder.transportOrderNo.setText("运单号："
							+ itemHashMap.get("Waybillid"));
					viewHolder.firstNetPoint.setText("开单网点："
							+ itemHashMap.get("MakeDeptName"));
					// Uses the same labels and concatenation as the waybill rows in
					// SendedInfoActivity, so a missing key prints "null".
					viewHolder.countWeightCube.setText("件数/体积/重量："
							+ itemHashMap.get("Number") + "件" + "/"
							+ itemHashMap.get("Weight") + "KG" + "/"
							+ itemHashMap.get("Volume") + "方");
					viewHolder.goodsName.setText("品名/包装："
							+ itemHashMap.get("GoodsName") + "/"
							+ itemHashMap.get("Packing"));
					viewHolder.destStation.setText("目的站："
							+ itemHashMap.get("Station"));
					viewHolder.terminalPoint.setText("终端网点："
							+ itemHashMap.get("TerminalDeptid"));
				}//end -- if
			}// end -- if

			return convertView;
		}

		private class ViewHolder {
			TextView transportOrderNo;
			TextView firstNetPoint;
			TextView countWeightCube;
			TextView goodsName;
			TextView destStation;
			TextView terminalPoint;
			RelativeLayout choiceArea;
			TextView summary;
		}
	}// end -- 内部类
}
