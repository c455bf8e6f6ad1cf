/*
 * Builds styled Android views in code for an exception detail screen: body and category text
 * views, 1-pixel divider lines, a three-column picture grid, a fixed-height multi-line input and a
 * horizontally scrolling camera strip. Each factory method creates a new view on the stored
 * context, so every call returns a separate widget that the caller must add to its own parent.
 * Sizes and colours come from fields set once in the constructor, and the colours are hex strings
 * parsed on each call.
 */
package cn.mirero.exception;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mirero.views.ExpandGridView;
import cn.mirero.views.MyCameraView;

public class ExceptionDetailLayout {
    /**
     * Used to create every view and to read the display metrics for dp conversions.
     */
    private Context context;//上下文
    //字体大小,单位是sp
    private int bodyTextSize/*内容字体大小*/, typeTextSize/*类别字体大小*/;
    //字体颜色，值为字符串类型
    private String bodyTextColor/*内容字体颜色*/, typeTextColor/*类别字体颜色*/;
    //背景颜色，值为字符串类型
    private String lineBgColor/*分隔线颜色*/, typeBgColor/*类别背景颜色*/;

    /**
     * Text sizes are in sp and colours are "#rrggbb" strings. Color.parseColor throws
     * IllegalArgumentException on a malformed string, so a bad value fails when a view is created,
     * not here.
     */
    public ExceptionDetailLayout(Context context) {
        this.context = context;

        bodyTextSize = 16;
        typeTextSize = 18;
        bodyTextColor = "#646464";
        typeTextColor = "#383a3f";
        lineBgColor = "#cccccc";
        typeBgColor = "#f8f8f8";
    }

    /**
     * 创建内容
     *
     * @param content
     * @return TextView
     */
    public TextView createBodyTextView(String content) {
        TextView tv = new TextView(context);
        tv.setText(content);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, bodyTextSize);
        tv.setTextColor(Color.parseColor(bodyTextColor));
        // These padding values are raw pixels, not dp.
        tv.setPadding(0, 2, 0, 2);
        tv.setBackgroundColor(Color.WHITE);
        return tv;
    }

    /**
     * 创建分隔线
     *
     * @return View
     */
    public View createLineView() {
        View v = new View(context);
        v.setBackgroundColor(Color.parseColor(lineBgColor));
        // The height is fixed at 1 pixel, and the params are LinearLayout ones, so the line is
        // meant for a LinearLayout parent.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lp.setMargins(0, 2, 0, 2);
        v.setLayoutParams(lp);
        return v;
    }

    /**
     * 创建类别
     *
     * @param typeName
     * @return TextView
     */
    public TextView createTypeTextView(String typeName) {
        TextView tv = new TextView(context);
        tv.setText(typeName);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, typeTextSize);
        tv.setTextColor(Color.parseColor(typeTextColor));
        // The 10 dp top padding is added only for a non-empty name; an empty or null name keeps
        // the default padding. 10 dp is converted through display density, for example to 20 px at
        // density 2.0.
        if(!TextUtils.isEmpty(typeName)){
            tv.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources()
                    .getDisplayMetrics()), 0, 3);
        }

        tv.setBackgroundColor(Color.parseColor(typeBgColor));
        return tv;
    }

    /**
     * 创建查看图片
     *
     * @return ExpandGridView
     */
    public ExpandGridView createLookPicture() {
        ExpandGridView egv = new ExpandGridView(context);

        egv.setNumColumns(3);
        egv.setHorizontalSpacing(5);
        egv.setVerticalSpacing(5);

        return egv;
    }

    /**
     * 创建EditText
     *
     * @param type 2表示不可以编辑
     * @return EditText
     */
    public EditText createEditText(String hint, String text, int type) {
        // Any type other than 2 leaves the field editable. The text must not be null, because its
        // length is read to place the cursor after it.
        EditText et = new EditText(context);
        et.setGravity(Gravity.TOP);
        int dp_5 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
        et.setPadding(dp_5, dp_5, dp_5, dp_5);
        // The height is 16 times the 5 dp padding, so 80 dp. At density 2.0, dp_5 is 10 px and the
        // field is 160 px tall.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp_5 * 16);
        et.setLayoutParams(lp);
        et.setBackgroundColor(Color.TRANSPARENT);
        et.setHint(hint);
        et.setText(text);
        et.setSelection(text.length());
        if (type == 2) et.setFocusable(false);
        return et;
    }

    /**
     * 创建照相布局
     *
     * @return HorizontalScrollView
     */
    public HorizontalScrollView createCameraView(View.OnClickListener listener) {
        HorizontalScrollView hsv = new HorizontalScrollView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        hsv.setLayoutParams(lp);
        hsv.setPadding(0, 5, 0, 5);

        MyCameraView cameraView = new MyCameraView(context);
        cameraView.setOrientation(LinearLayout.HORIZONTAL);
        cameraView.setGravity(Gravity.CENTER_VERTICAL);
        // Without a listener the strip is created with no camera button.
        if (listener != null) cameraView.addCameraBtn(listener);

        // A HorizontalScrollView holds a single child, so the camera view is that child and
        // scrolls as one row.
        hsv.addView(cameraView);
        return hsv;
    }
}
