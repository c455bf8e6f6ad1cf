/*
 * Stand-in for the pull-to-refresh list library the app was built with (not served by any
 * registry). Only the members the app calls: a refresh header at position 0 that a downward pull
 * at the top of the list triggers, and a "查看更多" footer that loads more when tapped or pulled
 * up at the end. Both report to the IXListViewListener with the id it was set with.
 */
package com.external.maxwin.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class XListView extends ListView {

	private static final int PULL_DISTANCE = 60;

	private final TextView headerText;
	private final TextView footerText;
	private IXListViewListener listener;
	private int listenerId;
	private boolean refreshEnable = true;
	private boolean loadEnable;
	private boolean refreshing;
	private String refreshTime = "";
	private float downY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout header = new LinearLayout(context);
		headerText = makeText(context);
		headerText.setVisibility(View.GONE);
		header.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addHeaderView(header, null, false);
		footerText = makeText(context);
		footerText.setText("查看更多");
		footerText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
	}

	private static TextView makeText(Context context) {
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setPadding(0, 20, 0, 20);
		text.setTextColor(Color.parseColor("#666666"));
		return text;
	}

	public void setXListViewListener(IXListViewListener listener, int id) {
		this.listener = listener;
		this.listenerId = id;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		if (enable && !loadEnable) {
			addFooterView(footerText);
		} else if (!enable && loadEnable) {
			removeFooterView(footerText);
		}
		loadEnable = enable;
	}

	public void setRefreshTime() {
		refreshTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
	}

	public void stopRefresh() {
		refreshing = false;
		headerText.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (refreshEnable && !refreshing && downY >= 0 && atTop() && ev.getY() - downY > 0) {
				// In this stub the header only switches between hidden and shown with fixed text,
				// while XListView itself grows the header's height as the finger pulls down and
				// shows an arrow and a progress indicator in it.
				headerText.setVisibility(View.VISIBLE);
				headerText.setText(ev.getY() - downY > PULL_DISTANCE ? "松开刷新" : "下拉刷新\n最近更新：" + refreshTime);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float distance = downY < 0 ? 0 : ev.getY() - downY;
			downY = -1;
			if (refreshEnable && !refreshing && atTop() && distance > PULL_DISTANCE) {
				refreshing = true;
				headerText.setText("正在刷新...");
				if (listener != null) {
					listener.onRefresh(listenerId);
				}
			} else if (!refreshing) {
				headerText.setVisibility(View.GONE);
			}
			if (loadEnable && distance < -PULL_DISTANCE && getLastVisiblePosition() >= getCount() - 1) {
				loadMore();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0;
	}

	private void loadMore() {
		if (listener != null) {
			listener.onLoadMore(listenerId);
		}
	}

	public interface IXListViewListener {
		void onRefresh(int id);

		void onLoadMore(int id);
	}
}
