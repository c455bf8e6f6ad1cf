/*
 * Follows the wh01 installer through the messages tab: the first fetch, a fetch that fails and
 * keeps its start time, later pulls, and taps on message rows that open the forms report or the
 * data screen. On the opened report screen it also checks that a reply for this month, arriving
 * once the month before is shown, changes neither the count nor the rows. The test paces itself by
 * the loading dialog closing, toasts, and adapter counts.
 */
package cn.mirero.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.mirero.StubServerTest;
import cn.mirero.activity.MainActivity;
import cn.mirero.model.FormsModel;
import cn.mirero.third.ThirdMessage2DataActivity;
import cn.mirero.third.ThirdMessage2FormsActivity;

import com.android.yizitont.R;
import com.external.maxwin.view.XListView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class MessagesFragmentTest extends StubServerTest {

	@Test
	public void installerPullsNewMessagesAndTapsOpenTheirScreens() throws Exception {
		MainActivity main = loginAs("wh01", "888888");
		((ViewGroup) main.findViewById(R.id.main_tab)).getChildAt(1).performClick();
		ShadowLooper.idleMainLooper();
		final XListView list = (XListView) main.findViewById(R.id.listview);
		// the first fetch asks for the messages since now: the seeded ones are older
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Only the pull header is in the adapter.
		assertEquals(1, list.getAdapter().getCount());

		// a fetch that fails keeps the time it asked from, so the next one brings what was left in between
		StubServer.Handler answer = server.handler("push/getPushMessage");
		server.route("push/getPushMessage", p -> StubServer.fail("服务器忙"));
		server.store.message("1002", "", "提货", "运单WB20009请到武汉分部提货");
		// Sleeps up to the next whole second before pulling, e.g. 700 ms when the clock stands at
		// 12.300 s.
		Thread.sleep(1000 - new Date().getTime() % 1000);
		pull(list);
		await(() -> "服务器忙".equals(ShadowToast.getTextOfLatestToast()));
		server.route("push/getPushMessage", answer);
		pull(list);
		// 2 is the header plus the message missed by the failed fetch.
		await(() -> list.getAdapter().getCount() == 2);

		server.store.settle("王师傅", "WB20001", "安装费", "吴先生", "150");
		server.store.message("1002", "", "安装", "运单WB20001请于明日上门安装");
		server.store.message("1002", "赵六", "提货", "运单WB20002请到武汉分部提货");
		server.store.message("1001", "", "下发分配", "运单WB10001的任务已下发");
		pull(list);
		// The header plus two message rows.
		await(() -> list.getAdapter().getCount() == 3);

		ListAdapter rows = list.getAdapter();
		assertEquals("运单WB20001请于明日上门安装",
				((TextView) rows.getView(2, null, list).findViewById(R.id.message_content_tv)).getText().toString());
		// Row 1 opens ThirdMessage2FormsActivity with the settlement report.
		rows.getView(1, null, list).findViewById(R.id.id_message).performClick();
		Intent forms = shadowOf(main).getNextStartedActivity();
		ThirdMessage2FormsActivity report = Robolectric.buildActivity(ThirdMessage2FormsActivity.class, forms).setup().get();
		// the month's settlements, the one just made last
		final ListAdapter settled = ((ListView) report.findViewById(R.id.listview)).getAdapter();
		await(() -> settled.getCount() > 0);
		assertEquals("WB20001", ((Map<?, ?>) settled.getItem(settled.getCount() - 1)).get("waybillid"));
		// a reply for this month that comes in after the month before is shown does not take its place
		Field model = ThirdMessage2FormsActivity.class.getDeclaredField("dataModel");
		model.setAccessible(true);
		FormsModel asked = (FormsModel) model.get(report);
		report.findViewById(R.id.forms_left_btn).performClick();
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		String before = ((TextView) report.findViewById(R.id.forms_all_account_tv)).getText().toString();
		asked.getAmountReport("1002", "王师傅", new SimpleDateFormat("yyyy-MM").format(new Date()));
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The count and rows stay those of the month before, and WB20001 from this month is
		// absent.
		assertEquals(before, ((TextView) report.findViewById(R.id.forms_all_account_tv)).getText().toString());
		for (int i = 0; i < settled.getCount(); i++) {
			assertNotEquals("WB20001", ((Map<?, ?>) settled.getItem(i)).get("waybillid"));
		}
		rows.getView(2, null, list).findViewById(R.id.id_message).performClick();
		Intent data = shadowOf(main).getNextStartedActivity();
		assertEquals(ThirdMessage2DataActivity.class.getName(), data.getComponent().getClassName());
		// Row 2, the install message, opens the data screen with its type passed as an extra.
		assertEquals("安装", data.getStringExtra("type"));
	}
}
