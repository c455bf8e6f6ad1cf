/*
 * Shows one month's statement for the user's department, starting from the current month, with
 * buttons to step one month back or forward. The month is kept as a "yyyy-MM" string. Each step
 * rewrites it with getUpMonth or getNextMonth, shows it, and sends a report request for that
 * month. The adapter reads the list of whichever FormsModel is currently in dataModel. On success,
 * OnMessageResponse refreshes the list and the item-count and total-money labels. setupView must
 * run before initValue, which uses the views it finds.
 */
package cn.mirero.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.mirero.model.FormsModel;
import cn.mirero.utils.System_Out;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.model.BusinessResponse;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对账清单--业务对账单（按月查看，默认本月）
 * 
 *
 */
public class FormsFragment1 extends BaseFragment implements View.OnClickListener, BusinessResponse {
	private Button leftBtn, rightBtn;
	private TextView currentDateTv, itemCountTv, allMoneyTv;
	private ListView listView;
	private MyAdapter mAdapter;
	private BeeFrameworkApp app;
	/**
	 * Month currently shown, as "yyyy-MM"; both step helpers depend on exactly that shape.
	 */
	private String month;
	private FormsModel dataModel;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_forms1, container, false);
	}

	@Override
	public void setupView(View v) {
		leftBtn = (Button) v.findViewById(R.id.forms_left_btn);
		rightBtn = (Button) v.findViewById(R.id.forms_right_btn);
		currentDateTv = (TextView) v.findViewById(R.id.forms_current_date_tv);
		listView = (ListView) v.findViewById(R.id.listview);
		itemCountTv = (TextView) v.findViewById(R.id.forms_all_account_tv);
		allMoneyTv = (TextView) v.findViewById(R.id.forms_all_money_tv);
	}

	@Override
	public void initValue(View v) {
		app = BeeFrameworkApp.getInstance();
		month = getCurrentMonth();
		currentDateTv.setText(month);
		dataModel = new FormsModel(getActivity());
		dataModel.addResponseListener(this);
		String deptId = app.getUser_2().getDeptid();
		String userName = app.getUser_2().getUsername();
		// The reply is handled in OnMessageResponse through the listener added just above.
		dataModel.getAmountReport(deptId, userName, month);
		mAdapter = new MyAdapter();
		listView.setAdapter(mAdapter);
	}

	@Override
	public void setListener(View v) {
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forms_left_btn:
			// Each press asks on a model of its own, which the list and totals then read, so a slow
			// earlier reply fills only its own model's list and not the month shown.
			month = getUpMonth(month);
			currentDateTv.setText(month);
			dataModel = new FormsModel(getActivity());
			dataModel.addResponseListener(this);
			// Notifying right after the swap makes the list show the new model's listForms at
			// once, before its reply arrives.
			mAdapter.notifyDataSetChanged();
			dataModel.getAmountReport(app.getUser_2().getDeptid(),app.getUser_2().getUsername(), month);
			break;
		case R.id.forms_right_btn:
			month = getNextMonth(month);
			currentDateTv.setText(month);
			dataModel = new FormsModel(getActivity());
			dataModel.addResponseListener(this);
			mAdapter.notifyDataSetChanged();
			dataModel.getAmountReport(app.getUser_2().getDeptid(), app.getUser_2().getUsername(), month);
			break;
		default:
			break;
		}
	}

	private String getCurrentMonth(){
		// Produces the "yyyy-MM" shape that split("-") in the step helpers relies on, using the
		// device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		return sdf.format(new Date());
	}
	
	private String getUpMonth(String month){
		// str[0] is the year and str[1] the two-digit month. Month 01 wraps to 12 of the year
		// before; any other month drops by one and is padded back to two digits, so 10 gives 09.
		String[] str = month.split("-");
		String result;
		if(str[1].equals("01")){
			result = (Integer.parseInt(str[0])-1)+"-12";
		}else{
			result = str[0]+"-"+String.format("%02d", Integer.parseInt(str[1])-1);
		}
		return result;
	}
	
	private String getNextMonth(String month) {
		String[] str = month.split("-");
		String result;
		// Month 12 wraps to 01 of the next year; any other month rises by one with zero padding,
		// so 09 gives 10.
		if (str[1].equals("12")) {
			result = (Integer.parseInt(str[0]) + 1) + "-01";
		} else {
			result = str[0] + "-" + String.format("%02d", Integer.parseInt(str[1]) + 1);
		}
		return result;
	}
	
	private class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Reads dataModel at call time, so after a button swaps the model, the count comes
			// from the new model.
			return dataModel.listForms.size();
		}

		@Override
		public HashMap<String, Object> getItem(int position) {
			return dataModel.listForms.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.fragment_forms1_list_item, null);
				holder.yid = (TextView) convertView.findViewById(R.id.yid_tv);
				holder.manAndDate = (TextView) convertView.findViewById(R.id.man_and_date_tv);
				holder.project = (TextView) convertView.findViewById(R.id.project_tv);
				holder.money = (TextView) convertView.findViewById(R.id.money_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// "waybillid", "fixtime", "receiver", "itemtype" and "jsmoney" are read with
			// toString() and must be present.
			HashMap<String, Object> item = getItem(position);
			holder.yid.setText(item.get("waybillid").toString());
			String fixtime = item.get("fixtime").toString();
			// When fixtime is longer than 11 characters, only its first 11 are kept, shown under
			// the receiver name.
			if (fixtime.length() > 11) {
				holder.manAndDate.setText(item.get("receiver").toString()+"\n"+fixtime.substring(0, 11));
			} else {
				holder.manAndDate.setText(item.get("receiver").toString()+"\n"+fixtime);
			}
			holder.project.setText(item.get("itemtype").toString());
			holder.money.setText(item.get("jsmoney").toString());
			return convertView;
		}
		
		private class ViewHolder {
			TextView yid, manAndDate, project, money;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		System_Out.systemOut(jo.toString());
		// On failure nothing changes here, so the list and totals keep what they already showed.
		if (jo.optString("state", "").equals("success")) {
			mAdapter.notifyDataSetChanged();
			// The count is the size of the current model's list; the total comes from that model's
			// allMoney field.
			itemCountTv.setText("总计："+dataModel.listForms.size());
			allMoneyTv.setText("总结算金额："+dataModel.allMoney+"元");
		}
	}
}
