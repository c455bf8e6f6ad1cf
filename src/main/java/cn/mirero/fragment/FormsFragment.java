/*
 * Shows a business statement for the user's department as a paged table, loaded 30 rows at a time,
 * with pull-to-refresh and load-more. The view, the model and the adapter are built once in
 * onCreateView and reused on later calls. Each page request appends to formsModel.listForms.
 * OnMessageResponse works out how many rows the newest page brought, then either attaches the
 * adapter (page 1) or notifies it. onRefresh clears the list and starts again from page 1;
 * onLoadMore asks for the next page unless the previous one came back short.
 */
package cn.mirero.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import cn.mirero.model.FormsModel;
import cn.mirero.utils.System_Out;
import cn.mirero.views.MyTableLinearlayout;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.model.BusinessResponse;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对账清单--业务对账单（分页加载）
 * 
 *
 */
public class FormsFragment extends BaseFragment implements BusinessResponse, XListView.IXListViewListener {
	private View viewForms;
	private XListView listView;
	private MyTableLinearlayout headerLinearlayout;
	private MyAdapter adapter;
	private FormsModel formsModel;
	private BeeFrameworkApp beeFrameworkApp;

	/**
	 * 1-based page number of the newest request; every request asks for 30 rows.
	 */
	private int pageNow = 1;
	/**
	 * Starts at 0, so a load-more before any reply counts as finished.
	 */
	private int lastPageSize;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cached root survives across onCreateView calls, so the first page is requested only
		// once.
		if (viewForms == null) {
			viewForms = inflater.inflate(R.layout.fragment_forms, container, false);

			beeFrameworkApp = BeeFrameworkApp.getInstance();
			headerLinearlayout = (MyTableLinearlayout) viewForms.findViewById(R.id.list_header);
			listView = (XListView) viewForms.findViewById(R.id.listview);
			listView.setRefreshTime();
			listView.setPullLoadEnable(true);
			listView.setPullRefreshEnable(true);
			// Listener id 1; the callbacks here don't use it.
			listView.setXListViewListener(this, 1);

			formsModel = new FormsModel(getActivity());
			formsModel.addResponseListener(this);

			formsModel.getFormsList(beeFrameworkApp.getUser_2().getDeptid(), beeFrameworkApp.getUser_2().getUsername(), pageNow, 30);
			System_Out.systemOut("beeFrameworkApp.getUser().getDeptid()-->" + beeFrameworkApp.getUser_2().getDeptid());
			System_Out.systemOut("beeFrameworkApp.getUser().getUsername()-->" + beeFrameworkApp.getUser_2().getUsername());
			System_Out.systemOut("pageNow-->" + pageNow);

			headerLinearlayout.setData(new String[] { "单号", "项目", "金额（元）", "余额（元）" }, 15.0F);
			headerLinearlayout.setBackgroundColor(Color.parseColor("#95d3d1"));

			adapter = new MyAdapter();
		}
		// A View can have only one parent, so the cached root is detached from its old container
		// before it is returned; adding it again would otherwise throw.
		ViewGroup p = (ViewGroup) viewForms.getParent();
		if (p != null) {
			p.removeView(viewForms);
		}
		return viewForms;
	}

	@Override
	public void setupView(View view) {

	}

	@Override
	public void initValue(View view) {

	}

	@Override
	public void setListener(View view) {
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		listView.stopRefresh();
		// Only successful replies to the getFormsList request are handled; any other reply just
		// stops the refresh indicator.
		if (url.contains("getFormsList") && jo.optString("state", "").equals("success")) {
			System_Out.systemOut("getFormsList-->url-->" + url);
			System_Out.systemOut("getFormsList-->jo-->" + jo);
			// the number of rows of the last page: fewer than 30 means it was the last one
			lastPageSize = formsModel.listForms.size() - (pageNow - 1) * 30;
			System_Out.systemOut("getFormsList-->total-->" + lastPageSize);

			// The adapter is attached on page 1, which also covers a refresh; later pages only
			// notify it.
			if (1 == pageNow) {
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onRefresh(int id) {
		// The list is cleared and the adapter notified before the request, so the old rows
		// disappear while page 1 is fetched.
		formsModel.listForms.clear();
		adapter.notifyDataSetChanged();
		pageNow = 1;
		formsModel.getFormsList(beeFrameworkApp.getUser_2().getDeptid(), beeFrameworkApp.getUser_2().getUsername(), pageNow, 30);
		System_Out.systemOut("beeFrameworkApp.getUser().getDeptid()-->" + beeFrameworkApp.getUser_2().getDeptid());
		System_Out.systemOut("beeFrameworkApp.getUser().getUsername()-->" + beeFrameworkApp.getUser_2().getUsername());
		System_Out.systemOut("pageNow-->" + pageNow);
	}

	@Override
	public void onLoadMore(int id) {
		pageNow++;
		System_Out.systemOut("onLoadMore-->pageNow-->" + pageNow);
		// Fewer than 30 rows on the last page means it was the last one.
		if (lastPageSize < 30) {
			Toast.makeText(getActivity(), "加载完成", Toast.LENGTH_SHORT).show();
		} else {
			formsModel.getFormsList(beeFrameworkApp.getUser_2().getDeptid(), beeFrameworkApp.getUser_2().getUsername(), pageNow, 30);
		}
	}

	/**
	 * Reads formsModel.listForms directly, so anything appended to that list shows after a notify.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return formsModel.listForms.size();
		}

		@Override
		public HashMap<String,Object> getItem(int position) {
			return formsModel.listForms.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row layout is built on every call; convertView is not reused.
			MyTableLinearlayout linearlayout = new MyTableLinearlayout(getActivity());
			HashMap<String,Object> data = getItem(position);
			// Four cells matching the header: bill number, project name above occur time, amount,
			// and balance. All five keys must be present.
			String[] strs = new String[] { data.get("BillNum").toString(),
					new StringBuilder(data.get("ProjectName").toString()).append("\n").append(data.get("OccurTime").toString()).toString(),
					data.get("Money").toString(), data.get("Balance").toString() };
			linearlayout.setData(strs, 12.0F);
			return linearlayout;
		}
	}
}
