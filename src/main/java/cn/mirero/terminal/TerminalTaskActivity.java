/*
 * Hosts two tab pages, labelled 未签收 and 已签收, in one container, and switches between them by
 * showing and hiding fragments instead of replacing them. goleft and goright are the tab-change
 * callbacks, and onResume replays the one that matches mIndex. Each page fragment is created the
 * first time it is selected, and mIndex is kept in the instance-state bundle under the key index.
 */
package cn.mirero.terminal;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.mirero.fragment.TerminalTaskFragment1;
import cn.mirero.fragment.TerminalTaskFragment2;
import cn.mirero.views.MyTabView;

import com.BeeFramework.activity.BaseActivity;
import com.android.yizitont.R;

public class TerminalTaskActivity extends BaseActivity implements
		MyTabView.MyTabViewChangeScene {

	private TerminalTaskFragment1 terminalTaskFragment1;
	private TerminalTaskFragment2 terminalTaskFragment2;

	private FragmentManager mFragmentManager;
	/**
	 * 0 selects the first page and 1 the second; the field starts at 0, so the first resume shows
	 * the first page.
	 */
	private int mIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, because the base class calls setupView,
		// initValue and setListener there.
		setContentView(R.layout.activity_terminal_task);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupView() {
	}

	@Override
	public void initValue() {
		openActivityBack();
		openMyTabView(TerminalTaskActivity.this, "未签收",  "已签收");
		mFragmentManager = this.getSupportFragmentManager();
	}

	@Override
	public void setListener() {
	}

	@Override
	public void goleft() {
		mIndex = 0;
		FragmentTransaction mBeginTransaction = mFragmentManager
				.beginTransaction();
		// Every page that exists is hidden first, so only the selected page stays visible.
		hideFragments(mBeginTransaction);
		if (null == terminalTaskFragment1) {
			terminalTaskFragment1 = new TerminalTaskFragment1();
			// The fragment is added once; later selections show the same instance, so it keeps its
			// state across tab switches.
			mBeginTransaction.add(R.id.terminal_task_fl, terminalTaskFragment1);
		} else {
			mBeginTransaction.show(terminalTaskFragment1);
		}
		mBeginTransaction.commitAllowingStateLoss();
	}

	@Override
	public void goright() {
		mIndex = 1;
		FragmentTransaction mBeginTransaction = mFragmentManager
				.beginTransaction();
		hideFragments(mBeginTransaction);
		if (null == terminalTaskFragment2) {
			terminalTaskFragment2 = new TerminalTaskFragment2();
			mBeginTransaction.add(R.id.terminal_task_fl, terminalTaskFragment2);
		} else {
			mBeginTransaction.show(terminalTaskFragment2);
		}
		mBeginTransaction.commitAllowingStateLoss();
	}

	private void hideFragments(FragmentTransaction mBeginTransaction) {
		if (null != terminalTaskFragment1) {
			mBeginTransaction.hide(terminalTaskFragment1);
		}
		if (null != terminalTaskFragment2) {
			mBeginTransaction.hide(terminalTaskFragment2);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including after onRestoreInstanceState has set mIndex.
		switch (mIndex) {
		case 0:
			goleft();
			break;
		case 1:
			goright();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("index", mIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		mIndex = savedInstanceState.getInt("index");
	}
}
