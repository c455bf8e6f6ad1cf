/*
 * Turns each child view of the inflated layout into a tab. A click highlights that child in blue
 * with white text, resets the others, and reports the child's position to the registered listener.
 */
package cn.mirero.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

// 顶部标签栏：子控件就是各个标签，点击第 i 个时回调 tabOnClick(i) 并高亮它
public class TabLinearLayout extends LinearLayout {

	private static final int SELECTED_COLOR = Color.parseColor("#2A7FD4");

	private MyTabLinearLayoutClick tabLinearLayoutClick;

	public TabLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			// Copied into a final local so each click listener keeps its own position.
			final int index = i;
			getChildAt(i).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					select(index);
					if (tabLinearLayoutClick != null) {
						tabLinearLayoutClick.tabOnClick(index);
					}
				}
			});
		}
		// Marks the first tab at start without calling the listener.
		select(0);
	}

	private void select(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setBackgroundColor(i == index ? SELECTED_COLOR : Color.WHITE);
			// Children that are not TextViews only change background.
			if (child instanceof TextView) {
				((TextView) child).setTextColor(i == index ? Color.WHITE : SELECTED_COLOR);
			}
		}
	}

	public void setTabLinearLayoutClick(MyTabLinearLayoutClick tabLinearLayoutClick) {
		this.tabLinearLayoutClick = tabLinearLayoutClick;
	}

	public interface MyTabLinearLayoutClick {
		void tabOnClick(int index);
	}
}
