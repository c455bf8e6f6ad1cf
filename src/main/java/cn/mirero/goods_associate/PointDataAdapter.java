/*
 * Lists department points by name and, when a row is tapped, hands the chosen name back to the
 * screen that opened the picker. The caller code in which picks the target: 1 casts mContext to
 * SendingInfoConfirmActivity2 and 100 casts mFragment to ExceptionFragment1. Either target then
 * gets dismissDialog followed by showPoint. Each constructor fills only one of mContext or
 * mFragment, so code 1 needs the Context constructor and code 100 the Fragment one. With any other
 * code a tap does nothing.
 */
package cn.mirero.goods_associate;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mirero.fragment.ExceptionFragment1;

import com.android.yizitont.R;

import java.util.ArrayList;

public class PointDataAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<PointData> listData;
	private int which; // 调用方标识，1为SendingInfoConfirmActivity2，100为ExceptionFragment1
	private Fragment mFragment;
	private Context mContext;

	public PointDataAdapter(Fragment fragment, ArrayList<PointData> listData, int mWhich) {
		mInflater = LayoutInflater.from(fragment.getActivity());
		this.mFragment = fragment;
		this.listData = listData;
		this.which = mWhich;
	}

	/**
	 * Swaps the list and the fragment but keeps the caller code given at construction.
	 */
	public void setData(Fragment fragment, ArrayList<PointData> listData) {
		mInflater = LayoutInflater.from(fragment.getActivity());
		this.mFragment = fragment;
		this.listData = listData;
	}

	public PointDataAdapter(Context context, ArrayList<PointData> listData, int mWhich) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.listData = listData;
		this.which = mWhich;
	}

	public void setData(Context context, ArrayList<PointData> listData) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// On a recycled row this new holder is replaced by the one stored on the view; it is only
		// filled when a row is freshly inflated.
		ViewHolder myViewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.point_item_layout, null);
			myViewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.id_point_list_item);
			myViewHolder.textViewPointName = (TextView) convertView.findViewById(R.id.id_point_list_item_name);
			convertView.setTag(myViewHolder);
		} else {
			myViewHolder = (ViewHolder) convertView.getTag();
		}

		final PointData data = listData.get(position);
		// A null entry leaves the name unchanged, so a recycled row keeps showing the previous
		// name.
		if (data != null) {
			myViewHolder.textViewPointName.setText(data.getDeptName());
		}
		// Rebound on every bind so that the listener captures this position's data.
		myViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (1 == which) {
					((SendingInfoConfirmActivity2) mContext).dismissDialog();
					((SendingInfoConfirmActivity2) mContext).showPoint(data.getDeptName());
				} else if (100 == which) {// 100对应ExceptionFragment1
					((ExceptionFragment1) mFragment).dismissDialog();
					((ExceptionFragment1) mFragment).showPoint(data.getDeptName());
				}
			}
		});
		myViewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		return convertView;
	}

	class ViewHolder {
		LinearLayout itemLayout;
		TextView textViewPointName;
	}
}
