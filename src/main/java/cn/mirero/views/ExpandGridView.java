/*
 * GridView that measures tall enough for all its rows, for use inside a scrolling parent.
 */
package cn.mirero.views;

import android.content.Context;
import android.widget.GridView;

// 不滚动的 GridView：高度按全部内容展开，用于嵌在 ScrollView 中
public class ExpandGridView extends GridView {

	public ExpandGridView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This is the largest size that fits beside the mode bits; AT_MOST then lets the grid
		// report its full content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
