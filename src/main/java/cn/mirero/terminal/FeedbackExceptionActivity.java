/*
 * Hosts one ExceptionFragment1 in a FrameLayout built in code: setupView creates the container
 * with a fixed id, onCreate shows it, and initValue sets the title, passes the intent's waybillid
 * to the fragment as an argument (only when non-empty), then puts the fragment into the container.
 */
package cn.mirero.terminal;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.FrameLayout;

import cn.mirero.fragment.ExceptionFragment1;

import com.BeeFramework.activity.BaseActivity;

/**
 * 反馈异常
 */
public class FeedbackExceptionActivity extends BaseActivity {
	/**
	 * Fixed id for the code-built container; the fragment transaction in initValue finds the
	 * container by this id.
	 */
	private static final int exception_fl_id = 100;   
	private FragmentManager mFragmentManager;   
	private ExceptionFragment1 exceptionFragment1; 
	private FrameLayout frameLayout;   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// frameLayout is only created in setupView, so setupView must have run before this line or
		// setContentView gets null.
		setContentView(frameLayout);
	}

	@Override
	public void setupView() {
		frameLayout = new FrameLayout(this);
        frameLayout.setId(exception_fl_id); 
	}

	@Override
	public void initValue() {
		openActivityBack();
		setActivityTitleValue("反馈异常");
		
		mFragmentManager=getSupportFragmentManager();//获取支持的fragment管理器  
		Bundle bundle = new Bundle();   
		String waybillid = getIntent().getStringExtra("waybillid");
		if (!TextUtils.isEmpty(waybillid)) {
			bundle.putString("waybillid", waybillid);  
		}
		exceptionFragment1 = new ExceptionFragment1();   
		exceptionFragment1.setArguments(bundle);     
        mFragmentManager.beginTransaction().replace(exception_fl_id, exceptionFragment1).commit();
	}

	@Override
	public void setListener() {
		
	}
}
