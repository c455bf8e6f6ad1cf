package cn.mirero.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.mirero.StubServerTest;
import cn.mirero.model.TaskOrderModel;
import cn.mirero.views.MyPageIndicator;

import com.android.yizitont.R;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

public class BusinessDailyActivityTest extends StubServerTest {

	/** The figures of the three pages (货量, 结算, 资金), each followed by '|'. */
	private static String figures(BusinessDailyActivity report) {
		StringBuilder text = new StringBuilder();
		int[] items = {9, 4, 4};
		for (int page = 1; page <= 3; page++) {
			for (int i = 1; i <= items[page - 1]; i++) {
				int id = report.getResources().getIdentifier("id_business_daily" + page + "_item" + i + "_text", "id", report.getPackageName());
				text.append(((TextView) report.findViewById(id)).getText()).append('|');
			}
		}
		return text.toString();
	}

	/** Which layout each page shows: its progress (ing), its figures (layout) or its empty layout (none). */
	private static String layouts(BusinessDailyActivity report) {
		StringBuilder shown = new StringBuilder();
		for (int page = 1; page <= 3; page++) {
			for (String layout : new String[] {"ing", "layout", "none"}) {
				int id = report.getResources().getIdentifier("id_business_daily" + page + "_" + layout, "id", report.getPackageName());
				if (report.findViewById(id).getVisibility() == View.VISIBLE) {
					shown.append(layout).append(' ');
				}
			}
		}
		return shown.toString();
	}

	/** Waits until the pages show these figures. */
	private static void assertFigures(String expected, BusinessDailyActivity report) throws Exception {
		try {
			await(() -> figures(report).equals(expected));
		} catch (AssertionError timedOut) {
			assertEquals(expected, figures(report));
		}
	}

	/** Opens the report from the home tile and waits until the three pages show the day's figures. */
	private static BusinessDailyActivity open(MainActivity main) throws Exception {
		BusinessDailyActivity report = Robolectric.buildActivity(BusinessDailyActivity.class,
				tap(main, R.id.main_body_row33_ll)).setup().get();
		((ViewPager) report.findViewById(R.id.id_business_daily_viewpager)).setCurrentItem(2);
		await(() -> !("|" + figures(report)).contains("||") && report.findViewById(R.id.id_business_daily_next).isEnabled());
		return report;
	}

	@Test
	public void businessDailyCountsTheDaysWaybillsAndMoney() throws Exception {
		MainActivity main = loginAs("gz01", "123456");
		String[] before = figures(open(main)).split("\\|");
		// the settlement balance (what 广州分部 owes the terminals) and the cash balance as they will be after today's
		// waybill from task order TO1003 (260 to collect on arrival) and money booked in and out
		String balance = new BigDecimal(before[12]).subtract(new BigDecimal(260)).toPlainString();
		String cash = new BigDecimal(before[15]).add(new BigDecimal(220)).toPlainString();
		new TaskOrderModel(main).orderFinsh("1001", "TO1003", "张三", "WB50001", "");
		await(() -> server.store.waybill("WB50001") != null);
		server.store.ledger("1001", "WB50001", "运费", "260");
		server.store.ledger("1001", "WB50001", "中转费", "-40");

		// each page's reply for a day is in before the next day is asked for, so that no late reply overwrites it
		BusinessDailyActivity report = open(main);
		String today = "1|0.8|1.5|20|260|0|0|260|0|0|260|-260|" + balance + "|260|40|" + cash + "|0|";
		assertFigures(today, report);
		report.findViewById(R.id.id_business_daily_next).performClick();
		String next = "0|0|0|0|0|0|0|0|0|0|0|0|" + balance + "|0|0|" + cash + "|0|";
		assertFigures(next, report);
		report.findViewById(R.id.id_business_daily_last).performClick();
		assertFigures(today, report);

		// the next day's replies come after a second report screen has built its pages: each stays on the screen
		// that asked; the day after that has no rows
		String tomorrow = LocalDate.now().plusDays(1).toString(), empty = LocalDate.now().plusDays(2).toString();
		StubServer.Handler answer = server.handler("manageReport/getManageReport");
		CountDownLatch built = new CountDownLatch(1);
		server.route("manageReport/getManageReport", p -> {
			if (p.get("SearcDate").equals(tomorrow)) {
				built.await(10, TimeUnit.SECONDS);
			}
			return p.get("SearcDate").equals(empty) ? StubServer.ok(new JSONArray()) : answer.handle(p);
		});
		report.findViewById(R.id.id_business_daily_next).performClick();
		BusinessDailyActivity second = Robolectric.buildActivity(BusinessDailyActivity.class,
				tap(main, R.id.main_body_row33_ll)).setup().get();
		((ViewPager) second.findViewById(R.id.id_business_daily_viewpager)).setCurrentItem(2);
		built.countDown();
		assertFigures(next, report);
		assertFigures(today, second);
		second.findViewById(R.id.id_business_daily_next).performClick();
		assertFigures(next, second);
		second.findViewById(R.id.id_business_daily_next).performClick();
		await(() -> layouts(second).equals("none none none "));
		second.findViewById(R.id.id_business_daily_last).performClick();
		await(() -> layouts(second).equals("layout layout layout "));
		assertFigures(next, second);
	}

	@Test
	public void tabsWithoutColoursSetShowTheirTexts() {
		Context app = RuntimeEnvironment.getApplication();
		MyPageIndicator tabs = new MyPageIndicator(app, Robolectric.buildAttributeSet().build()) {
			{
				addView(new TextView(app));
				addView(new TextView(app));
				onFinishInflate();
			}
		};
		for (int i = 0; i < 2; i++) {
			assertEquals(255, Color.alpha(((TextView) tabs.getChildAt(i)).getCurrentTextColor()));
		}
		// made in code, without attributes or tabs, it still measures and draws
		MyPageIndicator bare = new MyPageIndicator(app);
		bare.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		bare.draw(new Canvas(Bitmap.createBitmap(480, bare.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
	}
}
