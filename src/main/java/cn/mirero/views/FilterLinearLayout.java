/*
 * Draws a horizontal bar of three equal cells. The first cell flips its arrow on every tap, and
 * the second and third are independent on/off toggles kept in selectedSet. onFinishInflate numbers
 * the children 0 to n-1 as ids and routes their clicks to onClick, which updates the state and
 * tells the listener the position and a flag. onDraw draws the grid lines and, for each cell that
 * is on, a shaded background plus a red cross in its top-left corner.
 */
package cn.mirero.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.yizitont.R;

import java.util.HashSet;
import java.util.Set;

public class FilterLinearLayout extends LinearLayout implements View.OnClickListener {
	
	   private int viewHeight, viewWidth;
	   private Paint linePaint;
	   private ONItemClickListener listener;
	   /**
	    * May hold 1, 2, both or neither; index 0 is never stored because the first cell uses
	    * arrowFlag.
	    */
	   private Set<Integer> selectedSet = new HashSet<Integer>();
	   private int errorLength;
	   private Paint errorPaint;
	   /**
	    * Parity decides the first cell's arrow and flag; it grows by one on every tap of that
	    * cell.
	    */
	   private int arrowFlag;//第一个按钮单击切换状态
	   private Paint bgPaint;

	    public FilterLinearLayout(Context context) {
	        super(context);
	        initView(context);
	    }

	    public FilterLinearLayout(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        initView(context);
	    }

	    public FilterLinearLayout(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        initView(context);
	    }

	    private void initView(Context context) {
	        setBackgroundColor(Color.WHITE);
	        setOrientation(HORIZONTAL);
	        //边框线画笔
	        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
	        linePaint.setColor(getResources().getColor(R.color.base_line_color));
	        linePaint.setStrokeWidth(2.0F);
            //设置背景色
	        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        bgPaint.setColor(getResources().getColor(R.color.base_line_color2));
	        bgPaint.setStyle(Paint.Style.FILL);
	        //设置线的颜色
	        errorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        // No stroke width is set, so the cross lines use the default hairline width.
	        errorPaint.setColor(Color.RED);
	        errorPaint.setStyle(Paint.Style.FILL);

	    }

	    @Override
	    protected void onSizeChanged(int w, int h, int oldw, int oldh) {//当视图的尺寸发生改变时所要调用的方法
	        super.onSizeChanged(w, h, oldw, oldh);
	        // Cached for onDraw, which splits the width into thirds.
	        viewWidth = w;
	        viewHeight = h;
	    }

	    @Override
	    protected void onDraw(Canvas canvas) {
	        super.onDraw(canvas);
	        //canvas画布上画线
	        drawVertical(canvas);
	        drawTransverse(canvas);
	        //画点击过程中背景色
	        drawBgColor(canvas);
	    }
        
	     /** 画点击过程中背景色
	     * @param canvas
	     */
	    private void drawBgColor(Canvas canvas){
	    	if(selectedSet.contains(1)){
                // Thirds use integer division: a width of 900 shades 300 to 600 for cell 1 and 600
                // to 900 for cell 2.
                canvas.drawRect(viewWidth/3, 0, viewWidth*2/3, viewHeight, bgPaint);

	    		//画关闭标记
	            canvas.drawLine(viewWidth/3 , 1, viewWidth/3 + 20, viewHeight/5, errorPaint);
	            canvas.drawLine(viewWidth/3 + 20 , 1, viewWidth/3 , viewHeight/5, errorPaint);
	    	}
	    	if(selectedSet.contains(2)){
                canvas.drawRect(viewWidth*2/3, 0, viewWidth, viewHeight, bgPaint);

	    		//画关闭标记
	            canvas.drawLine(viewWidth*2/3 , 1, viewWidth*2/3 + 20, viewHeight/5, errorPaint);
	            canvas.drawLine(viewWidth*2/3 + 20 , 1, viewWidth*2/3 , viewHeight/5, errorPaint);
	    	}
	    }
	    
