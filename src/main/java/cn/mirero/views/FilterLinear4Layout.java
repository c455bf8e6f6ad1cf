/*
 * Draws a horizontal bar of four equal tabs with exactly one highlighted. onFinishInflate gives
 * each child its index as id and routes its clicks to onClick. onClick makes the tapped tab the
 * only entry in selectedSet, flips that tab's arrow when it was already selected, reports the
 * position and a direction flag to the listener, and redraws. onDraw paints the grid lines, then
 * shades each quarter whose index is in selectedSet. Children are cast to LinearLayout with an
 * ImageView as their second child.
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

import cn.mirero.utils.System_Out;

import com.android.yizitont.R;

import java.util.HashSet;
import java.util.Set;

public class FilterLinear4Layout extends LinearLayout implements View.OnClickListener{
    /**
     * Set in onSizeChanged and zero until the first layout pass, so all drawing coordinates depend
     * on it.
     */
    private int viewWidth, viewHeight;
    private Paint linePaint;
    private ONItemClickListener listener;
    /**
     * Every click leaves only the clicked index here, and drawBgColor shades each index present.
     */
    public Set<Integer> selectedSet = new HashSet<Integer>();
    private int errorLength;
    private Paint errorPaint;
    /**
     * Per-tab tap counters whose parity picks the arrow direction. They only grow on repeat taps
     * of an already selected tab and keep their parity when the selection moves away.
     */
    private int arrowFlag0,arrowFlag1,arrowFlag2,arrowFlag3;
    private Paint bgWhitePaint;
    private Paint bgPaint;

    public FilterLinear4Layout(Context context) {
        super(context);
        initView(context);
    }

    public FilterLinear4Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FilterLinear4Layout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Shared by all three constructors, so every instance gets the same paints and horizontal
     * orientation.
     */
    private void initView(Context context) {
        setBackgroundColor(Color.WHITE);
        // 设置方向
        setOrientation(HORIZONTAL);
        // 边框线画笔
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 设置风格
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // 设置颜色
        linePaint.setColor(getResources().getColor(R.color.base_line_color));
        // 设置线的宽度
        linePaint.setStrokeWidth(2.0F);

        // 设置背景色
        bgWhitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 设置颜色
        bgWhitePaint.setColor(getResources().getColor(R.color.white));
        // 设置风格
        bgWhitePaint.setStyle(Paint.Style.FILL);

        // 设置背景色
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 设置颜色
        bgPaint.setColor(getResources().getColor(R.color.base_line_color2));
        // 设置风格
        bgPaint.setStyle(Paint.Style.FILL);

        // 设置线的颜色
        errorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        errorPaint.setColor(Color.RED);
        errorPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached for onDraw, which splits the width into quarters.
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // canvas画布上画线
        drawVertical(canvas);
        drawTransverse(canvas);
        // 画点击过程中背景色
        drawBgColor(canvas);
        // Tab 0 becomes the default only after drawBgColor has already run, so its shade first
        // appears on a later redraw.
        if (selectedSet.isEmpty()) {
            selectedSet.add(0);
        }
    }

    /**
     * 画点击过程中背景色
     *
     * @param canvas
     */
    private void drawBgColor(Canvas canvas) {
        if (selectedSet.contains(0)) {
            // Quarter edges use integer division. A width of 1001 gives 250, 500, 750 and 1001, so
            // the last quarter absorbs the remainder.
            canvas.drawRect(0, 0, viewWidth / 4 , viewHeight, bgPaint);
        }
        if (selectedSet.contains(1)) {
            canvas.drawRect(viewWidth / 4, 0, viewWidth * 2 / 4, viewHeight, bgPaint);
        }
        if (selectedSet.contains(2)) {
            canvas.drawRect(viewWidth * 2 / 4, 0, viewWidth * 3 / 4, viewHeight,
                    bgPaint);
        }
        if (selectedSet.contains(3)) {
            canvas.drawRect(viewWidth * 3 / 4, 0, viewWidth, viewHeight,
                    bgPaint);
        }
    }

    /**
     * 画横线
     *
     * @param canvas
     */
    private void drawTransverse(Canvas canvas) {
        // 底部的边框线向上偏移线宽
        float startX = 0, stopX = viewWidth;
        // i=0 draws the top border at y=0. i=1 draws at viewHeight minus 2, so the bottom stroke
        // stays inside the view: a height of 120 puts it at y=118.
        for (int i = 0; i < 2; i++) {
            float startY = viewHeight * i, stopY;
            if (i != 0) {
                startY -= 2.0F;
            }
            stopY = startY;

            canvas.drawLine(startX, startY, stopX, stopY, linePaint);
        }
    }

    /**
     * 画竖线
     */
    private void drawVertical(Canvas canvas) {
        int rectSize = viewWidth / 4;
        float startY = 0, stopY = viewHeight;
        // Five lines bound four cells at x = 0, w/4, 2*(w/4), 3*(w/4), 4*(w/4). For a width of
        // 1001 the last one sits at 1000, not at the edge.
        for (int i = 0; i < 5; i++) {
            float startX = rectSize * i, stopX;
            stopX = startX;

            canvas.drawLine(startX, startY, stopX, stopY, linePaint);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        System_Out.systemOut("getChildCount()-->" + getChildCount());
        // Ids 0 to n-1 replace any id from the layout XML; onClick's switch relies on them, and
        // children past index 3 match no case.
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            childAt.setId(i);
            childAt.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The flag stays 0 when the tapped tab was not yet selected, so the first tap only selects
        // it. Repeat taps give 2 with an up arrow on even counts and 1 with a down arrow on odd
        // counts.
        int flag = 0;
        System_Out.systemOut("v.getId()-->" + v.getId());
        // Worked example: tab 0 starts selected, so its first tap shows up with flag 2 and its
        // second shows down with flag 1. A following tap on tab 1 gives flag 0 and changes no
        // arrow.
        switch (v.getId()) {
            case 0:
                // Throws ClassCastException if the child or its second child has a different type.
                LinearLayout ll0 = (LinearLayout) getChildAt(0);
                ImageView iv0 = (ImageView) ll0.getChildAt(1);
                if (selectedSet.contains(0)) {
                    if (arrowFlag0 % 2 == 0) {
                        iv0.setImageResource(R.drawable.filter_arrow_up);
                        flag = 2;
                    } else {
                        flag = 1;
                        iv0.setImageResource(R.drawable.filter_arrow_down);
                    }
                    arrowFlag0++;
                } else {
                    selectedSet.add(0);
                }
                // Clearing the other indexes keeps the highlight on a single tab.
                if (selectedSet.contains(1)) {
                    selectedSet.remove(1);
                }
                if (selectedSet.contains(2)) {
                    selectedSet.remove(2);
                }
                if (selectedSet.contains(3)) {
                    selectedSet.remove(3);
                }
                if (listener != null) {
                    listener.onClick(v.getId(), flag);
                }
                // Redraws so the shaded quarter follows the new selection.
                invalidate();
                break;
            case 1:
                LinearLayout ll1 = (LinearLayout) getChildAt(1);
                ImageView iv1 = (ImageView) ll1.getChildAt(1);
                if (selectedSet.contains(1)) {
                    if (arrowFlag1 % 2 == 0) {
                        iv1.setImageResource(R.drawable.filter_arrow_up);
                        flag = 2;
                    } else {
                        flag = 1;
                        iv1.setImageResource(R.drawable.filter_arrow_down);
                    }
                    arrowFlag1++;
                } else {
                    selectedSet.add(1);
                }
                if (selectedSet.contains(0)) {
                    selectedSet.remove(0);
                }
                if (selectedSet.contains(2)) {
                    selectedSet.remove(2);
                }
                if (selectedSet.contains(3)) {
                    selectedSet.remove(3);
                }
                if (listener != null) {
                    listener.onClick(v.getId(), flag);
                }
                invalidate();
                break;
            case 2:
                LinearLayout ll2 = (LinearLayout) getChildAt(2);
                ImageView iv2 = (ImageView) ll2.getChildAt(1);
                if (selectedSet.contains(2)) {
                    if (arrowFlag2 % 2 == 0) {
                        iv2.setImageResource(R.drawable.filter_arrow_up);
                        flag = 2;
                    } else {
                        flag = 1;
                        iv2.setImageResource(R.drawable.filter_arrow_down);
                    }
                    arrowFlag2++;
                } else {
                    selectedSet.add(2);
                }
                if (selectedSet.contains(0)) {
                    selectedSet.remove(0);
                }
                if (selectedSet.contains(1)) {
                    selectedSet.remove(1);
                }
                if (selectedSet.contains(3)) {
                    selectedSet.remove(3);
                }
                if (listener != null) {
                    listener.onClick(v.getId(), flag);
                }
                invalidate();
                break;
            case 3:
                LinearLayout ll3 = (LinearLayout) getChildAt(3);
                ImageView iv3 = (ImageView) ll3.getChildAt(1);
                if (selectedSet.contains(3)) {
                    if (arrowFlag3 % 2 == 0) {
                        iv3.setImageResource(R.drawable.filter_arrow_up);
                        flag = 2;
                    } else {
                        flag = 1;
                        iv3.setImageResource(R.drawable.filter_arrow_down);
                    }
                    arrowFlag3++;
                } else {
                    selectedSet.add(3);
                }
                if (selectedSet.contains(0)) {
                    selectedSet.remove(0);
                }
                if (selectedSet.contains(1)) {
                    selectedSet.remove(1);
                }
                if (selectedSet.contains(2)) {
                    selectedSet.remove(2);
                }
                if (listener != null) {
                    listener.onClick(v.getId(), flag);
                }
                invalidate();
                break;
        }
    }

    /**
     * position is the tapped child's index; flag is 0 for a fresh selection, 2 for up and 1 for
     * down.
     */
    public interface ONItemClickListener {
        void onClick(int position, int flag);
    }

    public void setOnItemClickListener(ONItemClickListener listener) {
        this.listener = listener;
    }
}
