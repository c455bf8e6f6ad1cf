/*
 * One-row table: setData puts one equal-width cell per string, and onDraw draws grey borders
 * between and around the cells and along the bottom. setData must run, with at least one string,
 * before the view is drawn, because onDraw divides the width by the number of strings.
 */
package cn.mirero.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

// 表格布局，按数据动态生成单元格
public class MyTableLinearlayout extends LinearLayout {
	private Context context;
	private Paint borderPaint;
	private int viewHeight, viewWidth;
	private String[] dataArray;
	private float textSize;
	public MyTableLinearlayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public MyTableLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public MyTableLinearlayout(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context) {
		this.context = context;
		setBackgroundColor(Color.WHITE);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		
		borderPaint = new Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
		borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		borderPaint.setStrokeWidth(2);
		borderPaint.setColor(Color.parseColor("#b2b2b2"));
		// Default text size in sp, replaced by the size setData receives.
		textSize = 18;
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Cached for onDraw, which runs after layout has set these values.
		viewWidth = w;
		viewHeight = h;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		

		float startX, startY, stopX, stopY;
		startX = startY = 0;
		stopY = viewHeight;
		for (int i = 0; i <= dataArray.length; i++) {
			// Borders fall at multiples of the integer cell width; 300 px and 3 cells give x = 0,
			// 100, 200 and 299, the last moved in one pixel so the stroke stays inside the view.
			startX = (viewWidth / dataArray.length) * i;
			if(i == dataArray.length) {
				startX -= 1;
			}
			stopX = startX;
			canvas.drawLine(startX, startY, stopX, stopY, borderPaint);
		}
		canvas.drawLine(0, viewHeight - 1, viewWidth, viewHeight - 1, borderPaint);
	}
	
	public void setData(String[] dataStrs, float textSize) {
		dataArray = dataStrs;
		removeAllViews();
		// Stored before the cells are made, since createItemView reads the field.
		this.textSize = textSize;
		for (int i = 0; i < dataStrs.length; i++) {
			TextView tv = createItemView(dataStrs[i]);
			addView(tv);
		}
	}
	// 根据数据创建条目View
	private TextView createItemView(String str) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		int paddingDis = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources()
				.getDisplayMetrics());
		tv.setPadding(0, paddingDis, 0, paddingDis);
		// A width of 0 with weight 1 shares the row equally among the cells.
		LinearLayout.LayoutParams aboveParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		tv.setLayoutParams(aboveParams);
		tv.setTextColor(Color.GRAY);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		tv.setText(str);
		tv.setLineSpacing(0, 1.5f);
		return tv;
	}
}
