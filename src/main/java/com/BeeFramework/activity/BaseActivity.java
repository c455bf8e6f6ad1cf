/*
 * Base activity that wraps every screen in a shared header layout and runs setupView, initValue
 * and setListener in that order during onCreate. Subclass layouts are inflated into the
 * base_content frame below the header. The header helpers install the base layout first if needed,
 * so they work before or after super.onCreate. Screens started for a result and screens that
 * finish fade in and out unless isAnimation is false.
 */
package com.BeeFramework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mirero.views.MyTabView;

import com.android.yizitont.R;

/**
 * Activity 基类：标题栏（返回、标题、右侧按钮、左右切换标签）放在内容之上；
 * onCreate 依次调用 setupView、initValue、setListener，子类在 super.onCreate 之前或之后设置布局都可以。
 */
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * 界面切换时是否使用淡入淡出动画
	 */
	protected boolean isAnimation = true;

	private FrameLayout baseContent;
	private Button backButton;
	private Button rightButton;
	private TextView titleView;
	private MyTabView tabView;

	public abstract void setupView();

	public abstract void initValue();

	public abstract void setListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		installBaseLayout();
		setupView();
		initValue();
		setListener();
	}

	private void installBaseLayout() {
		// Runs once per activity; later calls keep the existing header and content frame.
		if (baseContent != null) {
			return;
		}
		// Calls super so the base layout becomes the whole window content, instead of going back
		// through the overridden setContentView.
		super.setContentView(R.layout.base_activity);
		baseContent = (FrameLayout) findViewById(R.id.base_content);
		backButton = (Button) findViewById(R.id.base_header_back_btn);
		rightButton = (Button) findViewById(R.id.base_header_right_btn);
		titleView = (TextView) findViewById(R.id.base_header_title);
		tabView = (MyTabView) findViewById(R.id.base_header_tab);
	}

	@Override
	public void setContentView(int layoutResID) {
		installBaseLayout();
		// Clears the frame so a second call replaces the previous layout rather than stacking on
		// it.
		baseContent.removeAllViews();
		getLayoutInflater().inflate(layoutResID, baseContent);
	}

	@Override
	public void setContentView(View view) {
		installBaseLayout();
		baseContent.removeAllViews();
		baseContent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void openActivityBack() {
		// The default back action just closes the screen.
		openActivityBack(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void openActivityBack(View.OnClickListener listener) {
		installBaseLayout();
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(listener);
	}

	public void setActivityTitleValue(String title) {
		installBaseLayout();
		titleView.setText(title);
	}

	public void setRightButton(String text, View.OnClickListener listener) {
		installBaseLayout();
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(text);
		rightButton.setOnClickListener(listener);
	}

	public void openMyTabView(MyTabView.MyTabViewChangeScene listener, String left, String right) {
		installBaseLayout();
		// The two-tab switcher takes the title's place in the header.
		titleView.setVisibility(View.GONE);
		tabView.setVisibility(View.VISIBLE);
		tabView.setTabText(left, right);
		tabView.setChangeSceneListener(listener);
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		if (isAnimation) {
			// Applies to the transition just started; set isAnimation to false before starting to
			// keep the system animation.
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (isAnimation) {
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}
}
