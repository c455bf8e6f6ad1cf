/*
 * Hosts two fragments in one frame layout and switches between them from a two-tab bar whose left
 * and right callbacks are goleft and goright. Each switch hides any fragment already created, then
 * adds the chosen one on first use or shows it and calls its onRefresh. mIndex holds the last
 * chosen tab; onResume replays it, and it is saved and restored with instance state.
 */
package cn.mirero.third;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.mirero.fragment.ThirdFragment1;
import cn.mirero.fragment.ThirdFragment2;
import cn.mirero.views.MyTabView;

import com.BeeFramework.activity.BaseActivity;
import com.android.yizitont.R;

public class ThirdActivity extends BaseActivity implements
		MyTabView.MyTabViewChangeScene {

	private ThirdFragment1 thirdFragment1;
	private ThirdFragment2 thirdFragment2;
	private FragmentManager mFragmentManager;
	private int mIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, which in BaseActivity calls initValue, so
		// views exist when the tab bar is opened.
		setContentView(R.layout.activity_third);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupView() {

	}

	@Override
	public void initValue() {
		openActivityBack();
		openMyTabView(this, "未安装", "已安装");
		mFragmentManager = getSupportFragmentManager();
	}

	@Override
	public void setListener() {

	}

	@Override
	public void goleft() {
		mIndex = 0;
		FragmentTransaction mBeginTransaction = mFragmentManager
				.beginTransaction();
		hideFragments(mBeginTransaction);
		// Fragments are created lazily and kept in fields, so a first visit adds without calling
		// onRefresh and later visits reuse the same instance.
		if (thirdFragment1 == null) {
			thirdFragment1 = new ThirdFragment1();
			mBeginTransaction.add(R.id.id_third_framelayout, thirdFragment1);
		} else {
			mBeginTransaction.show(thirdFragment1);
			thirdFragment1.onRefresh(1);
		}
		// Allowing state loss lets a switch commit even after state has been saved.
		mBeginTransaction.commitAllowingStateLoss();
	}

	@Override
	public void goright() {
		mIndex = 1;
		FragmentTransaction mBeginTransaction = mFragmentManager
				.beginTransaction();
		hideFragments(mBeginTransaction);
		if (thirdFragment2 == null) {
			thirdFragment2 = new ThirdFragment2();
			mBeginTransaction.add(R.id.id_third_framelayout, thirdFragment2);
		} else {
			mBeginTransaction.show(thirdFragment2);
			thirdFragment2.onRefresh(2);
		}
		mBeginTransaction.commitAllowingStateLoss();
	}

	/**
	 * The null checks skip fragments not yet created, so only the chosen one stays visible.
	 */
	private void hideFragments(FragmentTransaction mBeginTransaction) {
		if (thirdFragment1 != null) {
			mBeginTransaction.hide(thirdFragment1);
		}
		if (thirdFragment2 != null) {
			mBeginTransaction.hide(thirdFragment2);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mIndex starts at 0, so the first resume opens the left tab.
		switch (mIndex) {
		case 0:
			goleft();
			break;

		case 1:
			goright();
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("index", mIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs before onResume, so the restored tab is the one replayed; a missing key yields 0,
		// the left tab.
		mIndex = savedInstanceState.getInt("index");
	}
}
