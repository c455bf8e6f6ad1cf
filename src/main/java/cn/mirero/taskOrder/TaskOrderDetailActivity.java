/*
 * Shows one task order, passed in as the "data" map extra, and offers the actions on it.
 * Accepting, reporting an error and confirming go through TaskOrderModel, and their replies come
 * back in OnMessageResponse, which finishes with RESULT_OK on success. Cancelling and generating
 * an order open CancelOrderConfirmationActivity and GenerateOrderActivity for a result, and
 * onActivityResult handles what they return. The navigation and phone buttons pass the address to
 * LocationNavigationActivity and the number to a call intent. RESULT_OK is how this screen tells
 * its caller that the order changed.
 */
package cn.mirero.taskOrder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mirero.activity.LocationNavigationActivity;
import cn.mirero.model.TaskOrderModel;
import cn.mirero.utils.System_Out;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskOrderDetailActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

	private TextView yidTv,addressTv,stateTv,manTv,phoneTv,numberTv,weightTv,volumeTv,moneyTv
	,waytv,remarkTv;
	private ImageButton navigationIb,callIb;
	private Button acceptButton,orderErrorBtn,orderCancelBtn,orderVerifyBtn,orderNewOrderBtn;
	private LinearLayout task_order_detail_btn_ll1,task_order_detail_btn_ll2;
	private TaskOrderModel dataModel;
	private BeeFrameworkApp app;
	private String orderId,deptId,userName;
	/**
	 * Request codes that separate returns from the cancel screen (100) and the order-generation
	 * screen (200).
	 */
	private static final int REQUEST_CODE_CANCEL_ORDER = 100,REQUEST_CODE_GENERATE_ORDER = 200;
	/**
	 * The order as a serializable map. Each key read in initValue must be present with a non-null
	 * value, because every value is read with toString().
	 */
	private HashMap<String, Object> map;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_task_order_detail);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupView() {

		yidTv = (TextView)findViewById(R.id.task_order_detail_yid_tv);
		addressTv = (TextView)findViewById(R.id.task_order_detail_addr_tv);
		stateTv = (TextView)findViewById(R.id.task_order_detail_state_tv);
		manTv = (TextView)findViewById(R.id.task_order_detail_man_tv);
		phoneTv = (TextView)findViewById(R.id.task_order_detail_phone_tv);
		numberTv = (TextView)findViewById(R.id.task_order_detail_number_tv);
		weightTv = (TextView)findViewById(R.id.task_order_detail_weight_tv);
		volumeTv = (TextView)findViewById(R.id.task_order_detail_volume_tv);
		moneyTv = (TextView)findViewById(R.id.task_order_detail_money_tv);
		waytv = (TextView)findViewById(R.id.task_order_detail_way_tv);
		remarkTv = (TextView)findViewById(R.id.task_order_detail_remark_tv);
		navigationIb = (ImageButton)findViewById(R.id.task_order_detail_navigation_ib);
		callIb = (ImageButton)findViewById(R.id.task_order_detail_call_ib);
		acceptButton = (Button)findViewById(R.id.task_order_detail_accept_btn);
		task_order_detail_btn_ll1 = (LinearLayout)findViewById(R.id.task_order_detail_btn_ll1);
		task_order_detail_btn_ll2 = (LinearLayout)findViewById(R.id.task_order_detail_btn_ll2);
		orderErrorBtn = (Button)findViewById(R.id.task_order_detail_error_btn);
		orderCancelBtn = (Button)findViewById(R.id.task_order_detail_cancel_btn);
		orderVerifyBtn = (Button)findViewById(R.id.task_order_detail_verify_btn);
		orderNewOrderBtn = (Button)findViewById(R.id.task_order_detail_neworder_btn);
		
	}

	@Override
	public void initValue() {
		
		openActivityBack();
		setActivityTitleValue("任务详情");
		app = BeeFrameworkApp.getInstance();
		map = (HashMap<String, Object>)getIntent().getSerializableExtra("data");
		deptId = app.getUser_2().getDeptid();
		userName = app.getUser_2().getUsername();
		orderId = map.get("OrderNo").toString();
		dataModel = new TaskOrderModel(this);
		dataModel.addResponseListener(this);
		// Action buttons only appear when the "type" extra is "1". Any other value leaves the
		// screen read-only, and a missing extra throws here.
		if (getIntent().getStringExtra("type").equals("1")) {
			
			// A state containing 未 offers only the accept button. Any other state shows both
			// button rows instead.
			if (map.get("orderstate").toString().contains("未")) {
				
				acceptButton.setVisibility(View.VISIBLE);
			}else {
				
				task_order_detail_btn_ll1.setVisibility(View.VISIBLE);
				task_order_detail_btn_ll2.setVisibility(View.VISIBLE);
			}
		}
		yidTv.setText("订单号："+map.get("OrderNo").toString());
		addressTv.setText("发货人地址："+map.get("shipperAddress").toString());
		stateTv.setText("订单状态："+map.get("orderstate").toString());
		manTv.setText("联系人："+map.get("Contact").toString());
		phoneTv.setText("联系电话："+map.get("ContactTel").toString());
		// Units are appended to the raw values. For example, a Weight of 1.5 is shown as 重量：1.5吨.
		numberTv.setText("件数："+map.get("Number").toString()+"件");
		weightTv.setText("重量："+map.get("Weight").toString()+"吨");
		volumeTv.setText("体积："+map.get("Volume").toString()+"方");
		moneyTv.setText("金额（元）："+map.get("Money").toString());
		waytv.setText("提货方式："+map.get("PayWay").toString());
		remarkTv.setText("备注："+map.get("Remark").toString());
	}

	@Override
	public void setListener() {

		navigationIb.setOnClickListener(this);
		callIb.setOnClickListener(this);
		acceptButton.setOnClickListener(this);
		orderErrorBtn.setOnClickListener(this);
		orderCancelBtn.setOnClickListener(this);
		orderVerifyBtn.setOnClickListener(this);
		orderNewOrderBtn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.task_order_detail_navigation_ib:
			
			Intent navigationIntent = new Intent(TaskOrderDetailActivity.this, LocationNavigationActivity.class);
			navigationIntent.putExtra("address", map.get("shipperAddress").toString());
			startActivity(navigationIntent);
			break;
		case R.id.task_order_detail_call_ib:
			
			startCallPhone(map.get("ContactTel").toString());
			break;
		case R.id.task_order_detail_accept_btn:
			
			dataModel.orderAcceptance(deptId, orderId, userName);
			break;
		case R.id.task_order_detail_error_btn:
			
			dataModel.sendOrderError(deptId, orderId, userName);
			break;
		case R.id.task_order_detail_cancel_btn:
			
			Intent cancelIntent = new Intent(TaskOrderDetailActivity.this, CancelOrderConfirmationActivity.class);
			cancelIntent.putExtra("orderId", orderId);
			startActivityForResult(cancelIntent,REQUEST_CODE_CANCEL_ORDER);
			break;
		case R.id.task_order_detail_verify_btn:
			
			dataModel.orderConfirm(deptId, orderId, userName);
			break;
		case R.id.task_order_detail_neworder_btn:
			
			Intent generateIntent = new Intent(TaskOrderDetailActivity.this, GenerateOrderActivity.class);
			generateIntent.putExtra("orderId", orderId);
			startActivityForResult(generateIntent, REQUEST_CODE_GENERATE_ORDER);
			break;
		default:
			break;
		}
	}
	
	/**
	 * ACTION_CALL places the call directly instead of opening the dialer, which Android only
	 * allows with the CALL_PHONE permission.
	 */
	private void startCallPhone(String phone){
		
		Intent intent=new Intent();  
		intent.setAction(Intent.ACTION_CALL);  
		intent.setData(Uri.parse("tel:"+phone));  
		startActivity(intent);
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		
		System_Out.systemOut(jo.toString());
		// The three request types are told apart by a substring of the URL. In each branch the
		// dataList toast is shown on success as well as on failure, even after finish has been
		// called.
		if (url.contains("orderAcceptance")) {
			
			if (jo.optString("state","").equals("success")) {
				
				setResult(RESULT_OK);
				finish();
			}
			showToast(jo.optString("dataList",""));
		}else if (url.contains("sendOrderError")) {
			
			if (jo.optString("state","").equals("success")) {
				
				setResult(RESULT_OK);
				finish();
			}
			showToast(jo.optString("dataList",""));
		}else if (url.contains("orderConfirm")) {
			
			if (jo.optString("state","").equals("success")) {
				
				setResult(RESULT_OK);
				finish();
			}
			showToast(jo.optString("dataList",""));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			
			// A confirmed cancellation closes this screen as well and passes RESULT_OK up to the
			// caller.
			if (requestCode == REQUEST_CODE_CANCEL_ORDER) {
				
				setResult(RESULT_OK);
				finish();
			}else if(requestCode == REQUEST_CODE_GENERATE_ORDER){
				
				//制单完成
				stateTv.setText("已完成");
				// The local copy of the state changes; RESULT_OK makes the list reload once this
				// screen closes.
				map.put("orderstate", "已完成");
				setResult(RESULT_OK);
			}
		}
	}

}
