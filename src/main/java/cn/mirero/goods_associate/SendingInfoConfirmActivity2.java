/*
 * Confirms a vehicle dispatch for stock items picked elsewhere and kept in a list shared through
 * the app singleton. The items appear as list rows under a header that holds the driver form and a
 * summary. Tapping the destination field or the plate icon sends a server request; replies come
 * back through OnMessageResponse, which matches each reply by a substring of its URL and opens a
 * picker dialog. showCarNo sets the plate and asks the server for that plate's driver, whose reply
 * fills the name and mobile fields. Confirm checks the form, joins the selected order numbers and
 * submits; a successful reply clears the shared list and opens SendingOKActivity.
 */
package cn.mirero.goods_associate;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mirero.goods_associate.entity.PickStockItem;
import cn.mirero.model.PickStockModel;
import cn.mirero.utils.System_Out;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the model's response listener, so every server reply it asks for arrives in
 * OnMessageResponse.
 */
public class SendingInfoConfirmActivity2 extends BaseActivity implements OnClickListener,BusinessResponse{

	private XListView xListView;
	private PickedStockItemsAdapter adapter;
	private BeeFrameworkApp beeFrameworkApp;
//	已选择的要发车库存数据
	private InfoSelectedConstant infoSelectedConstant;
	private Button sendingCarConfirm;
	private Button cancelSending;
//	目的网点
	private TextView dest_point_field;
//	对方工装门号
	private EditText other_side_door_no_field;
//	司机姓名
	private EditText driver_name_field;
//	车牌
	private EditText car_no_field;
//	选择车牌按钮
	private ImageView car_no_field_choice;
//	自有尾板门号
	private EditText tail_door_no_field;
//	司机电话
	private EditText driver_mobile_field;
//	选择的货物信息汇总
	private TextView summary;
//	继续配货按钮
	private Button continue_to_pick;
	/**
	 * Set by showPoint, but the confirm handler reads the destination from the text field, not
	 * from this value.
	 */
	private String strPointName;
	private String strCarNo;
	
