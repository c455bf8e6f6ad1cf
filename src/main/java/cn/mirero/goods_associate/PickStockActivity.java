/*
 * Shows the stock a department can pick and lets the user search it, reorder it and tick rows into
 * a basket that is then sent to a confirm screen. onCreate asks PickStockModel for the list of the
 * logged-in user's department. OnMessageResponse then attaches the adapter and enables the basket
 * buttons; the adapter reads the model's list by reference. Each tick is written both to the
 * item's selected flag and to the shared choicedListData. Clearing, refreshing and coming back
 * from the confirm screen each bring the two back into step. Row order comes from mClick and three
 * reverse flags, so every row lookup must go through getItem.
 */
package cn.mirero.goods_associate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mirero.goods_associate.entity.PickStockItem;
import cn.mirero.model.PickStockModel;
import cn.mirero.utils.System_Out;
import cn.mirero.views.MySearchView;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for picking stock into a basket. Selection is kept in two places that must stay in
 * step: the shared choicedListData and each item's selected flag.
 */
public class PickStockActivity extends BaseActivity implements View.OnClickListener, BusinessResponse, XListView.IXListViewListener {
	/**
	 * Request code for the confirm screen; onActivityResult resyncs the ticks only when this code
	 * comes back.
	 */
	private static final int REQUEST_CONFIRM = 909;
	private BeeFrameworkApp beeFrameworkApp;
	private MySearchView mySearchView;
	private XListView xListView;
	private TransportOrderQueryAdapter transportOrderQueryAdapter;
	private PickStockModel pickStockModel;

	private LinearLayout orderNoSort, countSort, destSort;
	private ImageView orderNoSortIcon, countSortIcon, destSortIcon;

	private RelativeLayout pickStockNoneLayout, pickStockIngLayout; // 挑选库存无货

	private TextView countInBasket;
	private Button clearBasket, readyToSend;

	/**
	 * View tag of a sort header in its starting state; each click swaps it with selectedTag and
	 * back, and the tag picks the up or down icon.
	 */
	private int defTag = 0;
	/**
	 * mClick标识是orderNoSort、countSort、destSort哪个图标被点击了，因为升序、降序只能确定一个图标，如单号图标为升序后，但
	 * 无法判断是哪个图标被点击，故flag判断标识。
	 */
	private int mClick = 1;
	/**
	 * Only compared against defTag, so any value other than 0 would do.
	 */
	private int selectedTag = 5;

	/**
	 * 为真时按剩余数量排序后倒序显示
	 */
	private boolean numberFlag;

	/**
	 * 为真时目的站列表倒序显示
	 */
	private boolean destFlag;

