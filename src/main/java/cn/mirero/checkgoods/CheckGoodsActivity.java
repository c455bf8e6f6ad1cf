/*
 * Hosts the two tabs of the goods check screen, waiting and already checked, and swaps a fragment
 * for each into one container. A fragment is created and added on its tab's first selection and
 * after that is only hidden or shown, so it keeps its view and loaded data. The chosen tab is kept
 * in mIndex, saved with the instance state and applied again in onResume.
 */
package cn.mirero.checkgoods;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.mirero.views.TabLinearLayout;

import com.BeeFramework.activity.BaseActivity;
import com.android.yizitont.R;

public class CheckGoodsActivity extends BaseActivity implements TabLinearLayout.MyTabLinearLayoutClick {

	private TabLinearLayout tabLinearLayout;
	private FragmentManager mFragmentManager;
	private WaitToCheckFragment waitToCheckFragment;
	private AlreadyCheckFragment alreadyCheckFragment;
	/**
	 * Selected tab; it starts at 0, so the waiting tab is shown on the first resume.
	 */
	private int mIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_check_goods);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupView() {
		tabLinearLayout = (TabLinearLayout) findViewById(R.id.task_order_headtab);
	}

	@Override
	public void initValue() {
		openActivityBack();
		setActivityTitleValue("货物点到");
		mFragmentManager = getSupportFragmentManager();
	}

	@Override
	public void setListener() {
		tabLinearLayout.setTabLinearLayoutClick(this);
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (waitToCheckFragment != null) {
			transaction.hide(waitToCheckFragment);
		}

		if (alreadyCheckFragment != null) {
			transaction.hide(alreadyCheckFragment);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Android calls onRestoreInstanceState before onResume, so a restored index is the one
		// applied here.
		tabOnClick(mIndex);
	}

	@Override
	/**
	 * 在这个方法中保存你想要保存的数据
	 */
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("index", mIndex);
	}

	@Override
	/**
	 * 恢复保存的Tab位置
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		mIndex = savedInstanceState.getInt("index");
	}

	//控制Tab切换逻辑
	@Override
	public void tabOnClick(int position) {

		FragmentTransaction mBeginTransaction = mFragmentManager.beginTransaction();
		// Every existing fragment is hidden first, so after the commit only the chosen one is
		// visible; an unknown position leaves none shown but is still stored in mIndex.
		hideFragments(mBeginTransaction);
		
		switch (position) {
		case 0://待点到
			if (waitToCheckFragment == null) {
				waitToCheckFragment = new WaitToCheckFragment();
				// add places the new fragment visible, so it needs no show call.
				mBeginTransaction.add(R.id.task_order_fl, waitToCheckFragment);
			} else {
				mBeginTransaction.show(waitToCheckFragment);
			}
			break;
		case 1://已点到
			if (alreadyCheckFragment == null) {
				alreadyCheckFragment = new AlreadyCheckFragment();
				mBeginTransaction.add(R.id.task_order_fl, alreadyCheckFragment);
			} else {
				mBeginTransaction.show(alreadyCheckFragment);
			}
			break;

		default:
			break;
		}

		// commitAllowingStateLoss does not throw when the activity state has already been saved,
		// where a plain commit would.
		mBeginTransaction.commitAllowingStateLoss();
		mIndex = position;
	}

}
