/*
 * Runs a line-price search screen where the user picks a start province from a drop-down list,
 * which defaults to the logged-in user's province, types a destination and presses query, sending
 * province, the user's dept id and the destination to LinePriceModel. The list adapter reads rows
 * straight from the model's searchResultLineData, and OnMessageResponse refreshes the list on
 * success or shows the returned message otherwise. Tapping a result row hands that row's map to
 * QueryResultActivity under the key "data". setListener uses addrListView, dataModel and adapter,
 * all created in initValue, so initValue must have run first.
 */
package cn.mirero.linePrice;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mirero.model.LinePriceModel;
import cn.mirero.views.MyTableLinearlayout;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LinePriceActivity extends BaseActivity implements AdapterView.OnItemClickListener, BusinessResponse{
	/**
	 * Order matters, because this array backs addrListView and onItemClick maps a tapped position
	 * back into it; for example, position 2 gives 河北省.
	 */
	public static final String[] PROVINCES = {"北京市","天津市","河北省","山西省","内蒙古省","辽宁省","吉林省","黑龙江省","上海市","江苏省","浙江省","安徽省","福建省","江西省","山东省","河南省","湖北省","湖南省","广东省","广西省","海南省","重庆市","四川省","贵州省","云南省","西藏","陕西省","甘肃省","青海省","宁夏省","新疆","台湾","香港","澳门"};
	private Button queryBtn;
	private TextView addressTv;
	private EditText destinationEt;
	private ListView listView;
	private ListView addrListView;
	private PopupWindow pw;
	private BeeFrameworkApp app;
	
	private MyAdapter adapter;
	
	private LinePriceModel dataModel;
	
	/**
	 * Start province sent with each query; it begins as the user's own province and is replaced by
	 * each choice made in the popup.
	 */
	private String province;
	
	/**
	 * The content view is set before super.onCreate, because BaseActivity calls setupView,
	 * which looks up views in this layout.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_line_price);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupView() {
		queryBtn = (Button) findViewById(R.id.line_price_querybtn);
		addressTv = (TextView) findViewById(R.id.exception_yid_et);
		destinationEt = (EditText) findViewById(R.id.exception_type_et);
		listView = (ListView) findViewById(R.id.listview);
		MyTableLinearlayout headerLinearlayout = (MyTableLinearlayout)findViewById(R.id.list_header);
		// These header titles match the two columns that MyAdapter.getView fills in each row from
		// CommonCarrier and AreaName.
		headerLinearlayout.setData(new String[]{"承运商","区域名称"}, 18);
		headerLinearlayout.setBackgroundColor(Color.parseColor("#95d3d1"));
	}

	@Override
	public void initValue() {
		openActivityBack();
		setActivityTitleValue("线路价格查询");
		app = BeeFrameworkApp.getInstance();
		addressTv.setText(app.getUser_2().getProvince());
		province = app.getUser_2().getProvince();
		addrListView = new ListView(this);
		addrListView.setBackgroundColor(Color.parseColor("#cccccc"));
		addrListView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, PROVINCES));
		
		dataModel = new LinePriceModel(this);
		dataModel.addResponseListener(this);
		
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		
	}
	
	public void showAddressList(){
		// A new popup is built on every tap, as wide as the address field, and the non-null
		// background together with outside-touchable lets a tap outside the popup dismiss it.
		pw = new PopupWindow(addrListView, addressTv.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		pw.setOutsideTouchable( true );
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.showAsDropDown(addressTv);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		province = PROVINCES[position];
		addressTv.setText(province);
		// pw is the popup from the latest showAddressList call, which is the only place
		// addrListView is put on screen.
		pw.dismiss();
	}

	@Override
	public void setListener() {
		addrListView.setOnItemClickListener(this);
		addressTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddressList();
			}
		});
		queryBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String station = destinationEt.getText().toString();
				if(TextUtils.isEmpty(station)){
					showToast("目的不能为空");
				}else{
					dataModel.getLinePriceSearch(province, app.getUser_2().getDeptid(), station, true);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent queryIntent = new Intent(LinePriceActivity.this, QueryResultActivity.class);
				HashMap<String, Object> item = adapter.getItem(position);
				// HashMap is Serializable, so the row travels as a Serializable extra, and
				// QueryResultActivity reads DataTyp, Line_id and Data_id from it.
				queryIntent.putExtra("data", item);
				startActivity(queryIntent);
			}
		});
	}
	
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return dataModel.searchResultLineData.size();
		}

		@Override
		public HashMap<String, Object> getItem(int position) {
			return dataModel.searchResultLineData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not reused, so every call builds a fresh row view.
			MyTableLinearlayout linearlayout = new MyTableLinearlayout(LinePriceActivity.this);
			HashMap<String, Object> item = getItem(position);
			linearlayout.setData(new String[]{item.get("CommonCarrier").toString(),item.get("AreaName").toString()}, 16);
			return linearlayout;
		}
		
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)throws JSONException {
		if(jo.optString("state","").equals("success")){
			// No rows are copied here; notifying makes the adapter re-read
			// dataModel.searchResultLineData for its count and items.
			adapter.notifyDataSetChanged();
		}else{
			// On failure dataList carries the message text, and if that key is absent the toast is
			// empty.
			showToast(jo.optString("dataList", ""));
		}
	}
}
