/*
 * Runs the sign-in screen. setupView picks the server base URL. initValue restores stored
 * preferences, seeds the app user and may schedule an auto-login. setListener wires the inputs.
 * Sign-in takes two requests through UserModel. Typing a user code triggers getAppUserList, and a
 * successful reply fills the account name and stores that user's name and department. The login
 * button then sends userLogin. On success the credentials are saved, the user's province and type
 * are set, MessageService is started and MainActivity is opened with a type extra.
 * Remember-password and auto-login are stored as "1" when checked and as an empty string when
 * unchecked.
 */
package cn.mirero.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mirero.bean.User;
import cn.mirero.model.UserModel;
import cn.mirero.service.MessageService;
import cn.mirero.transport_order_query.TransportOrderQueryActivity;
import cn.mirero.utils.ApiInterface;
import cn.mirero.utils.PreferencesUtil;
import cn.mirero.utils.System_Out;
import cn.mirero.utils.VersionUtil;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;
import com.igexin.sdk.PushManager;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, BusinessResponse,AdapterView.OnItemClickListener {
	/**
	 * 用户代码
	 */
	private static final String PF_USERCODE_STR =  "user_code";
	/**
	 * 用户名
	 */
	private static final String PF_USERNAME_STR =  "user_usrname";
	/**
	 * 密码
	 */
	private static final String PF_PASSWORD_STR =  "user_password";
	/**
	 * 部门id
	 */
	private static final String PF_DEPTID_STR =  "dept_id";
	/**
	 * 部门名字
	 */
	private static final String PF_DEPTNAME_STR =  "dept_name";
	/**
	 * 记住密码
	 */
	public static final String PF_REMEMBER_PWD_STR =  "remember_pwd";
	/**
	 * 自动登录
	 */
	public static final String PF_AUTO_LOGIN_STR = "auto_login";
	/**
	 * 检索输入框
	 */
	private EditText etUserCode, etUserAccount, etPassword;
	/**
	 * 密码明文
	 */
	private ImageButton btnEye;
	/**
	 * 登录
	 */
	private Button btnLogin;
	private TextView tvVersion;
	/**
	 * 记住密码
	 */
	private CheckBox login_remember_pwd_ck;
	/**
	 * 自动登录
	 */
	private CheckBox login_auto_login_ck;
	
	/**
	 * 是否显示密码标识
	 */
	private boolean isShowPassword;
	/**
	 * The password field's input type as loaded from the layout, captured in initValue;
	 * showOrHidePassword restores it when hiding the password.
	 */
	private int inputTypePwd;
	
	/**
	 * popup窗口
	 */
	private PopupWindow pw;
	private BeeFrameworkApp app;
	
	private UserModel dataModel;
	/**
	 * 选择用户的时候
	 */
	private ListView listView;
	/**
	 * getui客户ID
	 */
	private String strClientId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupView() {
		/**
		 * 推送初始化
		 */
		PushManager.getInstance().initialize(getApplicationContext());
		/**
		 * 检测更新
		 */
		UmengUpdateAgent.update(this);
		etUserCode = (EditText) findViewById(R.id.login_et_usercode);
		etUserAccount = (EditText) findViewById(R.id.login_et_useraccount);
		etPassword = (EditText) findViewById(R.id.login_et_password);
		btnEye = (ImageButton) findViewById(R.id.login_btn_eye);
		btnLogin = (Button) findViewById(R.id.login_btn_login);
		tvVersion = (TextView)findViewById(R.id.login_tv_version); 
		login_remember_pwd_ck = (CheckBox)findViewById(R.id.login_remember_pwd_ck);
		login_auto_login_ck = (CheckBox)findViewById(R.id.login_auto_login_ck);
		
		// Default server base URL, used when nothing is stored yet or when the app version is 6 or
		// lower.
		String BASEURL = "http://203.0.113.10:8090/app/";
		/**
		 * 获得base URL
		 */
		String strBASEURL = PreferencesUtil.getStr(this, "BASEURL");
		// On first run the default is stored and used. Otherwise the stored value is used, unless
		// the version check below replaces it with the default.
		if( TextUtils.isEmpty(strBASEURL) ) {
			System_Out.systemOut("PreferencesUtil-->NONE");
			PreferencesUtil.saveStr(this, "BASEURL", BASEURL);
			ApiInterface.BASEURL = BASEURL;
		} else {
			System_Out.systemOut("PreferencesUtil-->OKOK");
			// The stored URL is used only when VersionUtil reports a version above 6.
			int version = (Integer) VersionUtil.getVersion(this);
			if(6 >= version) {
				strBASEURL = BASEURL;
			}
			ApiInterface.BASEURL = strBASEURL;
		}
		System_Out.systemOut("ApiInterface.BASEURL-->" + ApiInterface.BASEURL);
	}

	@Override
	public void initValue() {
		setActivityTitleValue("登录");
		app = BeeFrameworkApp.getInstance();
		strClientId = PreferencesUtil.getStr(this, "pf_push_cid");
		System_Out.systemOut("LoginActivity-->strClientId-->"+strClientId);
		/**
		 * 取消淡入淡出动画
		 */
		isAnimation = false;
		// Must be read here, before any toggle changes the input type, so that it holds the
		// layout's original type.
		inputTypePwd = etPassword.getInputType();
		tvVersion.setText("V"+VersionUtil.getVersionName(this).toString());
		setRightButton("查询运单", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, TransportOrderQueryActivity.class);
				startActivity(intent);
			}
		});
		dataModel = new UserModel(this);
		dataModel.addResponseListener(this);
		listView = new ListView(this);
		listView.setBackgroundColor(Color.parseColor("#cccccc"));
		/**
		 * 是否记住密码
		 */
		String rememberPwd = PreferencesUtil.getStr(this, PF_REMEMBER_PWD_STR);
		if(!TextUtils.isEmpty(rememberPwd)) {
			login_remember_pwd_ck.setChecked(true);
		}
		String autoLogin = PreferencesUtil.getStr(this, PF_AUTO_LOGIN_STR);
		if(!TextUtils.isEmpty(autoLogin)) {
			// When auto-login was stored, the login click is simulated after 1000 ms. By then the
			// stored code and name below have been filled in, and the password too if it was
			// remembered.
			login_auto_login_ck.setChecked(true);
			/**
			 * 自动登录
			 */
			login_auto_login_ck.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					onClick(btnLogin);
				}
			}, 1000);
			
		}
		/**
		 * 默认显示之前保存的信息，其他不显示
		 */
		String userCode = PreferencesUtil.getStr(this, PF_USERCODE_STR);
		if(!TextUtils.isEmpty(userCode)) {
			etUserCode.setText(userCode);
			etUserCode.setSelection(userCode.length());
		} 
		String userName = PreferencesUtil.getStr(this, PF_USERNAME_STR);
		if(!TextUtils.isEmpty(userName)) {
			etUserAccount.setText(userName);
		}
		String password = PreferencesUtil.getStr(this, PF_PASSWORD_STR);
		// The stored password is filled in only when the remember flag is also set.
		if(!TextUtils.isEmpty(password) && !TextUtils.isEmpty(rememberPwd)) {
			etPassword.setText(password);
		}
		// Seeds the app user from the stored name and department so they exist before any lookup
		// or login reply.
		initUserInfo();
	}

	/**
	 * 初始化userinfo
	 */
	private void initUserInfo() {
		// Each value comes from preferences written by saveUserInfo.
		String userName = PreferencesUtil.getStr(this, PF_USERNAME_STR);
		String deptname = PreferencesUtil.getStr(this, PF_DEPTNAME_STR);
		String deptid = PreferencesUtil.getStr(this, PF_DEPTID_STR);
		User user = new User();
		user.setUsername(userName);
		user.setDeptname(deptname);
		user.setDeptid(deptid);
		app.setUser(user);
	}

	@Override
	public void setListener() {
		btnEye.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		etUserAccount.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		// Every edit that leaves the user code non-empty sends a new lookup; clearing the field
		// sends none.
		etUserCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String userCodeValue = etUserCode.getText().toString();
				if(!TextUtils.isEmpty(userCodeValue)) {
					dataModel.getAppUserList(userCodeValue, "");
				} 
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		login_remember_pwd_ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Stores "1" when checked and "" when unchecked, so the TextUtils.isEmpty checks
				// in initValue treat unchecked as off.
				if(isChecked) {
					PreferencesUtil.saveStr(LoginActivity.this, PF_REMEMBER_PWD_STR, "1");
				} else {
					PreferencesUtil.saveStr(LoginActivity.this, PF_REMEMBER_PWD_STR, "");
				}
			}
		});
		
		login_auto_login_ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked) {
					PreferencesUtil.saveStr(LoginActivity.this, PF_AUTO_LOGIN_STR, "1");
				} else {
					PreferencesUtil.saveStr(LoginActivity.this, PF_AUTO_LOGIN_STR, "");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_et_useraccount:
				showDropList();
				break;
			case R.id.login_btn_eye:
				showOrHidePassword(v);
				break;
			case R.id.login_btn_login:
				login(v);
				break;
			default:
				break;
		}
	}
	public void showDropList() {
		// The popup is shown only when the last lookup returned at least one user; the list order
		// matches searchResult, which onItemClick relies on.
		if (dataModel.searchResult.size() > 0) {
			String[] userData = new String[dataModel.searchResult.size()];
			for (int i = 0; i< dataModel.searchResult.size() ; i++){
				userData[i] = dataModel.searchResult.get(i).get("username").toString();
			}
			
			listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, userData));
			// The popup is as wide as the account field and is anchored below it.
			pw = new PopupWindow(listView, etUserAccount.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
			pw.setOutsideTouchable(true);
			pw.setFocusable(true);
			// A background drawable is set so that touches outside can dismiss the popup on older
			// platform versions.
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.showAsDropDown(etUserAccount);
			
		}

	}
	/**
	 * Name and password must be non-empty; the user code may be empty. The outcome arrives in
	 * OnMessageResponse under the userLogin URL.
	 */
	private void login(View v) {
		String userName = etUserAccount.getText().toString();
		String passWord = etPassword.getText().toString();
		String userCode = etUserCode.getText().toString();
		if((!TextUtils.isEmpty(userName)) && (!TextUtils.isEmpty(passWord)) ) {
			/**
			 * 登录请求，与服务器交互
			 */
			dataModel.userLogin(userName, passWord, userCode, strClientId);
		} else {
			showToast("用户名或者密码不能为空");
		}
	}

	private void showOrHidePassword(View v) {
		// Flips the flag and swaps the input type, then moves the cursor to the end of the trimmed
		// text, because changing the input type resets the selection.
		isShowPassword = !isShowPassword;
		String strValue = etPassword.getText().toString().trim();
		if(isShowPassword) {
			etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
			etPassword.setSelection(strValue.length());
		} else {
			etPassword.setInputType(inputTypePwd);
			etPassword.setSelection(strValue.length());
		}
	}

	@Override
	/**
	 * 登录分两步骤
	 * 第一步骤根据用户代码将用户名，所属部门等信息返回，并且将这些信息缓存在本地。
	 * 第二步骤，用户用第一步骤获得的信息登录系统
	 */
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		System_Out.systemOut(jo.toString());
		/**
		 * 第一步骤根据用户代码将用户名，所属部门等信息返回，并且将这些信息缓存在本地。
		 */
		if (url.contains("getAppUserList")) {
			if (jo.optString("state", "").equals("success")) {
				if (dataModel.searchResult.size() > 0) {
					etUserAccount.setText(dataModel.searchResult.get(0).get("username").toString());
					HashMap<String, Object> item = dataModel.searchResult.get(0);
					saveUserInfo(item);
				}
				else { 
					etUserAccount.setText("");
				}
			}
			else{
				etUserAccount.setText("");
			}

		} else if(url.contains("userLogin")) {
			/**
			 * 第二步骤，用户用第一步骤获得的信息登录系统
			 */
			if (jo.optString("state", "").equals("success")) {
				/**
				 * 保存userCode
				 */
				PreferencesUtil.saveStr(this, PF_USERCODE_STR, etUserCode.getText().toString());
				/**
				 * 保存username
				 */
				PreferencesUtil.saveStr(this, PF_USERNAME_STR, etUserAccount.getText().toString());
				/**
				 * 保存password（只在勾选记住密码时保存，否则清掉）
				 */
				PreferencesUtil.saveStr(this, PF_PASSWORD_STR, login_remember_pwd_ck.isChecked() ? etPassword.getText().toString() : "");
				// On success dataList must be a JSON object; optJSONObject returns null otherwise,
				// and the call would throw.
				String province = jo.optJSONObject("dataList").optString("province", "");
				app.getUser_2().setProvince(province);
				Intent mainIntent = new Intent(this, MainActivity.class);
				int type;
				String strType =  jo.optString("type");
				app.getUser_2().setType(strType);
				// Only that exact role string maps to type 0; any other value, including a missing
				// one, maps to 1.
				if("安装师傅".equals(strType)) {
					type = 0;
				} else {
					type = 1;
				}
		        mainIntent.putExtra("type", type);
				// The message service is started before MainActivity opens, and this screen
				// finishes so that Back does not return to it.
				startService(new Intent(this, MessageService.class));
				startActivity(mainIntent);
				finish();
				showToast("登录成功");
			} else {
				// On failure dataList carries the message string, which is shown as is; it is
				// empty if absent.
				showToast(jo.optString("dataList", ""));
			}

		} 
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes searchResult directly, because showDropList built the adapter from it
		// in the same order.
		HashMap<String, Object> item = dataModel.searchResult.get(position);
		saveUserInfo(item);
	}

	/**
	 * 保存选中的用户信息并同步到当前用户
	 */
	private void saveUserInfo(HashMap<String, Object> item) {
		// Each of username, deptname and deptid must be present in the row, or toString throws.
		String username = item.get("username").toString();
		String deptname = item.get("deptname").toString();
		String deptid = item.get("deptid").toString();
		/**
		 * 保存username
		 */
		PreferencesUtil.saveStr(this, PF_USERNAME_STR, username);
		/**
		 * 保存deptname
		 */
		PreferencesUtil.saveStr(this, PF_DEPTNAME_STR, deptname);
		/**
		 * 保存deptid
		 */
		PreferencesUtil.saveStr(this, PF_DEPTID_STR, deptid);
		etUserAccount.setText(username);
		if(pw != null) {
			pw.dismiss();
		}
		
		// Creates the app user when none is set yet; otherwise it updates the existing user in
		// place, keeping fields such as province and type.
		if(app.getUser_2() == null) {
			User user = new User();
			user.setUsername(username);
			user.setDeptname(deptname);
			user.setDeptid(deptid);
			app.setUser(user);
		} else {
			app.getUser_2().setUsername(username);
			app.getUser_2().setDeptname(deptname);
			app.getUser_2().setDeptid(deptid);
		}
	}
}
