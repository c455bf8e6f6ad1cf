/*
 * Shows processed tasks in a paged pull-to-refresh list, with a search by waybill number. Each
 * request to ThirdModel carries currentPage. OnMessageResponse turns off loading once currentPage
 * * 10 is larger than the model's row count. A refresh goes back to page 1 and restores the full
 * list. Load-more asks for the next page and leaves the adapter's list reference as it is, so the
 * new rows show after notifyDataSetChanged.
 */
package cn.mirero.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mirero.model.ThirdModel;
import cn.mirero.utils.System_Out;
import cn.mirero.views.FilterLinearLayout;
import cn.mirero.views.MySearchView;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.model.BusinessResponse;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.solrolix.ljstudio.library.ConvertUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 已处理
 */
public class ThirdFragment2 extends BaseFragment implements
		FilterLinearLayout.ONItemClickListener, XListView.IXListViewListener,
		BusinessResponse {
	private MySearchView mySearchView; // 查询条件
	private XListView listView;
	private MyAdapter adapter;
	private ThirdModel dataModel;
	/**
	 * True only for a reply to onRefresh. onLoadMore sets it to false.
	 */
	private boolean isRefresh;
	private BeeFrameworkApp app;
	private String deptId;
	private String userName;
	/**
	 * Copied from the reply's "total", or -1 when the reply has none.
	 */
	private int totalPage;
	/**
	 * Page number sent with each request. It starts at 1 and goes up by one on each load-more.
	 */
	private int currentPage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_third2, container, false);
	}

	@Override
	public void setupView(View v) {
		mySearchView = (MySearchView) v.findViewById(R.id.third2_search_ev);
		listView = (XListView) v.findViewById(R.id.third2__listview);
		listView.setRefreshTime();
		listView.setPullRefreshEnable(true);
		// Unlike the pending list, this list pages, so pull-to-load starts enabled.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this, 2);
	}

	@Override
	public void initValue(View v) {
		app = BeeFrameworkApp.getInstance();
		deptId = app.getUser_2().getDeptid();
		userName = app.getUser_2().getUsername();
		dataModel = new ThirdModel(getActivity());
		dataModel.addResponseListener(this);
		dataModel.getAllThirdListDoneTask(deptId, userName, currentPage, true);
		// The adapter starts on the model's done list itself, so the first page shows once the
		// reply calls notifyDataSetChanged.
		adapter = new MyAdapter(dataModel.listAllThirdDoneTask);
		listView.setAdapter(adapter);
	}

	@Override
	public void setListener(View v) {
		mySearchView.addSearchListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String searchValue = mySearchView.getSearchValue();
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

	private ArrayList<HashMap<String, Object>> filterData(String searchValue) {
		// Same rule as the pending list: a case-insensitive substring of waybillid, for example
		// "9a" matches "X9A7". Only pages loaded so far are searched.
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> item;
		for (int i = 0; i < dataModel.listAllThirdDoneTask.size(); i++) {
			item = dataModel.listAllThirdDoneTask.get(i);
			String waybillid = item.get("waybillid").toString().toLowerCase();
			if (waybillid.contains(searchValue.toLowerCase())) {
				arrayList.add(item);
			}
		}
		return arrayList;
	}

	@Override
	public void onClick(int position, int flag) {
	}

	//  刷新
	@Override
	public void onRefresh(int id) {
		isRefresh = true;
		// Goes back to page 1 with load-more on again. OnMessageResponse then resets the adapter to
		// the full model list, replacing any search result.
		currentPage = 1;
		listView.setPullLoadEnable(true);
		dataModel.getAllThirdListDoneTask(deptId, userName, currentPage, false);
	}

	//  加载更多
	@Override
	public void onLoadMore(int id) {
		// The page number goes up before the request, so page 2 is asked for after page 1.
		// isRefresh is false, so the reply only calls notifyDataSetChanged.
		isRefresh = false;
		currentPage++;
		dataModel.getAllThirdListDoneTask(deptId, userName, currentPage, false);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		listView.stopRefresh();
		if (jo.optString("state", "").equals("success")) {
			// Read before the page check, only when the state is success.
			totalPage = jo.optInt("total", -1);
			if (isRefresh) {
				adapter.setData(dataModel.listAllThirdDoneTask);
			}
			System_Out.systemOut("dataModel.listAllThirdDoneTask.size()-->"+dataModel.listAllThirdDoneTask.size());
			// A short final page ends loading. Example: currentPage 3 with 25 rows gives 30 > 25,
			// so load-more is turned off until the next refresh.
			if ((currentPage * 10) > dataModel.listAllThirdDoneTask.size()) {
				listView.setPullLoadEnable(false);
				showToast("加载完成");
			}
			adapter.notifyDataSetChanged();
		} else {
			showToast(jo.optString("msg", ""));
		}
	}

	/**
	 * Rows are shown in list order, with no reversal.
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

		@Override
		public HashMap<String, Object> getItem(int position) {
			return data.get(position);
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

		/**
		 * Rebuilds the row's lines on each bind. Uptime is shown as stored, with no conversion,
		 * and fixcost is shown even when empty. Each key must hold a non-null value.
		 */
		private void setListItemValue(ViewHolder holder, int position) {
			HashMap<String, Object> item = getItem(position);
			holder.bodyLayout.removeAllViews();
			holder.bodyLayout
					.addView(createTextView("运单号："
							+ item.get("waybillid").toString()));
			holder.bodyLayout.addView(createTextView("安装时间："
					+ item.get("Uptime").toString() + ""));
			holder.bodyLayout
					.addView(createTextView("安装费用：<font color='#ff0000'>"
							+ item.get("fixcost").toString() + "元</font>"));
			holder.bodyLayout.addView(createTextView("费用状态："
					+ item.get("paystate").toString() + ""));
		}

		private View createTextView(String value) {
			TextView tv = new TextView(getActivity());
			tv.setTextColor(Color.parseColor("#646464"));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setPadding(0, 2, 0, 0);
			tv.setText(Html.fromHtml(value));
			return tv;
		}

		/**
		 * Builds a divider one pixel high, in light grey, with 5-pixel margins above and below.
		 */
		private View createLineView() {
			View view = new View(getActivity());
			view.setBackgroundColor(Color.parseColor("#cccccc"));// 浅灰
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			params.setMargins(0, 5, 0, 5);
			view.setLayoutParams(params);
			return view;
		}
	}

	/**
	 * Orders rows ascending by comparing the ConvertUtil.stringToDate output of Uptime as plain
	 * text.
	 */
	private class SortByDate implements Comparator<HashMap<String, Object>> {

		@Override
		public int compare(HashMap<String, Object> lhs,
				HashMap<String, Object> rhs) {
			String s1 = ConvertUtil.stringToDate(lhs.get("Uptime").toString());
			String s2 = ConvertUtil.stringToDate(rhs.get("Uptime").toString());
			return s1.compareTo(s2);
		}

	}

}
