/*
 * Form for entering an outbound hand-off of a waybill: carrier, outbound order number, phone,
 * address, three fees and a remark, sent to the server through TerminalTaskModel. On start it asks
 * the server for its supplier list. When that answers, carriers saved on the phone are appended to
 * the same list, dataModel.searchResultSupplierData, skipping names already present, and a
 * drop-down popup under the carrier field shows it. Picking a row fills name, phone and address.
 * After a successful submit the carrier is saved to the local OutboundCarrierDao table on a
 * background thread, so it appears next time.
 */
package cn.mirero.terminal;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mirero.model.TerminalTaskModel;
import cn.mirero.utils.System_Out;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外发录入
 */
public class OutwardSignActivity extends BaseActivity implements BusinessResponse{
	private EditText carrierEt,yidEt,loadAddrEt,phoneEt,tExpenseEt,
	                               goodsExpenseEt,otherExpenseEt,remarkEt;
	private Button okBtn;
	private ImageView historyOutboundIv;
	private TerminalTaskModel dataModel;
	private OutboundCarrierDao carrierDao;  
	private List<OutboundCarrier> historyDatas;
	
	private ListView historyListView;
	private PopupWindow historyPw; 
	private HistoryAdapter adapter;
	private String waybillid;
	private BeeFrameworkApp app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set first because setupView looks its views up with findViewById.
		setContentView(R.layout.activity_ourwrad_sign);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupView() {
		carrierEt = (EditText)findViewById(R.id.ourward_carno_et);
		yidEt = (EditText)findViewById(R.id.ourward_yid_et);
		loadAddrEt = (EditText)findViewById(R.id.ourward_loadaddr_et);
		phoneEt = (EditText)findViewById(R.id.ourward_phone_et);
		tExpenseEt = (EditText)findViewById(R.id.ourward_texpense_et);
		goodsExpenseEt = (EditText)findViewById(R.id.ourward_goodsexpense_et);
		otherExpenseEt = (EditText)findViewById(R.id.ourward_otherexpense_et);
		remarkEt = (EditText)findViewById(R.id.ourward_remark_et);
		okBtn = (Button)findViewById(R.id.ourward_ok_btn);
		historyOutboundIv = (ImageView)findViewById(R.id.out_entering_history_iv);
	}

	@Override
	public void initValue() {
		openActivityBack();
		setActivityTitleValue("外发信息录入");
		app = BeeFrameworkApp.getInstance();
		waybillid = getIntent().getStringExtra("waybillid");
		
		dataModel = new TerminalTaskModel(this);
		dataModel.addResponseListener(this);
		carrierDao = new OutboundCarrierDao(this);
		
		historyListView = new ListView(this);
		historyListView.setBackgroundColor(Color.parseColor("#cccccc"));
		
		// The answer comes back to OnMessageResponse, which merges local carriers in and creates
		// the adapter.
		dataModel.getTerminalSupplierList(app.getUser_2().getDeptid(), app.getUser_2().getUsername(),true);
	}

