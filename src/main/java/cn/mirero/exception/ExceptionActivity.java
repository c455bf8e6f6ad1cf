/*
 * Hosts three exception-registration fragments in one container and switches among them from a tab
 * bar. Fragments are created lazily on first selection and added with tags "0" to "2", which match
 * the tab index. After that they are only hidden or shown. The selected index lives in mIndex,
 * which onResume reapplies and saved state carries across recreation.
 */
package cn.mirero.exception;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.mirero.fragment.ExceptionFragment1;
import cn.mirero.fragment.ExceptionFragment2;
import cn.mirero.fragment.ExceptionFragment3;
import cn.mirero.views.TabLinearLayout;

import com.BeeFramework.activity.BaseActivity;
import com.android.yizitont.R;

public class ExceptionActivity extends BaseActivity implements TabLinearLayout.MyTabLinearLayoutClick {
	
	private TabLinearLayout tabLinearLayout;
	private ExceptionFragment1 exceptionFragment1;
	private ExceptionFragment2 exceptionFragment2;
	private ExceptionFragment3 exceptionFragment3;
	private FragmentManager mFragmentManager;
	private int mIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so its views already exist while the base class
		// runs its own creation steps.
		setContentView(R.layout.activity_exception);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupView() {
		tabLinearLayout = (TabLinearLayout) findViewById(R.id.exception_headtab);
	}


	@Override
	public void initValue() {
		openActivityBack();
		setActivityTitleValue("异常登记");
		
		mFragmentManager=getSupportFragmentManager();
		// After a re-creation the framework has restored the fragments (with what was typed in
		// them); they are taken up again so that none is added twice.
		exceptionFragment1 = (ExceptionFragment1) mFragmentManager.findFragmentByTag("0");
		exceptionFragment2 = (ExceptionFragment2) mFragmentManager.findFragmentByTag("1");
		exceptionFragment3 = (ExceptionFragment3) mFragmentManager.findFragmentByTag("2");

	}

	@Override
	public void setListener() {
		tabLinearLayout.setTabLinearLayoutClick(this);
		
	}
	
	/**
	 * The null checks are needed because a fragment whose tab was never selected has not been
	 * created yet.
	 */
	private void hideFragments(FragmentTransaction t) {

		if (exceptionFragment1 != null) {
			t.hide(exceptionFragment1);
		}

		if (exceptionFragment2 != null) {
			t.hide(exceptionFragment2);
		}

		if (exceptionFragment3 != null) {
			t.hide(exceptionFragment3);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// mIndex starts at 0, so the first tab opens on first launch; after recreation the
		// restored value is used, since onRestoreInstanceState runs before onResume.
		tabOnClick(mIndex);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The tab index is saved too, so the selected tab comes back after the activity is
		// recreated.
		outState.putInt("index", mIndex);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mIndex=savedInstanceState.getInt("index");
	}
	
	@Override
	public void tabOnClick(int index) {
		
		FragmentTransaction mBeginTransaction=mFragmentManager.beginTransaction();
		
		// Every fragment is hidden first, so after the transaction only the selected one is
		// visible.
		hideFragments(mBeginTransaction);
		
		switch (index) {
		case 0:
			if (exceptionFragment1==null) {
				exceptionFragment1=new ExceptionFragment1();
				// The tag equals the index, so initValue can find this fragment again with
				// findFragmentByTag after recreation.
				mBeginTransaction.add(R.id.exception_fl, exceptionFragment1, "0");
			}else {
				mBeginTransaction.show(exceptionFragment1);
			}
			break;
		case 1:
			if (exceptionFragment2==null) {
				exceptionFragment2=new ExceptionFragment2();
				mBeginTransaction.add(R.id.exception_fl, exceptionFragment2, "1");
			}else {
				mBeginTransaction.show(exceptionFragment2);
			}
			break;

		case 2:
			if (exceptionFragment3==null) {
				exceptionFragment3=new ExceptionFragment3();
				mBeginTransaction.add(R.id.exception_fl, exceptionFragment3, "2");
			}else {
				mBeginTransaction.show(exceptionFragment3);
			}
			break;
		// Any other index only hides all three fragments, and it is still stored in mIndex.
		default:
			break;
		}
		
		// commitAllowingStateLoss avoids the exception a plain commit throws once state has been
		// saved, at the cost that this change may not survive if the activity is destroyed right
		// after.
		mBeginTransaction.commitAllowingStateLoss();// 提交事务关键代码
		mIndex=index;
		
	}

}