	private PickStockModel pickStockModel;
	private CarNoDialogFragment carNoDialogFragment;
	private PointDialogFragment pointDialogFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sending_info_confirm);
		xListView = (XListView) findViewById(R.id.listview);
		sendingCarConfirm = (Button) findViewById(R.id.sending_confirm);
		cancelSending = (Button) findViewById(R.id.cancel_sending);
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		
		// The driver form and goods summary scroll with the list as its header; headers are added
		// before setAdapter, which older ListView versions require.
		View headerView = View.inflate(this, R.layout.sending_info_confrim_driver_info_and_summery, null);
		xListView.addHeaderView(headerView);
		
		
		beeFrameworkApp = BeeFrameworkApp.getInstance();
		infoSelectedConstant = BeeFrameworkApp.getInstance().getInfoSelectedConstant();
		pickStockModel = new PickStockModel(this);
		pickStockModel.addResponseListener(this);
		adapter = new PickedStockItemsAdapter();
		sendingCarConfirm.setOnClickListener(this);
		cancelSending.setOnClickListener(this);
		System_Out.systemOut("SendingInfoConfirmActivity-->size()-->"+infoSelectedConstant.choicedListData.size());
		xListView.setAdapter(adapter);
		dest_point_field = (TextView) findViewById(R.id.dest_point_field);
		other_side_door_no_field = (EditText) findViewById(R.id.other_side_door_no_field);
		driver_name_field = (EditText) findViewById(R.id.driver_name_field);
		car_no_field = (EditText) findViewById(R.id.car_no_field);
		car_no_field_choice = (ImageView) findViewById(R.id.choice_car_no_icon);
		tail_door_no_field = (EditText) findViewById(R.id.tail_door_no_field);
		driver_mobile_field = (EditText) findViewById(R.id.driver_mobile_field);
		summary = (TextView) findViewById(R.id.summary);
		continue_to_pick = (Button) findViewById(R.id.continue_to_pick);
		continue_to_pick.setOnClickListener(this);
		
		dest_point_field.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for the destination points of the user's department; a successful reply
				// opens the point dialog in OnMessageResponse.
				pickStockModel.getPointData(beeFrameworkApp.getUser_2().getDeptid());
			}
		});
		
		car_no_field_choice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for the plates of the user's department and user name; a successful reply
				// opens the plate dialog.
				pickStockModel.getCarNo(beeFrameworkApp.getUser_2().getDeptid(),beeFrameworkApp.getUser_2().getUsername());
			}
		});
		
		
	}

	@Override
	public void setupView() {
		
	}

	@Override
	public void initValue() {
		openActivityBack();
		setActivityTitleValue("发车信息确认");
	}

	@Override
	public void setListener() {
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void dismissDialog(){
		
		// May only be called after a successful point reply, because pointDialogFragment stays
		// null until OnMessageResponse creates it.
		pointDialogFragment.dismiss();
	}
	
	public void showPoint(String strPointName){
		
		this.strPointName = strPointName;
		dest_point_field.setText(strPointName);
	}
	
	public void dismissCarNoDialog(){
		
		// Same rule as dismissDialog: carNoDialogFragment exists only after a successful plate
		// reply.
		carNoDialogFragment.dismiss();
	}
	
	public void showCarNo(String strCarNo){
		
		this.strCarNo = strCarNo;
		car_no_field.setText(strCarNo);
		// Requests the plate's driver; a reply that carries a driver object overwrites whatever
		// name and mobile were typed.
		autoInput(strCarNo);
	}
	
	
	public void doPositiveClick() {
          Log.i("FragmentAlertDialog", "doPositiveClick()");
    }

    public void doNegativeClick() {
          Log.i("FragmentAlertDialog", "doNegativeClick()");
    }
	
    private void autoInput(String strCarNo){
    	
    	pickStockModel.autoInputDriverInfo(beeFrameworkApp.getUser_2().getDeptid(),
    			beeFrameworkApp.getUser_2().getUsername(), strCarNo);
    }
    
//    计算总体积
    private float summaryVolume(ArrayList<PickStockItem> listItem){
    	
    	// Sums getCube over the list, so an empty list gives 0; for example cubes 1.5 and 2.0 give
    	// 3.5.
    	float fVolume = 0;
    	for (int i = 0; i < listItem.size(); i++) {
			fVolume += listItem.get(i).getCube();
		}
    	return fVolume;
    }
    
//    计算总重量
    private float  summaryWeight(ArrayList<PickStockItem> listItem){
    	
    	// Same pattern for weight; for example 10 and 5.5 give 15.5.
    	float fWeight = 0;
    	for (int i = 0; i < listItem.size(); i++) {
			fWeight += listItem.get(i).getWeight();
		}
    	return fWeight;
    }
    
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sending_confirm:
			
			String str_dest_point_field = dest_point_field.getText().toString().trim();
			String str_driver_name_field = driver_name_field.getText().toString().trim();
			String str_car_no_field = car_no_field.getText().toString().trim();
			String str_driver_mobile_field = driver_mobile_field.getText().toString().trim();
			String str_tail_door_no_field = tail_door_no_field.getText().toString().trim();
			String str_other_side_door_no_field = other_side_door_no_field.getText().toString().trim();
			
			// Order numbers are joined with a caret and the trailing caret is cut off, so orders
			// A1 and B2 give "A1^B2^" and then "A1^B2"; an empty selection leaves the string
			// empty.
			String strIds = "";
			
			if (infoSelectedConstant.choicedListData.size()>0) {
				for (int i = 0; i < infoSelectedConstant.choicedListData.size(); i++) {
					strIds += infoSelectedConstant.choicedListData.get(i).getTransport_order_no().toString() + "^";
				}
				strIds = strIds.substring(0, strIds.length()-1);
			}else{
				strIds = "";
			}
			System_Out.systemOut("beeFrameworkApp.getUser().getDeptid()-->"+beeFrameworkApp.getUser_2().getDeptid());
			System_Out.systemOut("beeFrameworkApp.getUser().getUsername()-->"+beeFrameworkApp.getUser_2().getUsername());
			System_Out.systemOut("str_dest_point_field-->"+str_dest_point_field);
			System_Out.systemOut("str_driver_name_field-->"+str_driver_name_field);
			System_Out.systemOut("str_car_no_field-->"+str_car_no_field);
			System_Out.systemOut("str_driver_mobile_field-->"+str_driver_mobile_field);
			System_Out.systemOut("str_tail_door_no_field-->"+str_tail_door_no_field);
			System_Out.systemOut("str_other_side_door_no_field-->"+str_other_side_door_no_field);
			System_Out.systemOut("strIds-->"+strIds);
			
			// Destination, driver name, plate and driver mobile are required; both door numbers
			// may be empty and are sent as they are.
			if (!TextUtils.isEmpty(str_dest_point_field) && 
					!TextUtils.isEmpty(str_driver_name_field) &&
					!TextUtils.isEmpty(str_car_no_field) && 
					!TextUtils.isEmpty(str_driver_mobile_field)) {
				
				// The form is checked first, so an incomplete form reports missing dispatch info
				// even when no stock is selected.
				if (!TextUtils.isEmpty(strIds)) {
					
					pickStockModel.sendCarConfim(beeFrameworkApp.getUser_2().getDeptid(), 
							beeFrameworkApp.getUser_2().getUsername(), 
							str_dest_point_field, str_car_no_field, str_driver_name_field, 
							str_driver_mobile_field, str_tail_door_no_field, 
							str_other_side_door_no_field, strIds);
				}else{
					Toast.makeText(this, "请选择库存", Toast.LENGTH_SHORT).show();
				}
				
			}else{
				Toast.makeText(this, "发车信息不完整", Toast.LENGTH_SHORT).show();	
			}

			
			break;
		case R.id.cancel_sending:
			
			// Cancel discards the whole shared selection and reports RESULT_OK to the caller
			// before closing.
			infoSelectedConstant.choicedListData.clear();
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.continue_to_pick:
			// Continue picking closes the screen but keeps the selection, so the picked items are
			// still there on return.
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// The checks are separate ifs, not else-if, so a URL containing more than one key would
		// run every matching branch.
		if (url.contains("sendCarConfim")) {
			
			if (jo.optString("state", "").equals("success")) {
				System_Out.systemOut("sendCarConfim-->url-->"+url);
				System_Out.systemOut("sendCarConfim-->jo-->"+jo);
				// The selection is cleared only once the server reports success, and this screen
				// stays in the back stack beneath the success screen.
				infoSelectedConstant.choicedListData.clear();
				adapter.notifyDataSetChanged();
				
				Intent intent = new Intent(this, SendingOKActivity.class);
				intent.putExtra("HandoverNumber", jo.optString("HandoverNumber", ""));
				startActivity(intent);
				
			}else{
				// On failure the server puts its message text in dataList, and that text is shown
				// to the user.
				Toast.makeText(this, jo.optString("dataList", ""), Toast.LENGTH_SHORT).show();
			}
		}
		
		if (url.contains("getPointData")) {
			
			if (jo.optString("state", "").equals("success")) {
			
				// Builds the dialog from point data the model keeps after its reply, so it
				// reflects the latest response.
				pointDialogFragment = PointDialogFragment.newInstance(this, pickStockModel.strPointData,1);
				pointDialogFragment.show(getSupportFragmentManager(), "网点列表");
			}
		}
		
		if (url.contains("getCarNo")) {
			
			if (jo.optString("state", "").equals("success")) {
				
				carNoDialogFragment = CarNoDialogFragment.newInstance(pickStockModel.strCarNoData);
				carNoDialogFragment.show(getSupportFragmentManager(), "车牌列表");
			}
		}
		
		if (url.contains("getDriverInfo")) {
			
			// A reply without a driver object (no driver known for the plate) leaves the fields as they are
			if (jo.optString("state", "").equals("success") && jo.optJSONObject("dataList") != null) {
				
				driver_name_field.setText(jo.optJSONObject("dataList").optString("driver", ""));
				driver_mobile_field.setText(jo.optJSONObject("dataList").optString("drivertel", ""));
			}
		}
	}
	
	
	class DeleteStockItemClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// The tag is the row position written in getView; removing by index shifts every later
			// item down by one.
			infoSelectedConstant.choicedListData.remove(Integer.parseInt(v.getTag().toString()));
			// Invalidating makes the list rebind its rows, so each row's tag gets its new
			// position.
			adapter.notifyDataSetInvalidated();
			System_Out.systemOut("Delete-->size()-->"+infoSelectedConstant.choicedListData.size());
		}
	}
	