	    /**
	     * 画横线
	     * @param canvas
	     */
	    private void drawTransverse(Canvas canvas){
	    	/**
	    	 * 底部的边框线向上偏移线宽
	    	 */
	    	float startX = 0 , stopX = viewWidth;
	    	for (int i = 0 ;i < 2 ; i ++){
	    		float startY = viewHeight * i, stopY ;
	    	   if (i != 0) {
	    			// Shifts the bottom border up by the 2-pixel stroke width so it stays inside
	    			// the view.
	    			startY -= 2.0F;
				}
	    	   stopY = startY;

	    	   canvas.drawLine(startX, startY, stopX, stopY, linePaint);
	    	}
	    }
	    
	    /**
	     * 画竖线
	     */
	    private void drawVertical(Canvas canvas){
	    	int rectSize = viewWidth / 3;
	    	float startY = 0 , stopY = viewHeight;
	    	// Four lines bound three cells at x = 0, w/3, 2*(w/3), 3*(w/3). A width of 1000 gives
	    	// 0, 333, 666, 999.
	    	for (int i = 0 ; i < 4 ; i++){
	    		float startX = rectSize * i, stopX ;
	    		stopX = startX;

	    		canvas.drawLine(startX, startY, stopX, stopY, linePaint);
	    	}
	    }
	    
	    @Override
	    protected void onFinishInflate() {
	    	// 用于初始化内部的View
	    	super.onFinishInflate();
	    	for (int i = 0;i<getChildCount();i++){
	    		View childAt = getChildAt(i);
	    		// Ids 0 to n-1 overwrite any XML id; onClick's switch depends on them, and
	    		// children past index 2 match no case.
	    		childAt.setId(i);
	    		//设置点击监听
	    		childAt.setOnClickListener(this);
	    	}
	    }

	    @Override
	    public void onClick(View v) {//在不同的case中写对应的代码 判断标记用set集合 记录选择哪一个筛选按钮
	        int flag = 0;
	    	switch (v.getId()) {
	            case 0:
	                LinearLayout ll = (LinearLayout) getChildAt(0);
	                ImageView iv = (ImageView) ll.getChildAt(1);

	                // An even count shows the down arrow with flag 2 and an odd count shows up
	                // with flag 1, the reverse of FilterLinear4Layout's mapping. No invalidate
	                // follows because nothing this view draws depends on arrowFlag.
	                if (arrowFlag % 2 == 0) {
	                    iv.setImageResource(R.drawable.filter_arrow_down);
	                    flag = 2;
	                } else {
	                    flag = 1;
	                    iv.setImageResource(R.drawable.filter_arrow_up);
	                }
	                arrowFlag ++ ;
	            	if (listener != null) {
	            		listener.onClick(v.getId() ,flag);
	            	}
	            	break;
	            case 1:
	            	// Toggles membership. The listener still receives flag 0 for cells 1 and 2, so
	            	// the on/off state lives only in selectedSet.
	            	if(selectedSet.contains(1)){
	            		selectedSet.remove(1);
	            	}else{
	            		selectedSet.add(1);
	            	}
	            	if (listener != null) {
	            		listener.onClick(v.getId() ,flag);
	            	}
	            	// Redraws so the shading and cross follow the toggled state.
	            	invalidate();
	            	break;
	            case 2:
	            	if(selectedSet.contains(2)){
	            		selectedSet.remove(2);
	            	}else{
	            		selectedSet.add(2);
	            	}
	            	if (listener != null) {
	            		listener.onClick(v.getId() ,flag);
	            	}
	            	invalidate();
	            	break;
	    	}
	    }

		/**
		 * position is the tapped child's index. flag is 1 or 2 for cell 0 and always 0 for cells 1
		 * and 2.
		 */
		public interface ONItemClickListener {
			void onClick(int position , int flag);
	    }

		public void setOnItemClickListener(ONItemClickListener listener) {
	        this.listener = listener;
	    }

}
