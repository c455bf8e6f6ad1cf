/*
 * Two-tab switch built from the my_tabview layout: clicking the side not already chosen calls the
 * listener's goleft or goright and restyles both tabs. flag holds the chosen side and starts on
 * the left.
 */
package cn.mirero.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.yizitont.R;

// 左右两个标签的切换控件
public class MyTabView extends RelativeLayout implements View.OnClickListener {
	private static final int LEFT = 1;
	private static final int RIGHT = 2;
	private String leftValue, rightValue;
	private Context mContext;
	private View view;
	public TextView leftView, rightView;
	private MyTabViewChangeScene changeSceneListener; 
	private int flag = LEFT;
	public MyTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public MyTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public MyTabView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		// Inflated with no parent and then added with full-size params, centred in this layout.
		view = LayoutInflater.from(context).inflate(R.layout.my_tabview, null);
		LayoutParams aboveParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		aboveParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(view, aboveParams);
		leftView = (TextView) view.findViewById(R.id.my_tab_left);
		rightView = (TextView) view.findViewById(R.id.my_tab_right);
		leftView.setOnClickListener(this);
		rightView.setOnClickListener(this);
	}
	
	/**
	 * Changes the text only; the chosen side and the styles stay as they are.
	 */
	public void setTabText(String left, String right) {
		leftView.setText(left);
		rightView.setText(right);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	}
	
	private int measureWidth(int pWidth) {
		int result = 500;
		int widthMode = MeasureSpec.getMode(pWidth);
		int widthSize = MeasureSpec.getSize(pWidth);
		if(widthMode == MeasureSpec.EXACTLY) {
			result = widthSize;
		}else if(widthMode == MeasureSpec.AT_MOST) {
			result = widthSize;
		}else if(widthMode == MeasureSpec.UNSPECIFIED) {
			result = widthSize;
		}
		return result;
	}
	
	private int measureHeight(int pHeight) {
		int result = 500;
		int heightMode = MeasureSpec.getMode(pHeight);
		int heightSize = MeasureSpec.getSize(pHeight);
		if(heightMode == MeasureSpec.EXACTLY) {
			result = heightSize;
		}else if(heightMode == MeasureSpec.AT_MOST) {
			result = heightSize;
		}else if(heightMode == MeasureSpec.UNSPECIFIED) {
			result = heightSize;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_tab_left:
			// Clicking the chosen side again does nothing; without a listener, flag still changes
			// but the tabs are not restyled.
			if(changeSceneListener != null && flag != LEFT) {
				changeSceneListener.goleft();
				updateBtn(0);
			}
			flag = LEFT;
						
			break;
		case R.id.my_tab_right:
			if(changeSceneListener != null && flag != RIGHT) {
				changeSceneListener.goright();
				updateBtn(1);
			}
			flag = RIGHT;
			break;
		default:
			break;
		}
	}
	/**
	 * Takes 0 when left is chosen and 1 when right is chosen, not LEFT and RIGHT. With 1, the left
	 * view gets the my_tab_selected background with the normal text colour, and the right view
	 * gets white text on the normal right background; 0 does the mirror image.
	 */
	private void updateBtn(int flag) {
		if(1 == flag) {
			leftView.setBackgroundResource(R.drawable.my_tab_selected);
			leftView.setTextColor(getResources().getColor(R.color.main_tab_order_tab_normal_text_color));
			rightView.setBackgroundResource(R.drawable.my_tab_right_normal_color);
			rightView.setTextColor(getResources().getColor(R.color.white));
		}else if(0 == flag) {
			rightView.setBackgroundResource(R.drawable.my_tab_right_selected);
			rightView.setTextColor(getResources().getColor(R.color.main_tab_order_tab_normal_text_color));
			leftView.setBackgroundResource(R.drawable.my_tab_normal_color);
			leftView.setTextColor(getResources().getColor(R.color.white));
		}
	}
	
	/**
	 * Until a listener is set, clicks change no style.
	 */
	public void setChangeSceneListener(MyTabViewChangeScene myTabViewChangeScene) {
		this.changeSceneListener = myTabViewChangeScene;
	}
	/**
	 * Callbacks for a change of side; each is called only when the other side was the chosen one.
	 */
	public interface MyTabViewChangeScene{
		void goleft();
		void goright();
	}
}
