/*
 * Two-state switch drawn as one of two bitmaps. A touch flips the state and reports it to the
 * listener, while setToggle flips it from code without calling the listener. It starts closed.
 */
package cn.mirero.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.yizitont.R;

public class MyToggleView extends View {
	private Paint mPaint;
	private Bitmap openBitmap, closeBitmap, currentBitmap;
	private int bitmapWidth, bitmapHeight;
	private boolean isOpen;
	private MyToggleChangeListener changeListener;
	public MyToggleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	public MyToggleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public MyToggleView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context) {
		mPaint = new Paint();
		openBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_toggle_open);
		closeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_toggle_close);
		currentBitmap = closeBitmap;
		bitmapWidth = openBitmap.getWidth();
		// The size of the open image sets the view size for both states.
		bitmapHeight = openBitmap.getHeight();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Parent specs are ignored; the view is always exactly as large as the open bitmap.
		setMeasuredDimension(bitmapWidth, bitmapHeight);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(currentBitmap, 0, 0, mPaint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The state flips and the listener is told on touch down, but the new bitmap is only
			// drawn on ACTION_UP, or on ACTION_CANCEL when a scrolling parent takes the gesture over.
			if(isOpen) {
				currentBitmap = closeBitmap;
			}else {
				currentBitmap = openBitmap;
			}
			isOpen = !isOpen;
			if(changeListener != null) {
				changeListener.changeState(isOpen);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			invalidate();
			break;
		default:
			break;
		}
		// Returning true for each event keeps the gesture here, so ACTION_UP or ACTION_CANCEL
		// arrives to draw the new state.
		return true;
	}
	
	public void setMyToggleChangeListener(MyToggleChangeListener changeListener) {
		this.changeListener = changeListener;
	}
	
	public interface MyToggleChangeListener{
		void changeState(boolean isOpen);
	}
	
	/**
	 * Unlike a touch, this does not call changeListener, and it redraws at once.
	 */
	public void setToggle() {
		isOpen = !isOpen;
		if(isOpen) {
			currentBitmap = openBitmap;
		}else {
			currentBitmap = closeBitmap;
		}
		invalidate();
	}
}
