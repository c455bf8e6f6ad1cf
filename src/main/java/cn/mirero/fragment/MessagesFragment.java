package cn.mirero.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mirero.model.UserModel;
import cn.mirero.third.ThirdMessage2DataActivity;
import cn.mirero.third.ThirdMessage2FormsActivity;
import cn.mirero.utils.PreferencesUtil;
import cn.mirero.utils.System_Out;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.model.BusinessResponse;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists pushed messages for the current user, fetched as of the last stored message time and
 * reloaded by pull-to-refresh.
 */
public class MessagesFragment extends BaseFragment implements
		XListView.IXListViewListener, BusinessResponse {
	private static final String PF_MESSAGE_TIME = "last_message_time";
	private UserModel dataModel;
	private XListView listView;
	private MyAdapter adapter;
	private BeeFrameworkApp app;
	private int type;
	// now, as of the last fetch asked; it becomes the stored time once that fetch succeeds
	private String nextTime;

	public MessagesFragment() {
	}

	/**
	 * The type given here decides whether tapping a row opens a detail screen; only 0 does. It is
	 * kept in the arguments, which the framework hands back to a fragment it re-creates.
	 */
	public MessagesFragment(int type) {
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_message, container, false);
	}

	@Override
	public void setupView(View v) {
		listView = (XListView) v.findViewById(R.id.listview);
		listView.setPullLoadEnable(false);
		listView.setRefreshTime();
		listView.setPullRefreshEnable(true);
	}

	@Override
	public void initValue(View v) {
		type = getArguments().getInt("type");
		app = BeeFrameworkApp.getInstance();
		dataModel = new UserModel(getActivity());
		dataModel.addResponseListener(this);
		// Each fetch that succeeds moves the stored time forward, so every fetch asks for messages
		// since the previous successful fetch rather than a fixed point.
		dataModel.getPushMessage(app.getUser_2().getDeptid(),
				app.getUser_2().getUsername(), getDateTime(), true);
		// The adapter reads dataModel.searchResult directly, so it only needs a notify once the
		// response arrives.
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
	}
	
	// Returns the last stored message time (or now on first use) and keeps now, which
	// OnMessageResponse stores once the fetch has succeeded
	private String getDateTime() {
		String time = PreferencesUtil.getStr(getActivity(), PF_MESSAGE_TIME);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (TextUtils.isEmpty(time)) {
			time = sdf.format(new Date());
			PreferencesUtil.saveStr(getActivity(), PF_MESSAGE_TIME, time);
		} else {
			// The stored time is replaced only when the fetch succeeds, so a failed fetch leaves it
			// and the next one asks for the same span again.
			nextTime = sdf.format(new Date());
		}
		return time;
	}

	@Override
	public void setListener(View v) {
		listView.setXListViewListener(this, 0);
	}

	@Override
	public void onRefresh(int id) {
		dataModel.getPushMessage(app.getUser_2().getDeptid(),
				app.getUser_2().getUsername(), getDateTime(), true);
	}

	@Override
	public void onLoadMore(int id) {

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		System_Out.systemOut(jo.toString());
		// Called for both success and failure so the pull-to-refresh header never stays spinning.
		listView.stopRefresh();
		if (jo.optString("state", "").equals("success")) {
			if (nextTime != null) {
				PreferencesUtil.saveStr(getActivity(), PF_MESSAGE_TIME, nextTime);
			}
			adapter.notifyDataSetChanged();
		} else {
			// On failure the server puts its error text in dataList, which is shown as is.
			showToast(jo.optString("dataList", ""));
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataModel.searchResult.size();
		}

		@Override
		public HashMap<String, Object> getItem(int position) {
			return dataModel.searchResult.get(position);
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
						R.layout.fragment_message_list, null);
				holder.messageLayout = (RelativeLayout) convertView
						.findViewById(R.id.id_message);
				holder.timeTv = (TextView) convertView
						.findViewById(R.id.message_time_tv);
				holder.contentTv = (TextView) convertView
						.findViewById(R.id.message_content_tv);
				holder.redCircleV = convertView
						.findViewById(R.id.message_red_v);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final HashMap<String, Object> item = getItem(position);
			// The time view shows MessageType; any row missing MessageType or MessageComment
			// throws here.
			holder.timeTv.setText(item.get("MessageType").toString());
			holder.contentTv.setText(item.get("MessageComment").toString());
			holder.messageLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (type == 0) {
						String messageType = item.get("MessageType").toString();
						// Settlement messages open the forms screen; distribution, pickup and
						// installation messages open the data screen; any other type does nothing.
						if (messageType.contains("结算")) {
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									ThirdMessage2FormsActivity.class);
							intent.putExtra("type", messageType);
							startActivity(intent);
						} else if (messageType.contains("下发分配") || messageType.contains("提货")
								|| messageType.contains("安装")) {
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									ThirdMessage2DataActivity.class);
							intent.putExtra("type", messageType);
							startActivity(intent);
						}
					}
				}
			});
			return convertView;
		}

		private class ViewHolder {
			RelativeLayout messageLayout;
			TextView timeTv;
			TextView contentTv;
			View redCircleV;
		}
	}
}
