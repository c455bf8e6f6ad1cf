/*
 * Tab strip whose TextView children switch a ViewPager, with a coloured bar under the tabs that
 * follows the pager's scrolling. onFinishInflate numbers the tabs, onMeasure adds room for the bar
 * and splits the width evenly, and the pager's scroll callbacks move the bar through scroll, which
 * onDraw paints. setViewPager must be called before a tab is clicked, since onClick sends the tab
 * number to the pager.
 */
package cn.mirero.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.yizitont.R;

public class MyPageIndicator extends LinearLayout implements View.OnClickListener{
	/**
	 * Bar height in pixels, added below the tabs' measured height.
	 */
	private int mHeight = 5;
	private Paint mPaint;
	private int mTop;
	private int mWidth;
	private int mChildCount;
	private int mLeft;
	private Paint linePaint;
	private int mColor;
	private int selectedColor;
	private int unSelectedColor;
	private ViewPager viewPager;
	public MyPageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}
	
	public MyPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}
	
	public MyPageIndicator(Context context) {
		super(context);
		initView(context, null);
	}
	
	//初始化界面
	private void initView(Context context, AttributeSet attrs) {
		// With a background set, the framework calls onDraw for this layout, where the bar and the
		// grey line are drawn.
		setBackgroundColor(Color.WHITE);
		// Without attributes (the single-argument constructor) the colours take their defaults.
		TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.Indicator, 0, 0);
		mColor = ta.getColor(R.styleable.Indicator_color, 0xFF6999D1);
		selectedColor = ta.getColor(R.styleable.Indicator_selected_color, 0xFF6999D1);
		unSelectedColor = ta.getColor(R.styleable.Indicator_unselected_color, 0xFF666666);
		ta.recycle();
		mPaint = new Paint();
		mPaint.setColor(mColor);
		mPaint.setAntiAlias(true);
		
		linePaint = new Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(Color.parseColor("#b2b2b2"));
	}
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Each child must be a TextView; its id becomes its index so onClick can pass it to
		// ViewPager.setCurrentItem.
		mChildCount = getChildCount();
		for(int i = 0; i < mChildCount; i++) {
			TextView tv = (TextView) getChildAt(i);
			tv.setId(i);
			tv.setOnClickListener(this);
			if(i == 0) {
				tv.setTextColor(selectedColor);
			}else {
				tv.setTextColor(unSelectedColor);
			}
		}
	};
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The bar starts where the tabs end, and the view grows by mHeight to hold it; a width of
		// 360 px with 3 tabs gives bars 120 px wide.
		mTop = getMeasuredHeight();
		int width = getMeasuredWidth();
		int height = mTop + mHeight;
		// An indicator without tabs (made in code, not inflated) has no bar to size.
		mWidth = mChildCount == 0 ? 0 : width / mChildCount;
		setMeasuredDimension(width, height);
	}
	
	public void scroll(int position, float offset) {
		// Page 1 scrolled half way with 120 px tabs puts the bar at 180 px; the highlighted text
		// follows position, which is the page on the left during a drag.
		mLeft = (int) ((position + offset) * mWidth);
		invalidate();
		for(int i = 0; i < mChildCount; i++) {
			TextView view = (TextView) getChildAt(i);
			if(i == position) {
				view.setTextColor(selectedColor);
			}else {
				view.setTextColor(unSelectedColor);
			}
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		 //画底下的灰色线
        canvas.drawLine(0, getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, linePaint);
		Rect rect = new Rect(mLeft, mTop, mLeft + mWidth, mTop + mHeight);
		canvas.drawRect(rect, mPaint);
		super.onDraw(canvas);
	}

	@Override
	public void onClick(View v) {
		// The id set in onFinishInflate is the tab's index and so the pager page to show.
		int id = v.getId();
		viewPager.setCurrentItem(id);
		TextView tv = (TextView) v;
		tv.setTextColor(selectedColor);
		for(int i = 0; i < mChildCount; i++) {
			if(i != id) {
				TextView view = (TextView) getChildAt(i);
				view.setTextColor(unSelectedColor);
			}
		}
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		// This sets the pager's single listener, replacing any listener set earlier through the
		// same method.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				scroll(position, positionOffset);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
}
