package cn.mirero.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.mirero.bean.ConstantValues;
import cn.mirero.fragment.BaseFragment;
import cn.mirero.fragment.FormsFragment;
import cn.mirero.fragment.FormsFragment1;
import cn.mirero.fragment.HomeFragment;
import cn.mirero.fragment.HomeFragment2;
import cn.mirero.fragment.MessagesFragment;
import cn.mirero.model.UserModel;
import cn.mirero.utils.ApiInterface;
import cn.mirero.views.TabLinearLayout;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.androidquery.callback.AjaxStatus;
import com.android.yizitont.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen with the home, messages and forms tabs (indexes in ConstantValues). The "type" extra
 * picks the fragments: 0 (安装师傅) gets the installer ones, 1 the staff ones.
 */
public class MainActivity extends BaseActivity implements TabLinearLayout.MyTabLinearLayoutClick, BusinessResponse {

	private static final String[] TITLES = {"首页", "消息", "报表"};
	private TabLinearLayout tabLinearLayout;
	private FragmentManager mFragmentManager;
	/**
	 * One slot per tab index, filled lazily by tabOnClick and afterwards only hidden or shown, so
	 * each tab's fragment keeps its state.
	 */
	private BaseFragment[] fragments = new BaseFragment[3];
	private int type;
	private int mIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupView() {
		tabLinearLayout = (TabLinearLayout) findViewById(R.id.main_tab);
	}

	@Override
	public void initValue() {
		// SendingOKActivity comes back with CLEAR_TOP and no "type", which recreates this screen;
		// the role then comes from the logged-in user's type, as LoginActivity derives it.
		type = getIntent().getIntExtra("type",
				"安装师傅".equals(BeeFrameworkApp.getInstance().getUser_2().getType()) ? 0 : 1);
		mFragmentManager = getSupportFragmentManager();
		// 登录后获取上传图片用的 FTP 地址
		UserModel userModel = new UserModel(this);
		userModel.addResponseListener(this);
		userModel.searchFtpAddress();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Only a successful searchFtpAddress response changes the upload settings in ApiInterface;
		// failures leave the old values.
		if (url.contains("searchFtpAddress") && jo.optString("state", "").equals("success")) {
			JSONObject ftp = jo.optJSONObject("dataList");
			ApiInterface.FTPURL = ftp.optString("ftpUrl");
			ApiInterface.FTPPORT = ftp.optString("ftpPort");
			ApiInterface.FTPUSER = ftp.optString("ftpUser");
			ApiInterface.FTPPWD = ftp.optString("ftpPwd");
		}
	}

	@Override
	public void setListener() {
		tabLinearLayout.setTabLinearLayoutClick(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-applies the current tab; the first call creates the home fragment because mIndex
		// starts at 0.
		tabOnClick(mIndex);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// super is not called, so the framework restores no fragments: the fragments array starts
		// empty and would add new ones beside them. onResume rebuilds the tab from mIndex.
		outState.putInt("index", mIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restored before onResume, so onResume shows the saved tab again.
		mIndex = savedInstanceState.getInt("index");
	}

	private BaseFragment newFragment(int index) {
		switch (index) {
		case ConstantValues.HOME_FRAGMENT_INDEX:
			// Type 0 gets HomeFragment2 and FormsFragment1; every other type gets the staff
			// fragments.
			return type == 0 ? new HomeFragment2() : new HomeFragment();
		case ConstantValues.MESSAGE_FRAGMENT_INDEX:
			return new MessagesFragment(type);
		default:
			return type == 0 ? new FormsFragment1() : new FormsFragment();
		}
	}

	@Override
	public void tabOnClick(int index) {
		FragmentTransaction mBeginTransaction = mFragmentManager.beginTransaction();
		for (BaseFragment fragment : fragments) {
			if (fragment != null) {
				mBeginTransaction.hide(fragment);
			}
		}
		// Index must be 0 to 2, because TITLES and fragments both have three entries.
		if (fragments[index] == null) {
			fragments[index] = newFragment(index);
			mBeginTransaction.add(R.id.main_fl, fragments[index]);
		} else {
			mBeginTransaction.show(fragments[index]);
		}
		// Doesn't throw if the state was already saved; onResume rebuilds the tab from mIndex
		// anyway.
		mBeginTransaction.commitAllowingStateLoss();
		setActivityTitleValue(TITLES[index]);
		mIndex = index;
	}
}