private class PickedStockItemsAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			
			return infoSelectedConstant.choicedListData.size();
		}

		@Override
		public Object getItem(int position) {
			
			return infoSelectedConstant.choicedListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public int getViewTypeCount() {
			
			return 1;
		}
		
		@Override
		public int getItemViewType(int position) {
			
			return 0;
		}
		
		/**
		 * Row views are recycled through a ViewHolder; the tag and click listener are set on every
		 * bind so a reused view deletes the item it now shows.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(SendingInfoConfirmActivity2.this, R.layout.already_picked_stock_item, null);
				
				holder.transportOrderNo = (TextView) convertView.findViewById(R.id.transport_order_no);
				holder.firstNetPoint = (TextView) convertView.findViewById(R.id.first_net_point);
				holder.countWeightCube = (TextView) convertView.findViewById(R.id.count_weight_cube);
				holder.goodsName = (TextView) convertView.findViewById(R.id.goodsname);
				holder.destStation = (TextView) convertView.findViewById(R.id.dest_point);
				holder.terminalPoint = (TextView) convertView.findViewById(R.id.terminal_point);
				holder.choiceArea = (RelativeLayout) convertView.findViewById(R.id.choice_area);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			PickStockItem item = infoSelectedConstant.choicedListData.get(position);
			
			holder.choiceArea.setTag(position);
			holder.choiceArea.setOnClickListener(new DeleteStockItemClickListener());
			holder.transportOrderNo.setText("运单号："+item.getTransport_order_no());
			holder.firstNetPoint.setText("开单网点："+item.getFirst_net_point());
			holder.countWeightCube.setText("件数/重量/体积："+item.getCount_weight_cube());
			holder.goodsName.setText("品名包装："+item.getGoodsname());
			holder.destStation.setText("目的站："+item.getDest_point());
			holder.terminalPoint.setText("终端网点："+item.getTerminal_point());
			
			// The header summary is rewritten on each row bind; for example weights 10 and 5.5
			// with cubes 1 and 0.5 give 2 tickets, 15.5KG and 1.5 cubic metres.
			if (infoSelectedConstant.choicedListData.size()>0) {
				summary.setText("篮子货物明细："+"共计"+infoSelectedConstant.choicedListData.size()+"票"
						+summaryWeight(infoSelectedConstant.choicedListData)+"KG/"+summaryVolume(infoSelectedConstant.choicedListData)+"方");
			}else{
				summary.setText("篮子货物明细："+"共计0票"+"  0KG/0方");
			}
			return convertView;
		}
		
		private class ViewHolder{
			
			TextView transportOrderNo;
			TextView firstNetPoint;
			TextView countWeightCube;
			TextView goodsName;
			TextView destStation;
			TextView terminalPoint;
			TextView summary;
			RelativeLayout choiceArea;
		}
	}

	
}
