/*
 * Drives the goods arrival check screens against the stub server and compares what the lists show
 * with the store's waybills. openArriving logs in, opens the screen, sets check and waits for two
 * handovers. detail opens one handover and keeps the intent it started, so checkIn can pass that
 * detail's result back to check as the app would receive it. openArriving must therefore run
 * before tab, detail or checkIn, and detail before checkIn. Each test ends by reading waybill
 * status and department, trace remarks or the sorted order of rows.
 */
package cn.mirero.checkgoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.mirero.goods_associate.ListScreenTest;
import cn.mirero.terminal.FeedbackExceptionActivity;

import com.android.yizitont.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class CheckGoodsTest extends ListScreenTest {

	/**
	 * Set by openArriving; tab, detail and checkIn all read it, so none of them can run before it.
	 */
	private CheckGoodsActivity check;
	/**
	 * The intent of the most recently started detail screen, kept so checkIn can hand the detail's
	 * result back under the same request.
	 */
	private Intent detailIntent;

	/** Logs in as 赵六 (武汉分部), opens 货物点到 and waits for the two handovers on their way from 广州分部. */
	private ListView openArriving() throws Exception {
		check = open(CheckGoodsActivity.class, tap(loginAs("wh02", "123456"), R.id.main_body_row13_ll));
		ListView arriving = tab(0);
		// The lists fill from an asynchronous reply, so the test waits for both handovers rather
		// than asserting straight after opening.
		await(() -> shows(arriving, "JJ20261211001") && shows(arriving, "JJ20261211002"));
		return arriving;
	}

	/** Taps the tab (0 待点到, 1 已点到) and returns the list it shows. */
	private ListView tab(int index) {
		((ViewGroup) check.findViewById(R.id.task_order_headtab)).getChildAt(index).performClick();
		// Runs the work the click posted, so the tab switch has happened before the shown child is
		// looked up.
		ShadowLooper.idleMainLooper();
		ViewGroup tabs = (ViewGroup) check.findViewById(R.id.task_order_fl);
		// The container holds one child per tab, and the shown tab is the child that is VISIBLE;
		// the list inside it is returned.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (tabs.getChildAt(i).getVisibility() == View.VISIBLE) {
				return (ListView) tabs.getChildAt(i).findViewById(R.id.listview);
			}
		}
		throw new AssertionError("no tab shown");
	}

	/** Opens the handover from the arriving list and waits for its waybill. */
	private CheckGoodsAssociateDetailAcitivity detail(ListView arriving, String handover, String waybill) throws Exception {
		tapRow(arriving, handover, R.id.wait_to_check_item);
		// getNextStartedActivity takes the intent the row tap fired, so it is read straight after
		// tapRow, before anything else starts an activity.
		detailIntent = shadowOf(check).getNextStartedActivity();
		CheckGoodsAssociateDetailAcitivity detail = open(CheckGoodsAssociateDetailAcitivity.class, detailIntent);
		// Matching the number followed by a space keeps it from also matching a longer number that
		// starts with the same digits.
		await(() -> shows(listOf(detail), waybill + " "));
		return detail;
	}

	private static ListView listOf(CheckGoodsAssociateDetailAcitivity detail) {
		return (ListView) detail.findViewById(R.id.listview);
	}

	/** Taps 审核入发货位 or 审核入到货位 and hands the result back to the arriving list. */
	private void checkIn(CheckGoodsAssociateDetailAcitivity detail, int button) throws Exception {
		detail.findViewById(button).performClick();
		// Waiting until the detail finishes before reading the toast and its result ensures both
		// are already set.
		await(detail::isFinishing);
		assertEquals("点到成功", ShadowToast.getTextOfLatestToast());
		// Robolectric does not carry results between activities on its own, so the detail's result
		// code and intent are delivered to check here, letting the arriving list react as in the
		// app.
		shadowOf(check).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
	}

	/** The value after the label in each row of the list, top to bottom. */
	private static String column(ListView list, String label) {
		StringBuilder values = new StringBuilder();
		for (String row : rows(list)) {
			// The label is a regex prefix, so the value is the first run of non-space characters
			// after it, with any spaces skipped; for example a row holding 运单号：WB10002 gives
			// WB10002, and a row without the label adds nothing.
			Matcher value = Pattern.compile(label + "\\s*(\\S+)").matcher(row);
			values.append(value.find() ? value.group(1) + " " : "");
		}
		return values.toString().trim();
	}

	private String waybill(String id) throws Exception {
		JSONObject w = server.store.waybill(id);
		// Gives status@department, e.g. TERMINAL_PENDING@1002, so one assert covers both fields.
		return w.getString("status") + "@" + w.getString("currentDeptid");
	}

	@Test
	public void checkInPlacesTheWaybillsAsTheKindSays() throws Exception {
		ListView arriving = openArriving();
		CheckGoodsAssociateDetailAcitivity detail = detail(arriving, "JJ20261211001", "WB90001");
		assertTrue(shows(listOf(detail), "状态：在途"));
		// The first handover goes in through check_to_arrive_stock and the second through
		// check_to_send_stock; the asserts below expect TERMINAL_PENDING and IN_STOCK, both at
		// department 1002.
		checkIn(detail, R.id.check_to_arrive_stock);
		await(() -> !shows(arriving, "JJ20261211001"));
		checkIn(detail(arriving, "JJ20261211002", "WB90002"), R.id.check_to_send_stock);
		await(() -> !shows(arriving, "JJ20261211002"));

		assertEquals("TERMINAL_PENDING@1002", waybill("WB90001"));
		assertEquals("IN_STOCK@1002", waybill("WB90002"));
		// Only the newest trace is read, which belongs to the last check-in, WB90002 into the send
		// stock.
		assertTrue(server.store.traces.get(server.store.traces.size() - 1).TRACEremark.contains("武汉分部已点到入发货位"));
		// the checked tab lists both by departure, with who checked them
		ListView checked = tab(1);
		await(() -> shows(checked, "JJ20261211001") && shows(checked, "JJ20261211002"));
		String rows = rows(checked).toString();
		// The whole row text is the assert message, so a failure shows the list; JJ20261211002
		// must come before JJ20261211001.
		assertTrue(rows, rows.indexOf("JJ20261211002") < rows.indexOf("JJ20261211001") && row(checked, "JJ20261211001").contains("点到人：赵六"));
	}

	@Test
	public void undoneCheckIsWaitingAgain() throws Exception {
		ListView arriving = openArriving();
		checkIn(detail(arriving, "JJ20261211001", "WB90001"), R.id.check_to_send_stock);
		ListView checked = tab(1);
		await(() -> shows(checked, "JJ20261211001"));
		// The row's cancel button undoes the check; the waybill is then expected back at
		// ON_HANDOVER under department 1001.
		tapRow(checked, "JJ20261211001", R.id.cancel_check);
		await(() -> !shows(checked, "JJ20261211001"));
		assertEquals("取消点到成功", ShadowToast.getTextOfLatestToast());
		assertEquals("ON_HANDOVER@1001", waybill("WB90001"));
		pull(checked);
		// The refresh indicator must come on at once after the pull and go off again once the
		// reload is done.
		assertTrue(refreshing(checked));
		await(() -> !refreshing(checked));

		ListView waiting = tab(0);
		pull(waiting);
		await(() -> shows(waiting, "JJ20261211001"));
		// Once the waiting list shows the handover again, its refresh indicator must be off.
		assertFalse(refreshing(waiting));
	}

	@Test
	public void detailHeadersSortTheWaybills() throws Exception {
		// in the server's order: 12 pieces to 武汉, 9 to 深圳, 4 to 武汉
		server.store.handovers.get(0).put("waybillids", new JSONArray("[\"WB10002\", \"WB10003\", \"WB90001\"]"));
		CheckGoodsAssociateDetailAcitivity detail = detail(openArriving(), "JJ20261211001", "WB90001");
		detail.findViewById(R.id.count_sort_layout).performClick();
		// Stored order is WB10002 with 12 pieces, WB10003 with 9 and WB90001 with 4, so the first
		// tap orders from most pieces to fewest and the second tap reverses it to 4, 9, 12.
		assertEquals("WB10002 WB10003 WB90001", column(listOf(detail), "运单号："));
		detail.findViewById(R.id.count_sort_layout).performClick();
		assertEquals("WB90001 WB10003 WB10002", column(listOf(detail), "运单号："));
		detail.findViewById(R.id.destination_sort_layout).performClick();
		// Sorting by destination puts the two 武汉 waybills before 深圳.
		assertEquals("武汉 武汉 深圳", column(listOf(detail), "目的站："));
		detail.findViewById(R.id.order_no_sort_layout).performClick();
		// The order-number header lists the numbers from highest to lowest: WB90001, WB10003,
		// WB10002.
		assertEquals("WB90001 WB10003 WB10002", column(listOf(detail), "运单号："));
	}

	@Test
	public void exceptionFormOpensWithTheWaybill() throws Exception {
		CheckGoodsAssociateDetailAcitivity detail = detail(openArriving(), "JJ20261211001", "WB90001");
		// The row's feedback button starts the exception form; the test opens it from that intent
		// to read the number filled in.
		tapRow(listOf(detail), "WB90001", R.id.feedback_ques);
		Intent form = shadowOf(detail).getNextStartedActivity();
		FeedbackExceptionActivity feedback = open(FeedbackExceptionActivity.class, form);
		assertEquals("WB90001", ((EditText) feedback.findViewById(R.id.exception_yid_et)).getText().toString());
	}
}
