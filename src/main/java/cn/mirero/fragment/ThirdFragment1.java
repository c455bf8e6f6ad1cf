/*
 * Shows the department user's pending tasks in a pull-to-refresh list, with four filter tabs and a
 * search by waybill number. initValue asks ThirdModel for the list and gives that list to
 * MyAdapter. OnMessageResponse is the model's callback: it stops the refresh animation and redraws
 * the rows. Tab taps and searches build new lists from the model's full list and swap them into
 * the adapter, so the model list stays the single source of rows. Opening a row starts the detail
 * screen, and an OK result from it runs the same reload as pulling down.
 */
package cn.mirero.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mirero.model.ThirdModel;
import cn.mirero.third.ThirdDetailActivity;
import cn.mirero.utils.System_Out;
import cn.mirero.views.FilterLinear4Layout;
import cn.mirero.views.MySearchView;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.model.BusinessResponse;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.solrolix.ljstudio.library.ConvertUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 待处理
 */
public class ThirdFragment1 extends BaseFragment implements
		FilterLinear4Layout.ONItemClickListener, AdapterView.OnItemClickListener,
		XListView.IXListViewListener, BusinessResponse {
	private MySearchView mySearchView; // 查询条件
	private FilterLinear4Layout filterLinear4Layout; // 过滤条件
	private XListView listView;
	private MyAdapter adapter;
	private ThirdModel dataModel;
	/**
	 * Set by onRefresh so that the next reply points the adapter back at the model's full list. It
	 * is cleared after every reply.
	 */
	private boolean isRefresh;
	/**
	 * Flipped on every tab tap, so tapping the same tab twice restores the first order.
	 * MyAdapter.getItem reads it.
	 */
	private boolean sortFlag; // 排序标志位 true：逆序
	private boolean allFlag; // 过滤全部标志位
	/**
	 * At most one of allFlag, preparingFlag, preparedFlag and bookedFlag is set by onClick;
	 * filterData() adds an item once per set flag, so two set flags would duplicate rows.
	 */
	private boolean preparingFlag; // 过滤未受理标志位
	private boolean preparedFlag; // 过滤已受理标志位
	private boolean bookedFlag; // 过滤已预约标志位
	private BeeFrameworkApp app;
	private String deptId;
	private String userName;
	private String searchType = "1"; // 查询类型
	/**
	 * Matched in onActivityResult to tell the detail screen's result apart.
	 */
	private int ACTIVITY_REQUEST_DETAIL_CODE = 100; // 请求码

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_third1, container, false);
	}

	@Override
	public void setupView(View v) {
		mySearchView = (MySearchView) v.findViewById(R.id.third1_search_ev);
		filterLinear4Layout = (FilterLinear4Layout) v
				.findViewById(R.id.third1_filter_ll);
		listView = (XListView) v.findViewById(R.id.third1_listview);
		listView.setRefreshTime();
		listView.setPullRefreshEnable(true);
		// Pull-to-load stays off here: the pending list comes from one request, and onLoadMore is
		// empty.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this, 1);
	}

	@Override
	public void initValue(View v) {
		app = BeeFrameworkApp.getInstance();
		deptId = app.getUser_2().getDeptid();
		userName = app.getUser_2().getUsername();
		dataModel = new ThirdModel(getActivity());
		// The listener is registered before the first request so that its reply reaches
		// OnMessageResponse.
		dataModel.addResponseListener(this);
		dataModel.getAllThirdListTask(deptId, userName, true);
		// The adapter starts on the model's list itself. The first reply only calls
		// notifyDataSetChanged, because isRefresh is still false.
		adapter = new MyAdapter(dataModel.listAllThirdTask);
		listView.setAdapter(adapter);
	}

	@Override
	public void setListener(View v) {
		filterLinear4Layout.setOnItemClickListener(this);
		listView.setOnItemClickListener(this);
		mySearchView.addSearchListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String searchValue = mySearchView.getSearchValue();
				// Empty input only shows a toast and leaves the rows as they are.
				if (TextUtils.isEmpty(searchValue)) {
					showToast("请输入关键字");
					return;
				} else {
					ArrayList<HashMap<String, Object>> filterData = filterData(searchValue);
					adapter.setData(filterData);
					adapter.notifyDataSetChanged();
					showToast("查询成功");
				}

			}
		});
	}

	/**
	 * 根据关键字过滤数据
	 */
	private ArrayList<HashMap<String, Object>> filterData(String searchValue) {
		// Does a case-insensitive substring match on waybillid over the whole model list, ignoring
		// the active tab; for example "ab12" matches "XAB123". Model order is kept, and getItem
		// still applies sortFlag. Each row must hold a non-null waybillid, because toString is
		// called on it directly.
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> item;
		for (int i = 0; i < dataModel.listAllThirdTask.size(); i++) {
			item = dataModel.listAllThirdTask.get(i);
			String waybillid = item.get("waybillid").toString().toLowerCase();
			if (waybillid.contains(searchValue.toLowerCase())) {
				arrayList.add(item);
			}
		}
		return arrayList;
	}

	@Override
	public void onResume() {
		System_Out.systemOut("ThirdFragment1-->onResume()");
		// Removes the highlight from tabs 1 to 3 but leaves the filter flags and the adapter's
		// rows unchanged.
		clearTab();
		super.onResume();
	}

	@Override
	public void onClick(int position, int flag) {
		// Each case flips sortFlag, sets one filter flag, clears the others and filters again.
		// Only "all" leaves pull-to-refresh on, because a reload's reply puts the full list back
		// into the adapter.
		switch (position) {
		case 0: // all
			sortFlag = !sortFlag;
			allFlag = true;
			listView.setPullRefreshEnable(true);
			listView.setPullLoadEnable(false);
			preparingFlag = false;
			preparedFlag = false;
			bookedFlag = false;
			adapter.setData(filterData());
			adapter.notifyDataSetChanged();
			break;
		case 1: // no receipt
			sortFlag = !sortFlag;
			preparingFlag = true;
			listView.setPullRefreshEnable(false);
			listView.setPullLoadEnable(false);
			allFlag = false;
			preparedFlag = false;
			bookedFlag = false;
			adapter.setData(filterData());
			adapter.notifyDataSetChanged();
			break;
		case 2: // received
			sortFlag = !sortFlag;
			preparedFlag = true;
			listView.setPullRefreshEnable(false);
			listView.setPullLoadEnable(false);
			allFlag = false;
			preparingFlag = false;
			bookedFlag = false;
			adapter.setData(filterData());
			adapter.notifyDataSetChanged();
			break;
		case 3: // booked
			sortFlag = !sortFlag;
			bookedFlag = true;
			listView.setPullRefreshEnable(false);
			listView.setPullLoadEnable(false);
			allFlag = false;
			preparingFlag = false;
			preparedFlag = false;
			adapter.setData(filterData());
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	private ArrayList<HashMap<String, Object>> filterData() {
		// Keeps a row when its taskstate contains the text of the active state, or copies every
		// row under "all". For example, with preparedFlag set, a row whose state contains 已受理 is
		// kept and one with 未受理 is dropped.
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> item;
		for (int i = 0; i < dataModel.listAllThirdTask.size(); i++) {
			item = dataModel.listAllThirdTask.get(i);
			String strType = item.get("taskstate").toString();
			if (preparingFlag && strType.contains("未受理")) { // 未受理
				arrayList.add(item);
			}
			if (preparedFlag && strType.contains("已受理")) { // 已受理
				arrayList.add(item);
			}
			if (bookedFlag && strType.contains("已预约")) { // 已预约
				arrayList.add(item);
			}
			if (allFlag) { // 全部
				arrayList.add(item);
			}
		}
		return arrayList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the pull-refresh header and the list footer carry no row (id -1)
		if (id < 0) {
			return;
		}
		Intent detailIntent = new Intent(getActivity(),
				ThirdDetailActivity.class);
		// The adapter index is one less than the list position because the pull-refresh header
		// takes position 0. getItem then applies sortFlag, so the row that opens is the row that
		// was shown.
		HashMap<String, Object> item = adapter.getItem(position - 1);
		// HashMap is Serializable, so the whole row goes to the detail screen in the "data" extra.
		detailIntent.putExtra("data", item);
		startActivityForResult(detailIntent, ACTIVITY_REQUEST_DETAIL_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (ACTIVITY_REQUEST_DETAIL_CODE == requestCode
				&& resultCode == Activity.RESULT_OK) {
			System_Out.systemOut("ThirdFragment1-->onActivityResult()");
			// A detail screen that returns OK reloads the list, the same as a pull-down.
			onRefresh(1);
		}
	}

	@Override
	public void onRefresh(int id) {
		// Clears the three state filters but not allFlag, and clears the tab highlights. It marks
		// the reply as a refresh so OnMessageResponse puts the full model list back in place of
		// any filtered or searched rows.
		preparingFlag = false;
		preparedFlag = false;
		bookedFlag = false;
		clearTab();
		isRefresh = true;
		dataModel.getAllThirdListTask(deptId, userName, false);
	}

	@Override
	public void onLoadMore(int id) {

	}

	private void clearTab() {

		// Drops indices 1 to 3 from the view's selection set and keeps any other entry. invalidate
		// then redraws the tabs.
		if (filterLinear4Layout.selectedSet.contains(Integer.valueOf(1))) {
			filterLinear4Layout.selectedSet.remove(Integer.valueOf(1));
		}
		if (filterLinear4Layout.selectedSet.contains(Integer.valueOf(2))) {
			filterLinear4Layout.selectedSet.remove(Integer.valueOf(2));
		}
		if (filterLinear4Layout.selectedSet.contains(Integer.valueOf(3))) {
			filterLinear4Layout.selectedSet.remove(Integer.valueOf(3));
		}

		filterLinear4Layout.invalidate();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		System_Out.systemOut(jo.toString());
		// Runs before checking the state, so the refresh header stops on failure as well as on
		// success.
		listView.stopRefresh();
		if (jo.optString("state", "").equals("success")) {
			// Only a refresh points the adapter back at the model list. Otherwise it keeps
			// whatever list it holds.
			if (isRefresh) {
				adapter.setData(dataModel.listAllThirdTask);
			}
			adapter.notifyDataSetChanged();
		} else {
			showToast(jo.optString("msg", ""));
		}

		// Reset in both branches, so a failed refresh does not carry over to the next reply.
		isRefresh = false;
	}

	/**
	 * Shows whichever list was last passed to setData. getItemId returns the position, so real
	 * rows never have a negative id and onItemClick's header check still works.
	 */
	private class MyAdapter extends BaseAdapter {
		ArrayList<HashMap<String, Object>> data;

		public void setData(ArrayList<HashMap<String, Object>> data) {
			this.data = data;
		}

		public MyAdapter(ArrayList<HashMap<String, Object>> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		/**
		 * When sortFlag is set, position p reads index count - p - 1; with 5 rows, position 0
		 * shows index 4 and position 4 shows index 0.
		 */
		@Override
		public HashMap<String, Object> getItem(int position) {
			// sortFlag为true时逆序排列
			return sortFlag ? data.get(getCount() - position - 1) : data
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated only when there is none to recycle. Recycled views keep
			// their holder in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.fragment_terminal_task_list, null);
				holder.bodyLayout = (LinearLayout) convertView
						.findViewById(R.id.terminal_task_list_ll);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			setListItemValue(holder, position);
			return convertView;
		}

		private class ViewHolder {
			LinearLayout bodyLayout;
		}

		private void setListItemValue(ViewHolder holder, int position) {
			HashMap<String, Object> item = getItem(position);
			// Clearing first stops a recycled view from piling the new lines under the old ones.
			holder.bodyLayout.removeAllViews();
			holder.bodyLayout
					.addView(createTextView("运单号："
							+ item.get("waybillid").toString()));
			holder.bodyLayout.addView(createTextView("任务下发时间："
					+ (ConvertUtil.stringToDate(item.get("Uptime").toString()))));
			holder.bodyLayout
					.addView(createTextView("预约安装时间："
							+ (ConvertUtil.stringToDate(item.get("Fixtime")
									.toString()))));
			// An empty fixcost is shown as 0元 instead of an empty amount.
			if (TextUtils.isEmpty(item.get("fixcost").toString())) {
				holder.bodyLayout
						.addView(createTextView("安装费用：<font color='#ff0000'>0元</font>"));
			} else {
				holder.bodyLayout.addView(createTextView("安装费用：<font color='#ff0000'>"
						+ item.get("fixcost").toString() + "元</font>"));
			}
			holder.bodyLayout.addView(createTextView("任务状态："
					+ item.get("taskstate").toString()));
			holder.bodyLayout
					.addView(createTextView("收货地址："
							+ item.get("receaddr").toString()));
		}

		private View createTextView(String value) {
			TextView tv = new TextView(getActivity());
			tv.setTextColor(Color.parseColor("#646464"));// 灰色
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setPadding(0, 2, 0, 0);
			// Html.fromHtml makes the font tags in the cost line show in red.
			tv.setText(Html.fromHtml(value));
			return tv;
		}
	}

	/**
	 * Orders two rows by Uptime: each value goes through ConvertUtil.stringToDate and is then
	 * parsed as "yyyy-MM-dd HH:mm:ss" in the default locale. The later date compares as greater.
	 */
	private class SortByDate implements Comparator<HashMap<String, Object>> {

		@Override
		public int compare(HashMap<String, Object> lhs,
				HashMap<String, Object> rhs) {
			String s1 = ConvertUtil.stringToDate(lhs.get("Uptime").toString());
			String s2 = ConvertUtil.stringToDate(rhs.get("Uptime").toString());
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			Date date1 = null, date2 = null;
			try {
				date1 = format.parse(s1);
				date2 = format.parse(s2);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return date1.after(date2) ? 1 : (-1);
		}

	}

}
