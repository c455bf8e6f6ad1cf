/*
 * Shows a cancel-reason form for one order. initValue asks TaskOrderModel for the reason list, and
 * the reply fills a ListView that showReasonList pops up under the reason field. Picking the last
 * reason reveals a free-text box. The OK button sends the chosen or typed reason through
 * cancleOrder, and a success reply closes the screen with RESULT_OK. initValue must run before
 * setListener, because setListener attaches the item listener to the ListView that initValue
 * creates.
 */
package cn.mirero.taskOrder;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mirero.model.TaskOrderModel;
import cn.mirero.utils.System_Out;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelOrderConfirmationActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, BusinessResponse {

	private TextView reasonTv;
	private EditText reasonEt;
	private Button okBtn;
	private Button cancelBtn;
	private ListView listView;
	private TaskOrderModel dataModel;
	private BeeFrameworkApp app;
	private PopupWindow pw;
	private String selectReason;
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Android requires window features to be requested before any content is set, so this call
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// setupView looks up its views in this layout, so the layout has to be set before
		// setupView runs.
		setContentView(R.layout.activity_cancel_order_confirmation);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupView() {

		reasonTv = (TextView)findViewById(R.id.cancel_order_reason_tv);
		reasonEt = (EditText)findViewById(R.id.cancel_order_reason_et);
		okBtn = (Button)findViewById(R.id.cancel_order_ok_btn);
		cancelBtn = (Button)findViewById(R.id.cancel_order_cancel_btn);
		
	}

	@Override
	public void initValue() {

		isAnimation = false;
		// The list is built in code rather than taken from the layout and is reused as the content
		// of every popup. It only gets items when the reason reply arrives, so opening the popup
		// before then shows an empty list.
		listView = new ListView(this);
		listView.setBackgroundColor(Color.parseColor("#cccccc"));
		dataModel = new TaskOrderModel(this);
		dataModel.addResponseListener(this);
		app = BeeFrameworkApp.getInstance();
		// The order id comes from the launching intent and is needed later by cancleOrder.
		orderId = getIntent().getStringExtra("orderId");
		dataModel.getCancleOrderReason(app.getUser_2().getDeptid(), app.getUser_2().getUsername(), false);
	}

	@Override
	public void setListener() {

		reasonTv.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.cancel_order_reason_tv:
			
			showReasonList();
			break;
		case R.id.cancel_order_ok_btn:
			
			String cancelReason = reasonTv.getText().toString();
			// The typed text is sent instead of the shown reason only when the shown reason is
			// exactly 其它. An empty result from either source stops here with a toast, and no
			// request is made.
			if (cancelReason.equals("其它")) {
				
				cancelReason = reasonEt.getText().toString();
			}
			
			if (TextUtils.isEmpty(cancelReason)) {
				
				showToast("请输入取消原因");
			}else {
				
				dataModel.cancleOrder(app.getUser_2().getDeptid(), orderId, app.getUser_2().getUsername(), cancelReason);
			}
			
			break;
		case R.id.cancel_order_cancel_btn:
			
			finish();
			break;

		default:
			break;
		}
	}

	public void showReasonList() {
		
		// Each tap creates a new popup around the same ListView, as wide as the reason field.
		pw = new PopupWindow(listView, reasonTv.getWidth(), LayoutParams.WRAP_CONTENT);
		pw.setOutsideTouchable(true);
		pw.setFocusable(true);
		// On older Android versions a PopupWindow only closes on outside touches and the back key
		// when it has a background drawable, so setOutsideTouchable depends on this line.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.showAsDropDown(reasonTv);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// position indexes reasonData directly, which works because the same array backs the
		// adapter set in OnMessageResponse.
		selectReason = dataModel.reasonData[position];
		reasonTv.setText(selectReason);
		
		// The last entry of reasonData is treated as the free-text choice. Picking any other entry
		// hides the text box again.
		if (selectReason.equals(dataModel.reasonData[dataModel.reasonData.length - 1])) {
			
			reasonEt.setVisibility(View.VISIBLE);
		}else {
			
			reasonEt.setVisibility(View.GONE);
		}
		
		// pw always refers to the popup being shown here, because an item click can only come from
		// an open popup.
		pw.dismiss();
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		
		System_Out.systemOut(jo.toString());
		// Any reply whose URL does not name the reason list is handled as the result of the cancel
		// request.
		if (url.contains("getCancleOrderReason")) {
			
			listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, dataModel.reasonData));
		}else if (jo.optString("state","").equals("success")) {
			
			//提交成功，返回上级页面
			setResult(RESULT_OK);
			finish();
		}else {
			
			// A failed cancel keeps the screen open and shows the server's msg text.
			showToast(jo.optString("msg",""));
		}
	}
}