	@Override
	public void setListener() {
		historyOutboundIv.setOnClickListener(new View.OnClickListener() {//承运商历史记录
			@Override
			public void onClick(View v) {
				// The popup opens only when the merged list has entries, so an empty drop-down is
				// never shown.
				if (dataModel.searchResultSupplierData.size() > 0) {
					showCarrierHistoryList();
				}
			}
		});
		
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Server rows and local rows use the same wf_name, wf_tel and wf_addr keys, so one
				// code path fills all three fields.
				HashMap<String, Object> oc = adapter.getItem(position);
				carrierEt.setText(oc.get("wf_name").toString());
				// Puts the cursor after the chosen name rather than at its start.
				carrierEt.setSelection(oc.get("wf_name").toString().length());
				phoneEt.setText(oc.get("wf_tel").toString());
				loadAddrEt.setText(oc.get("wf_addr").toString());
				historyPw.dismiss();
			}
		});
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String deptId=app.getUser_2().getDeptid();//部门Id
				String userName=app.getUser_2().getUsername();//用户名
				String wf_name=carrierEt.getText().toString();//外发承运商
				String orderNo=yidEt.getText().toString();//外发运单号
				String wf_tel=phoneEt.getText().toString();//收件电话
				String wf_addr=loadAddrEt.getText().toString();//收件地址
				String wf_fee=tExpenseEt.getText().toString();//应付运费
				String fee=goodsExpenseEt.getText().toString();//应付送货费
				String addon_fee=otherExpenseEt.getText().toString();//应付其他费
				
				String mark=remarkEt.getText().toString();//备注
				// Only the carrier is required; the order number, fees and remark are sent as
				// typed, even when empty.
				if (TextUtils.isEmpty(wf_name)) {//外发承运商不能为空
					showToast("外发承运商不能为空");
				}else {

					// The answer arrives in OnMessageResponse through the branch for urls other
					// than the supplier list.
					dataModel.addOutGoingEntrty(deptId, userName, wf_name, orderNo, wf_tel, wf_addr, wf_fee, fee,
							addon_fee, mark, waybillid);
				}
			}
		});
	}

	
	
	/**
	 * 显示承运商历史记录
	 */
	public void showCarrierHistoryList(){
		// A new popup is built on every open, as wide as the carrier field and hanging below it;
		// outside touch together with a background drawable lets a tap elsewhere close it.
		historyPw = new PopupWindow(historyListView,carrierEt.getWidth(),ViewGroup.LayoutParams.WRAP_CONTENT );
		historyPw.setOutsideTouchable(true);
		historyPw.setFocusable(true);
		historyPw.setBackgroundDrawable(new BitmapDrawable());
		historyPw.showAsDropDown(carrierEt);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		System_Out.systemOut(jo.toString());
		if (url.contains("getWfsupplierList")) {//加载列表
			// 服务器的承运商后面接上手机上保存的承运商，服务器已有的不再列出
			HashSet<Object> names = new HashSet<Object>();
			// Server names are collected first so that local carriers can be checked against them.
			for (HashMap<String, Object> supplier : dataModel.searchResultSupplierData) {
				names.add(supplier.get("wf_name"));
			}
			historyDatas = carrierDao.queryDatas();
			for (OutboundCarrier oc : historyDatas) {
				// HashSet.add returns false for a name already seen, which drops both names the
				// server has and repeated local names. Example: server A, B and local rows B, C
				// (newest first) give the list A, B, C, where only C carries an id.
				if (names.add(oc.getCarrier())) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("wf_name", oc.getCarrier());
					map.put("wf_tel", oc.getPhone());
					map.put("wf_addr", oc.getAddress());
					// The id key marks a row as stored on the phone; the adapter uses it to decide
					// whether to offer deletion.
					map.put("id", oc.getId());
					dataModel.searchResultSupplierData.add(map);
				}
			}
			// A new adapter replaces any earlier one each time the supplier list arrives.
			adapter = new HistoryAdapter();
			historyListView.setAdapter(adapter);
		}else {
			// Any response for another url is taken as the submit answer; on failure the server's
			// dataList text is shown as the message.
			if (jo.optString("state", "").equals("success")) {
				showToast("录入成功");
				saveHistoryCarrier();
			}else {
				showToast(jo.optString("dataList", ""));
			}
		}
	}
	
	/**
	 * 保存数据到本地
	 */ 
	private void saveHistoryCarrier() {
		// The text is read on the UI thread before the worker starts, so the saved values are what
		// the fields hold when the success answer arrives.
		final String carrier = carrierEt.getText().toString();
		final String phone = phoneEt.getText().toString();
		final String address = loadAddrEt.getText().toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Deleting by name before inserting keeps a single row per carrier, stored as its
				// latest insert, so a reused carrier moves to the front of queryDatas.
				carrierDao.deleteData(carrier);
				carrierDao.saveData(carrier, phone, address);
			}
		}).start();
	}
	
	/**
	 * Reads dataModel.searchResultSupplierData directly, so changes to that list show once
	 * notifyDataSetChanged is called.
	 */
	private class HistoryAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return dataModel.searchResultSupplierData.size();
		}

		@Override
		public HashMap<String, Object> getItem(int position) {
			return dataModel.searchResultSupplierData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when no view is recycled; otherwise the holder kept in the
			// tag is reused.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = View.inflate(OutwardSignActivity.this, R.layout.activity_sign_enter_history, null);
				holder.valueTv = (TextView)convertView.findViewById(R.id.sign_history_value_tv);
				holder.deleteTv = (TextView)convertView.findViewById(R.id.sign_history_delete_tv);
				
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			final HashMap<String, Object> oc = getItem(position);
			// Each row shows the carrier name; carriers kept on the phone (those with an id) can be deleted.
			holder.valueTv.setText(oc.get("wf_name").toString());
			holder.deleteTv.setText(oc.containsKey("id") ? "删除" : "");
			// A listener is set on every bind, so a recycled row's delete text always acts on the
			// row it currently shows.
			holder.deleteTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (oc.containsKey("id")) {
						// Removes the carrier from both the local table and the shown list; server
						// rows have no id, so a tap on them does nothing. This delete runs on the
						// UI thread, unlike the save.
						carrierDao.deleteData((Integer) oc.get("id"));
						dataModel.searchResultSupplierData.remove(oc);
						notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}
		
		private class ViewHolder{
			TextView valueTv,deleteTv;
		}
		
	}
}
