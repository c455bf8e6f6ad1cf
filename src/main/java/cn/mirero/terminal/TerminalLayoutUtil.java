/*
 * Builds detail-screen views in code: titles, one-pixel divider lines, vertical stacks of
 * HTML-formatted text rows, and rows that pair such a stack with one or two image buttons. The
 * constructor reads the spacing size and the colors from resources once, and every factory method
 * shares them, so each padding is divideSize or its integer half. createNaviView combines
 * createContentView with createImageButton, and both content builders call createBodyTextView once
 * per array entry.
 */
package cn.mirero.terminal;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.android.yizitont.R;

public class TerminalLayoutUtil {
	private Context mContext;
	/**
	 * Edge spacing in pixels, truncated from the dimension resource; halves are integer division,
	 * so 15 gives 7.
	 */
	private int divideSize;
	/**
	 * Applied with COMPLEX_UNIT_SP, so title and body sizes follow the user's font scale.
	 */
	private int titleTextSize = 20;
	private float bodyTextSize = 18;
	private int titleTextColor;
	private int lineColor;
	private int bodyTextColor;

	public TerminalLayoutUtil(Context context) {
		this.mContext = context;
		this.divideSize = (int) (context.getResources().getDimension(
				R.dimen.activity_edge_distanse_size));
		this.titleTextColor = context.getResources().getColor(
				R.color.goods_detail_title_color);
		this.lineColor = context.getResources().getColor(
				R.color.goods_detail_line_color);
		// Title and body text read the same color resource, so both get one color.
		this.bodyTextColor = context.getResources().getColor(
				R.color.goods_detail_title_color);
	}

	public TextView createTitleView(String title) {
		TextView tv = new TextView(this.mContext);
		// Padding is divideSize on three sides but half below, so the title sits closer to the
		// content that follows it.
		tv.setPadding(divideSize, divideSize, divideSize, divideSize / 2);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
		tv.setTextColor(titleTextColor);
		tv.setText(title);
		return tv;
	}

	/**
	 * 创建并获取一条分割线view
	 */
	public View createLineView() {
		View view = new View(this.mContext);
		// The height is one raw pixel rather than a dimension, so the divider stays one pixel
		// thick on every screen density.
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		view.setLayoutParams(params);
		view.setBackgroundColor(lineColor);
		return view;
	}

	/**
	 * 创建一个已按钮为结尾的自动生成内容文本视图和按钮的视图，去显示导航样式
	 * 
	 * @param dataArray
	 *            显示内容数据
	 * @param resId
	 *            按钮图片资源
	 * @param listener
	 *            按钮点击事件
	 */
	public LinearLayout createNaviView(String[] dataArray, int resId,
			OnClickListener listener) {
		// The row is horizontal: the text stack fills the width that is left over, and the button
		// sits at its natural size at the right end.
		LinearLayout linearLayout = new LinearLayout(this.mContext);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(params);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);

		int ds = divideSize / 2;
		linearLayout.setPadding(0, ds, 0, ds);
		linearLayout.setBackgroundColor(Color.WHITE);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The content goes in first; its zero-width, weight-1 params are what leave the button its
		// own width.
		linearLayout.addView(createContentView(dataArray));
		linearLayout.addView(createImageButton(resId, listener));
		return linearLayout;
	}

	/**
	 * 创建一个自动生成内容文本视图和2个竖排按钮的视图，去显示导航样式
	 * 
	 * @param dataArray
	 *            显示内容数据
	 * @param resId1
	 *            按钮图片资源
	 * @param listener1
	 *            按钮点击事件
	 * @param resId2
	 *            按钮图片资源
	 * @param listener2
	 *            按钮点击事件
	 */
	public LinearLayout createNaviView(String[] dataArray, int resId1,
			OnClickListener listener1, int resId2, OnClickListener listener2) {
		// Same row as the single-button version, except that the right side holds two buttons
		// stacked vertically, resId1 above resId2.
		LinearLayout linearLayout = new LinearLayout(this.mContext);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(params);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);

		int ds = divideSize / 2;
		linearLayout.setPadding(0, ds, 0, ds);
		linearLayout.setBackgroundColor(Color.WHITE);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.addView(createContentView(dataArray));

		LinearLayout ll = new LinearLayout(this.mContext);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(createImageButton(resId1, listener1));
		ll.addView(createImageButton(resId2, listener2));
		linearLayout.addView(ll);
		return linearLayout;
	}

	/**
	 * 创建一个按数组内容自动生成内容文本视图的视图
	 */
	public LinearLayout createContentView(String[] dataArray) {
		LinearLayout linearLayout = new LinearLayout(this.mContext);
		// Width 0 with weight 1 makes this stack take all the space left in a horizontal
		// LinearLayout parent.
		LayoutParams params = new LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1);
		linearLayout.setLayoutParams(params);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		// One row per entry, in order; an empty array gives an empty stack.
		for (int i = 0; i < dataArray.length; i++) {
			linearLayout.addView(createBodyTextView(dataArray[i]));
		}

		return linearLayout;
	}

	/**
	 * 创建一个按数组内容自动生成内容文本视图的视图
	 */
	public LinearLayout createContentTextView(String[] dataArray) {
		LinearLayout linearLayout = new LinearLayout(this.mContext);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(params);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setBackgroundColor(Color.WHITE);

		for (int i = 0; i < dataArray.length; i++) {
			linearLayout.addView(createBodyTextView(dataArray[i]));
		}
		// The padding goes above and below the whole block, not between its rows.
		linearLayout.setPadding(0, divideSize / 2, 0, divideSize / 2);

		return linearLayout;
	}

	/**
	 * 创建内容文体视图
	 */
	public TextView createBodyTextView(String str) {
		TextView tv = new TextView(this.mContext);
		tv.setPadding(0, 1, 0, 1);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, bodyTextSize);
		tv.setTextColor(bodyTextColor);
		// The string is parsed as HTML, so callers can embed font tags, and any < or & in plain
		// data is read as markup.
		tv.setText(Html.fromHtml(str));

		return tv;
	}

	/**
	 * 创建图标按钮视图
	 * 
	 * @param resId
	 *            图片资源
	 */
	public ImageButton createImageButton(int resId, OnClickListener listener) {

		ImageButton ib = new ImageButton(this.mContext);
		// A transparent background removes the default button frame, so only the image shows.
		ib.setBackgroundColor(Color.TRANSPARENT);
		ib.setPadding(divideSize / 2, divideSize / 2, divideSize / 2,
				divideSize / 2);
		ib.setImageResource(resId);

		// With a null listener the button gets no click handler.
		if (null != listener) {
			ib.setOnClickListener(listener);
		}
		return ib;
	}
}
