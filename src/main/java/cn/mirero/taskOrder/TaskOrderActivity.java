/*
 * Hosts two task-list tabs in one container. tabOnClick hides any fragment already created, then
 * adds the selected one the first time or shows it again after that. mIndex remembers the selected
 * tab. It is saved to and restored from the instance-state bundle and replayed in every onResume,
 * so tab 0 shows on first start.
 */
package cn.mirero.taskOrder;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.mirero.fragment.TaskOrderFragment1;
import cn.mirero.fragment.TaskOrderFragment2;
import cn.mirero.views.TabLinearLayout;

import com.BeeFramework.activity.BaseActivity;
import com.android.yizitont.R;

/**任务清单*/
public class TaskOrderActivity extends BaseActivity implements TabLinearLayout.MyTabLinearLayoutClick {

	private FragmentManager mFragmentManager;
	/**
	 * Selected tab position. It starts at 0 and is only changed by tabOnClick and by restoring
	 * state.
	 */
	private int mIndex;
	private TaskOrderFragment1 orderFragment1;
	private TaskOrderFragment2 orderFragment2;
	private TabLinearLayout tabLinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_task_order);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupView() {

		tabLinearLayout = (TabLinearLayout)findViewById(R.id.task_order_headtab);
	}

	@Override
	public void initValue() {
		
		openActivityBack();
		setActivityTitleValue("任务清单");
        mFragmentManager = getSupportFragmentManager();
	}

	@Override
	public void setListener() {
		
		tabLinearLayout.setTabLinearLayoutClick(this);
	}
	
	/**
	 * Fragments that were never created are skipped, so hiding works before either tab has been
	 * opened.
	 */
	private void hideFragments(FragmentTransaction mBeginTransaction) {
		
        if (orderFragment1 != null) {
            mBeginTransaction.hide(orderFragment1);
        }
        if (orderFragment2 != null) {
            mBeginTransaction.hide(orderFragment2);
        }
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// onRestoreInstanceState runs before onResume, so a restored index is already in mIndex
		// here.
		tabOnClick(mIndex);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		outState.putInt("index", mIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		mIndex = savedInstanceState.getInt("index");
	}

	/**
	 * A position other than 0 or 1 hides both fragments and shows nothing, but is still stored in
	 * mIndex.
	 */
	@Override
	public void tabOnClick(int position) {
		
		FragmentTransaction mBeginTransaction = mFragmentManager.beginTransaction();
		hideFragments(mBeginTransaction);
		switch (position) {
			case 0:
				
                if (orderFragment1 == null) {
                	orderFragment1 = new TaskOrderFragment1();
                	mBeginTransaction.add(R.id.task_order_fl, orderFragment1);
                } else {
                    mBeginTransaction.show(orderFragment1);
                }
                break;
			case 1:
				
                if (orderFragment2 == null) {
                	orderFragment2 = new TaskOrderFragment2();
                	mBeginTransaction.add(R.id.task_order_fl,orderFragment2);
                } else {
                    mBeginTransaction.show(orderFragment2);
                }
                break;
			default:
				break;
		}
		// commitAllowingStateLoss does not throw when called after state has been saved. In that
		// case the transaction may be lost when the activity is restored.
		mBeginTransaction.commitAllowingStateLoss();
		mIndex = position;
	}
}
