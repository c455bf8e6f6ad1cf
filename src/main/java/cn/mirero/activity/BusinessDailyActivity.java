/*
 * Shows a daily business report for the current user's department, one day at a time, split across
 * three pages. onCreate sets the shown day to today in initDay, requests that day's list from
 * BusinessDailyModel, builds the pager and the three fragments, and keeps the day buttons
 * disabled. OnMessageResponse enables the buttons once the list request succeeds and copies the
 * first row's figures into a Bundle. After that, each previous or next click goes through
 * updateDay, which shifts nowDay by one day and passes it straight to the fragments' static update
 * methods. It does not request the list again.
 */
package cn.mirero.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.mirero.businessdaily.BusinessDaily1Fragment;
import cn.mirero.businessdaily.BusinessDaily2Fragment;
import cn.mirero.businessdaily.BusinessDaily3Fragment;
import cn.mirero.model.BusinessDailyModel;
import cn.mirero.utils.System_Out;
import cn.mirero.views.MyPageIndicator;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessDailyActivity extends BaseActivity implements BusinessResponse{

	private BusinessDailyModel businessDailyModel;
	private TextView tvLastDay, tvNextDay, tvNow;
	private MyPageIndicator tabs;
	private ViewPager pager;
	private MyPagerAdapter adapter;
	/**
	 * nowDay is the day currently shown, as yyyy-MM-dd; strNowDay is today's date, fixed once in
	 * initDay, and is compared with nowDay to decide the label colour.
	 */
	private String nowDay, strNowDay;
	private BeeFrameworkApp beeFrameworkApp;
	/**
	 * Written outside this class; updateDay only passes a day change to the third page while this
	 * is true.
	 */
	public static boolean isFragment3Create = false;

	private HashMap<String, Object> map;
	private BusinessDaily1Fragment fragment1;
	private BusinessDaily2Fragment fragment2;
	private BusinessDaily3Fragment fragment3;
	private Bundle dataBundle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_daily);
		tvLastDay = (TextView) findViewById(R.id.id_business_daily_last);
		tvNextDay = (TextView) findViewById(R.id.id_business_daily_next);
		tvNow = (TextView) findViewById(R.id.id_business_daily_now);
		tabs = (MyPageIndicator) findViewById(R.id.id_business_daily_tabs);
		pager = (ViewPager) findViewById(R.id.id_business_daily_viewpager);
		beeFrameworkApp = BeeFrameworkApp.getInstance();
		System_Out.systemOut("depId-->"+beeFrameworkApp.getUser_2().getDeptid());
		// Must run before the model request and the fragment creation below, since both read
		// nowDay.
		initDay(0);
		businessDailyModel = new BusinessDailyModel(this);
		businessDailyModel.addResponseListener(this);
		// The list is requested for this day only; later day changes reach the fragments through
		// updateDay, not through this model.
		businessDailyModel.getBusinessDailyList(beeFrameworkApp.getUser_2().getDeptid(), nowDay);
		
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		tabs.setViewPager(pager);
		fragment1 = BusinessDaily1Fragment.newInstance(BusinessDailyActivity.this, 0, beeFrameworkApp.getUser_2().getDeptid(), nowDay);
		fragment2 = BusinessDaily2Fragment.newInstance(BusinessDailyActivity.this, 0, beeFrameworkApp.getUser_2().getDeptid(), nowDay);
		fragment3= BusinessDaily3Fragment.newInstance(BusinessDailyActivity.this,0,beeFrameworkApp.getUser_2().getDeptid(), nowDay);
		// Both day buttons stay disabled until a successful getBusinessDailyList response enables
		// them.
		tvLastDay.setEnabled(false);
		tvNextDay.setEnabled(false);
		tvLastDay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateDay(-1);
			}
		});
		tvNextDay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateDay(1);
			}
		});
	}

	@Override
	public void setupView() {
		
	}

	@Override
	public void initValue() {
		openActivityBack();
		setActivityTitleValue("经营日报");
	}

	/**
	 * Sets both strNowDay and nowDay to today shifted by num days (0 in the only call) and colours
	 * the label red, the colour updateDay uses for today.
	 */
	private void initDay(int num){
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.add(Calendar.DATE, num);
		Date days = calendar.getTime();
		String strCurTime2 = sDateFormat.format(days);
		strNowDay = strCurTime2;
		tvNow.setText(strCurTime2);
		tvNow.setTextColor(Color.parseColor("#EE3333"));
		nowDay = tvNow.getText().toString();
	}
	
	/**
	 * Parses nowDay back to a Date and adds num days through Calendar, so month and year
	 * boundaries roll over. For example, the 31st of a month plus 1 gives the 1st of the next
	 * month. If nowDay does not parse, the stack trace is printed and nothing changes.
	 */
	private void updateDay(int num){
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd",
                Locale.CHINA);
		try {
			Date date = sDateFormat.parse(nowDay);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.add(Calendar.DATE, num);
			Date days = calendar.getTime();
			String strCurTime2 = sDateFormat.format(days);
			tvNow.setText(strCurTime2);
			nowDay = tvNow.getText().toString();
			// The label turns red only when the shifted day equals the today value saved in
			// initDay; every other day is shown in dark grey.
			if(strNowDay.equals(nowDay)){
				tvNow.setTextColor(Color.parseColor("#EE3333"));
			} else {
				tvNow.setTextColor(Color.parseColor("#222222"));
			}
			// The new day goes to the fragments through static methods, not through the fragment
			// fields.
			BusinessDaily1Fragment.initViewValue1(nowDay);
			BusinessDaily2Fragment.initViewValue2(nowDay);
			if(isFragment3Create){
				BusinessDaily3Fragment.initViewValue3(nowDay);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setListener() {
		
	}

	/**
	 * Three fixed pages titled by TITLES. getCount returns its length, so getItem only ever sees
	 * positions 0 to 2.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private final String[] TITLES = { "货量", "结算", "资金" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Each call builds a new fragment with its page index, nowDay at that moment, and the
			// department id, and replaces the matching field.
			if (0 == position) {
				fragment1 = BusinessDaily1Fragment.newInstance(BusinessDailyActivity.this, 0, beeFrameworkApp.getUser_2().getDeptid(), nowDay);
				return fragment1;
			} else if (1 == position){
				fragment2 = BusinessDaily2Fragment.newInstance(BusinessDailyActivity.this, 1, beeFrameworkApp.getUser_2().getDeptid(), nowDay);
				return fragment2;
			} else {
				fragment3 = BusinessDaily3Fragment.newInstance(BusinessDailyActivity.this, 2, beeFrameworkApp.getUser_2().getDeptid(), nowDay);
				return fragment3;
			}
		}
		
		/**
		 * POSITION_NONE tells the ViewPager that no existing page keeps its position, so a
		 * data-set change makes it rebuild pages.
		 */
		@Override  
		public int getItemPosition(Object object) {  
		    return PagerAdapter.POSITION_NONE;  
		}  
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)throws JSONException {
		// Only list responses are handled; other URLs, and any state other than success, leave the
		// buttons disabled.
		if (url.contains("getBusinessDailyList")) {
			if (jo.optString("state", "").equals("success")) {
				
				tvLastDay.setEnabled(true);
				tvNextDay.setEnabled(true);
				// a day without rows has no figures to keep
				if (businessDailyModel.listBusinessDaily.isEmpty()) {
					return;
				}
				// Only the first row is read. Every key below must be present, because get returns
				// null for a missing key and toString would then throw.
				map = businessDailyModel.listBusinessDaily.get(0);
				dataBundle = new Bundle();
				dataBundle.putString("TotalVotes", map.get("TotalVotes").toString());
				dataBundle.putString("TotalWeight", map.get("TotalWeight").toString());
				dataBundle.putString("TotalVolume", map.get("TotalVolume").toString());
				dataBundle.putString("TotalNumber", map.get("TotalNumber").toString());
				dataBundle.putString("NetTurnover", map.get("NetTurnover").toString());
				dataBundle.putString("Cashmoney", map.get("Cashmoney").toString());
				dataBundle.putString("Resignmoney", map.get("Resignmoney").toString());
				dataBundle.putString("Arrpaymoney", map.get("Arrpaymoney").toString());
				dataBundle.putString("Owemoney", map.get("Owemoney").toString());
				dataBundle.putString("SettlementIncome", map.get("SettlementIncome").toString());
				dataBundle.putString("SettlementCost", map.get("SettlementCost").toString());
				dataBundle.putString("Difference", map.get("Difference").toString());
				dataBundle.putString("Balance", map.get("Balance").toString());
				dataBundle.putString("TotalReceivables", map.get("TotalReceivables").toString());
				dataBundle.putString("TotalPay", map.get("TotalPay").toString());
				dataBundle.putString("CashBalance", map.get("CashBalance").toString());
				dataBundle.putString("BankBalance", map.get("BankBalance").toString());
				
			}
		}
	}

}
