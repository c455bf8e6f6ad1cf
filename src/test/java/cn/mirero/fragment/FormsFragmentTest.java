/*
 * Tests the forms tab of the home screen against the stub server: the staff ledger paged thirty
 * rows at a time, a ledger line with a null time, and an installer's monthly settlements with
 * their count and total. openForms switches to tab 2 and idles the main looper so the fragment's
 * views exist. tapAndWait clicks a month button and waits for the loading dialog to close. cell
 * reads a column from the row map the adapter holds.
 */
package cn.mirero.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.mirero.StubServerTest;
import cn.mirero.activity.MainActivity;
import cn.mirero.model.FormsModel;

import com.android.yizitont.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

public class FormsFragmentTest extends StubServerTest {

	private static ListView openForms(MainActivity main) {
		((ViewGroup) main.findViewById(R.id.main_tab)).getChildAt(2).performClick();
		// Runs the posted fragment transaction so that R.id.listview can be found.
		ShadowLooper.idleMainLooper();
		return (ListView) main.findViewById(R.id.listview);
	}

	private static void tapAndWait(MainActivity main, int button) throws Exception {
		main.findViewById(button).performClick();
		// Month changes show a loading dialog; its closing marks the reply as handled.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static Object cell(ListAdapter rows, int position, String key) {
		return ((Map<?, ?>) rows.getItem(position)).get(key);
	}

	@Test
	public void staffLedgerComesInPagesOfThirtyNewestFirst() throws Exception {
		// Thirty new lines are enough to fill the first page.
		for (int i = 1; i <= 30; i++) {
			server.store.ledger("1001", "WB5" + i, "运费", "10");
		}
		final ListView list = openForms(loginAs("gz01", "123456"));
		// rows come between the pull header and the 查看更多 footer
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 32);
		// a drag on the list while its refresh is out finds the list told of the rows it cleared
		pull(list);
		long t = SystemClock.uptimeMillis();
		// A touch going down at y 300 and moving to y 100 is an upward drag made while the pull
		// refresh is running.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 100, 0));
		// 32 is the header, 30 rows and the footer.
		await(() -> list.getAdapter().getCount() == 32);
		// Newest first: WB530, the last line added, is the top row.
		assertEquals("WB530", cell(list.getAdapter(), 1, "BillNum"));
		assertEquals("1480", cell(list.getAdapter(), 1, "Balance"));
		// The footer at position 31 loads the next page.
		list.getAdapter().getView(31, null, list).performClick();
		// 36 is the header, 34 rows and the footer, so the second page brought 4 rows.
		await(() -> list.getAdapter().getCount() == 36);
		assertEquals("WB10001", cell(list.getAdapter(), 34, "BillNum"));
		assertEquals("120", cell(list.getAdapter(), 34, "Balance"));
		// that page was short, so it was the last
		list.getAdapter().getView(35, null, list).performClick();
		assertEquals("加载完成", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLedgerLineWithoutItsTimeStillShows() throws Exception {
		// Overrides the ledger route with one line whose OccurTime is JSON null.
		server.route("task/financialRunSearch", p -> StubServer.ok(new JSONArray().put(new JSONObject().put("BillNum", "WB10001")
				.put("ProjectName", "运费").put("OccurTime", JSONObject.NULL).put("Money", "10").put("Balance", "10"))));
		final ListView list = openForms(loginAs("gz01", "123456"));
		// 3 is the header, the single line and the footer.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// the row draws, its time left empty
		list.getAdapter().getView(1, null, list);
		// The null time becomes an empty string in the row's map.
		assertEquals("", cell(list.getAdapter(), 1, "OccurTime"));
	}

	@Test
	public void installerSeesTheMonthsSettlementsWithCountAndTotal() throws Exception {
		server.store.settle("王师傅", "WB20001", "安装费", "吴先生", "150");
		server.store.settle("王师傅", "WB20002", "上门费", "郑女士", "30.5");
		// Expected figures come from every settlement in the store dated this month, seeded ones
		// included, not only the two added here.
		String month = new SimpleDateFormat("yyyy-MM").format(new Date());
		int count = 0;
		double total = 0;
		for (Store.Settlement s : server.store.settlements) {
			if (s.fixtime.startsWith(month)) {
				count++;
				total += Double.parseDouble(s.jsmoney);
			}
		}
		MainActivity main = loginAs("wh01", "888888");
		final ListView list = openForms(main);
		final TextView countTv = (TextView) main.findViewById(R.id.forms_all_account_tv);
		TextView totalTv = (TextView) main.findViewById(R.id.forms_all_money_tv);
		await(() -> countTv.getText().length() > 0);
		assertEquals("总计：" + count, countTv.getText().toString());
		// The total is a double in the text, e.g. 150 + 30.5 gives 180.5元, and an empty month
		// shows 0.0元.
		assertEquals("总结算金额：" + total + "元", totalTv.getText().toString());
		// The settlement added last is the list's last row.
		assertEquals("WB20002", cell(list.getAdapter(), list.getAdapter().getCount() - 1, "waybillid"));

		// the month before has none of them; the month after has nothing yet
		tapAndWait(main, R.id.forms_left_btn);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			assertNotEquals("WB20002", cell(list.getAdapter(), i, "waybillid"));
		}
		// a late reply to the request of an earlier tap (here one with this month's rows) does not take the place of
		// the month shown
		Field model = FormsFragment1.class.getDeclaredField("dataModel");
		model.setAccessible(true);
		FormsModel asked = (FormsModel) model.get(main.getSupportFragmentManager().findFragmentById(R.id.main_fl));
		// Two taps move from the previous month past this one to the next month, which has no
		// settlements yet.
		tapAndWait(main, R.id.forms_right_btn);
		tapAndWait(main, R.id.forms_right_btn);
		// Asks for this month while the next month is on screen; the zeros asserted after it show
		// the late reply was not shown.
		asked.getAmountReport("1002", "王师傅", month);
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("总计：0", countTv.getText().toString());
		assertEquals("总结算金额：0.0元", totalTv.getText().toString());
	}
}