	/**
	 * 为真时单号列表倒序显示
	 */
	private boolean orderNoFlag;
	private InfoSelectedConstant infoSelectedConstant;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pick_stcok);
		// The basket comes from the application-wide instance rather than from this activity.
		infoSelectedConstant = BeeFrameworkApp.getInstance().getInfoSelectedConstant();
		// The basket starts empty, as the list loaded below starts unticked
		infoSelectedConstant.choicedListData.clear();
		mySearchView = (MySearchView) findViewById(R.id.search_container);

		xListView = (XListView) findViewById(R.id.listview);
		// Stays hidden until the first successful list response, when OnMessageResponse shows it
		// and hides pickStockIngLayout.
		xListView.setVisibility(View.GONE);
		// Pull-to-refresh reloads the whole list through onRefresh; there is no paging, so
		// load-more stays off.
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this, 0);
		xListView.setRefreshTime();

		orderNoSort = (LinearLayout) findViewById(R.id.order_no_sort);
		countSort = (LinearLayout) findViewById(R.id.count_sort);
		destSort = (LinearLayout) findViewById(R.id.dest_sort);

		orderNoSortIcon = (ImageView) findViewById(R.id.orderNoSortIcon);
		countSortIcon = (ImageView) findViewById(R.id.countSortIcon);
		destSortIcon = (ImageView) findViewById(R.id.destSortIcon);

		pickStockNoneLayout = (RelativeLayout) findViewById(R.id.id_pick_stock_none);
		pickStockIngLayout = (RelativeLayout) findViewById(R.id.id_pick_stock_ing);

		countInBasket = (TextView) findViewById(R.id.count_in_basket);

		clearBasket = (Button) findViewById(R.id.clear_basket);
		readyToSend = (Button) findViewById(R.id.ready_to_send);

		beeFrameworkApp = BeeFrameworkApp.getInstance();
		pickStockModel = new PickStockModel(this);
		pickStockModel.addResponseListener(this);
		// The answer arrives in OnMessageResponse, which is where the adapter is attached to the
		// list view.
		pickStockModel.getPickStockList(beeFrameworkApp.getUser_2().getDeptid());

		// Holds the model's own list, not a copy, so the in-place sort done by getData changes
		// what this adapter shows.
		transportOrderQueryAdapter = new TransportOrderQueryAdapter(pickStockModel.listPickStock);

		// The click handler parses these tags as integers, so each header needs one before its
		// first click.
		orderNoSort.setTag(defTag);
		countSort.setTag(defTag);
		destSort.setTag(defTag);

		// Both buttons stay disabled until a list has loaded successfully.
		clearBasket.setEnabled(false);
		readyToSend.setEnabled(false);
		clearBasket.setOnClickListener(this);
		readyToSend.setOnClickListener(this);

		orderNoSort.setOnClickListener(this);
		countSort.setOnClickListener(this);
		destSort.setOnClickListener(this);

		mySearchView.addSearchListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String searchText = mySearchView.getSearchValue();
				// Each search starts from the model's full list, so it is not narrowed by the
				// previous search; an empty query matches every item.
				ArrayList<PickStockItem> listTemp = filterData(searchText);
				transportOrderQueryAdapter.setSearchData(listTemp);
				transportOrderQueryAdapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	public void setupView() {
	}

	@Override
	public void initValue() {
		openActivityBack();
		setActivityTitleValue("挑选库存");
		setRightButton("已发车清单", this);

	}

	@Override
	public void setListener() {
	}

	/**
	 * Keeps items whose transport order number contains the query, ignoring case, with both
	 * lowercased in the Chinese locale. For example, query "ab" keeps "XAB12" and drops "XA1B".
	 * The result keeps the model list's order.
	 */
	private ArrayList<PickStockItem> filterData(String filterValue) {
		ArrayList<PickStockItem> filterData = new ArrayList<PickStockItem>();
		for (int i = 0; i < pickStockModel.listPickStock.size(); i++) {
			PickStockItem temp = pickStockModel.listPickStock.get(i);
			String whichMatched = temp.getTransport_order_no().toLowerCase(Locale.CHINA);
			if (whichMatched.contains(filterValue.toLowerCase(Locale.CHINA))) {
				filterData.add(temp);
			}
		}
		return filterData;
	}

	/**
	 * 重载数据，按剩余件数排序
	 */
	private ArrayList<PickStockItem> getData(ArrayList<PickStockItem> list) {
		// Sorts the given list in place, ascending by count, and returns that same list. For
		// example, counts 5, 2, 9 become 2, 5, 9, and with numberFlag set getItem shows 9, 5, 2.
		// An empty list is returned untouched.
		if (!list.isEmpty()) {
			Comparator<PickStockItem> comparator = new Comparator<PickStockItem>() {

				@Override
				public int compare(PickStockItem lhs, PickStockItem rhs) {
					return lhs.getCount() - rhs.getCount();
				}
			};
			Collections.sort(list, comparator);
		}
		return list;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_header_right_btn:
			Intent alreadySendedintent = new Intent();
			alreadySendedintent.setClass(PickStockActivity.this, AlreadySendedCarListActivity.class);
			startActivity(alreadySendedintent);
			break;
		case R.id.order_no_sort:
			// The tag only chooses the icon; the order comes from orderNoFlag, which flips on
			// every click. Nothing is sorted by order number: the current order is simply shown
			// reversed.
			int orderNoTag = Integer.parseInt(v.getTag().toString());
			if (orderNoTag == defTag) {
				v.setTag(selectedTag);
				orderNoSortIcon.setBackgroundResource(R.drawable.associate_order_up);
			} else {
				v.setTag(defTag);
				orderNoSortIcon.setBackgroundResource(R.drawable.associate_order_down);
			}
			mClick = 1;
			orderNoFlag = orderNoFlag ? false : true;
			transportOrderQueryAdapter.notifyDataSetChanged();
			break;
		case R.id.count_sort:
			int countTag = Integer.parseInt(v.getTag().toString());
			if (countTag == defTag) {
				v.setTag(selectedTag);
				countSortIcon.setBackgroundResource(R.drawable.associate_order_up);
			} else {
				v.setTag(defTag);
				countSortIcon.setBackgroundResource(R.drawable.associate_order_down);
			}
			mClick = 2;
			numberFlag = numberFlag ? false : true;
			// Replaces the shown data with the whole model list sorted by count, so any search
			// result is dropped here.
			transportOrderQueryAdapter.setFilterData(getData(pickStockModel.listPickStock));
			transportOrderQueryAdapter.notifyDataSetChanged();
			break;
		case R.id.dest_sort:
			int destTag = Integer.parseInt(v.getTag().toString());
			if (destTag == defTag) {
				v.setTag(selectedTag);
				destSortIcon.setBackgroundResource(R.drawable.associate_order_up);
			} else {
				v.setTag(defTag);
				destSortIcon.setBackgroundResource(R.drawable.associate_order_down);
			}
			// As with the order number header, this only reverses the current order; nothing is
			// sorted by destination.
			mClick = 3;
			destFlag = destFlag ? false : true;
			transportOrderQueryAdapter.notifyDataSetChanged();

			break;
		case R.id.clear_basket:
			// 清空篮子时，内存中记录的选中元素被清空，同时UI也被清空
			for (int i = 0; i < pickStockModel.listPickStock.size(); i++) {
				pickStockModel.listPickStock.get(i).setSelected(false);
			}
			infoSelectedConstant.choicedListData.clear();
			transportOrderQueryAdapter.notifyDataSetChanged();
			countInBasket.setText("篮子：已有0票");
			break;
		case R.id.ready_to_send:
			// Confirming needs at least one ticked item; otherwise only a toast is shown.
			if (infoSelectedConstant.choicedListData.isEmpty()) {
				Toast.makeText(this, "请选择库存", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent();
			intent.setClass(PickStockActivity.this, SendingInfoConfirmActivity2.class);
			// Started for a result so that onActivityResult can redraw the ticks from whatever
			// basket the confirm screen leaves.
			startActivityForResult(intent, REQUEST_CONFIRM);
			break;

		default:
			break;
		}
	}

	/**
	 * Does the same reset as the clear-basket button; onRefresh calls it so that no tick or basket
	 * entry carries over into the reloaded list.
	 */
	public void clearSelected() {
		for (int i = 0; i < pickStockModel.listPickStock.size(); i++) {
			pickStockModel.listPickStock.get(i).setSelected(false);
		}
		infoSelectedConstant.choicedListData.clear();
		transportOrderQueryAdapter.notifyDataSetChanged();
		countInBasket.setText("篮子：已有0票");
	}

	/**
	 * Per-row snapshot, made anew on every getView and hung on the row's choice area. It tells the
	 * click listener which position was bound, whether that row was ticked at bind time, and which
	 * icon to redraw.
	 */
	class RecordChoiceState {
		private boolean selected;
		private int position;
		private ImageView imageView;
	}

	class ChoiceStockItemClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// getView replaces this tag on each bind, so on a recycled row it always holds the
			// row's current position.
			RecordChoiceState tag = (RecordChoiceState) v.getTag();
			// The item shown at this row, whichever search or order the list is in
			PickStockItem item = (PickStockItem) transportOrderQueryAdapter.getItem(tag.position);
			if (tag.selected) {// 取消选中
				infoSelectedConstant.choicedListData.remove(item);
				tag.selected = false;
				tag.imageView.setBackgroundResource(R.drawable.pick_stock_unslected);
			} else {
				tag.selected = true;
				tag.imageView.setBackgroundResource(R.drawable.pick_stock_selected);
				infoSelectedConstant.choicedListData.add(item);
			}
			// Copying the state to the item keeps the tick when the row is rebound, because
			// getView reads it back from the item.
			item.setSelected(tag.selected);
			countInBasket.setText("篮子：已有" + infoSelectedConstant.choicedListData.size() + "票");
			v.setTag(tag);

		}
	}

	/**
	 * Wraps whichever list was set last: the model's list, a search result or the sorted model
	 * list.
	 */
	private class TransportOrderQueryAdapter extends BaseAdapter {
		ArrayList<PickStockItem> data;

		public TransportOrderQueryAdapter(ArrayList<PickStockItem> list) {
			data = list;
		}

		public void setSearchData(ArrayList<PickStockItem> data) {
			this.data = data;
		}

		public void setFilterData(ArrayList<PickStockItem> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			if (1 == mClick) {
				// With the flag set, positions count from the end. For 4 items, position 0 returns
				// data.get(3) and position 3 returns data.get(0). Only the flag of the header
				// clicked last (mClick) is used; the other two flags keep their values but are
				// ignored.
				return orderNoFlag ? data.get(getCount() - position - 1) : data.get(position);
			} else if (2 == mClick) {
				return numberFlag ? data.get(getCount() - position - 1) : data.get(position);
			} else {
				return destFlag ? data.get(getCount() - position - 1) : data.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(PickStockActivity.this, R.layout.pick_stock_item, null);

				holder.transportOrderNo = (TextView) convertView.findViewById(R.id.transport_order_no);
				holder.firstNetPoint = (TextView) convertView.findViewById(R.id.first_net_point);
				holder.countWeightCube = (TextView) convertView.findViewById(R.id.count_weight_cube);
				holder.goodsName = (TextView) convertView.findViewById(R.id.goodsname);
				holder.destStation = (TextView) convertView.findViewById(R.id.dest_point);
				holder.terminalPoint = (TextView) convertView.findViewById(R.id.terminal_point);
				holder.choice = (ImageView) convertView.findViewById(R.id.choice);
				holder.choiceArea = (LinearLayout) convertView.findViewById(R.id.choice_area);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Goes through getItem rather than data, so rows follow the current reverse order.
			PickStockItem item = (PickStockItem) getItem(position);

			RecordChoiceState state = new RecordChoiceState();
			state.selected = item.isSelected();
			state.imageView = holder.choice;
			state.position = position;
			holder.choiceArea.setTag(state);

			// A fresh listener on each bind; it reads its state from the view tag rather than from
			// captured variables.
			holder.choiceArea.setOnClickListener(new ChoiceStockItemClickListener());

			holder.transportOrderNo.setText("运单号：" + item.getTransport_order_no());
			holder.firstNetPoint.setText("开单网点：" + item.getFirst_net_point());
			holder.countWeightCube.setText("件数/重量/体积：" + item.getCount_weight_cube());
			holder.goodsName.setText("品名包装：" + item.getGoodsname());
			holder.destStation.setText("目的站：" + item.getDest_point());
			holder.terminalPoint.setText("终端网点：" + item.getTerminal_point());
			if (state.selected) {
				holder.choice.setBackgroundResource(R.drawable.pick_stock_selected);
			} else {
				holder.choice.setBackgroundResource(R.drawable.pick_stock_unslected);
			}
			return convertView;
		}

		private class ViewHolder {
			private TextView transportOrderNo;
			private TextView firstNetPoint;
			private TextView countWeightCube;
			private TextView goodsName;
			private TextView destStation;
			private TextView terminalPoint;
			private LinearLayout choiceArea;
			private ImageView choice;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Every response, whatever its URL or state, ends the pull-to-refresh spinner.
		xListView.stopRefresh();
		// Only a successful pick stock answer reveals the list. Any other answer leaves the list
		// view and the basket buttons as they were.
		if (url.contains("getPickStockList") && jo.optString("state", "").equals("success")) {

			System_Out.systemOut("getPickStockList-->url-->" + url);
			System_Out.systemOut("getPickStockList-->jo-->" + jo);

			pickStockIngLayout.setVisibility(View.GONE);
			xListView.setVisibility(View.VISIBLE);
			xListView.setAdapter(transportOrderQueryAdapter);
			clearBasket.setEnabled(true);
			readyToSend.setEnabled(true);
		}
	}

	@Override
	public void onRefresh(int id) {
		// The reload brings new items: the whole list is shown again with an empty basket
		pickStockModel.listPickStock.clear();
		// Points the adapter back at the model's list, so a search result does not survive the
		// reload.
		transportOrderQueryAdapter.setSearchData(pickStockModel.listPickStock);
		clearSelected();
		pickStockModel.getPickStockList(beeFrameworkApp.getUser_2().getDeptid());
	}

	@Override
	public void onLoadMore(int id) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CONFIRM:
			// The confirm screen may have removed items from the basket or emptied it: only what is left stays ticked
			for (int i = 0; i < pickStockModel.listPickStock.size(); i++) {
				// Each tick is recomputed from basket membership, as decided by the basket list's
				// contains.
				pickStockModel.listPickStock.get(i).setSelected(infoSelectedConstant.choicedListData.contains(pickStockModel.listPickStock.get(i)));
			}
			transportOrderQueryAdapter.notifyDataSetChanged();
			countInBasket.setText("篮子：已有" + infoSelectedConstant.choicedListData.size() + "票");
			break;

		default:
			break;
		}
	}

}
