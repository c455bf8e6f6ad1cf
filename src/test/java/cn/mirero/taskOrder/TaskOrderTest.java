/*
 * Exercises the task-order screens for a branch user against the stub server. openOrders opens the
 * list. detail taps an order's row and builds the detail screen from the intent it started,
 * storing that intent in detailIntent. closed waits for the detail to finish and passes its result
 * code back to the list through that intent, so each detail call must be followed by closed before
 * the next one. The tests cover accepting, reporting and confirming, cancelling, making a waybill,
 * calling and navigating, with results checked in the rows and in the server's store.
 */
package cn.mirero.taskOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.mirero.StubServerTest;
import cn.mirero.activity.LocationNavigationActivity;
import cn.mirero.activity.MipcaActivityCapture;
import cn.mirero.views.MyCameraView;

import com.android.yizitont.R;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class TaskOrderTest extends StubServerTest {

	/**
	 * Set by openOrders and used by detail and closed, so openOrders has to run first in every
	 * test.
	 */
	private TaskOrderActivity orders;
	/**
	 * Overwritten by each detail call, so closed hands back the result for the most recently
	 * opened detail only.
	 */
	private Intent detailIntent;

	/** Logs in as 张三 (广州分部) and opens 任务清单 from the home tile; returns the active list. */
	private ListView openOrders() throws Exception {
		orders = Robolectric.buildActivity(TaskOrderActivity.class,
				tap(loginAs("gz01", "123456"), R.id.main_body_row11_ll)).setup().get();
		ListView list = (ListView) orders.findViewById(R.id.listview);
		// The wait ends once TO1001 shows as 未受理, meaning the first reply has reached the list.
		awaitRow(list, "TO1001", "未受理");
		// the pull header is no row: a tap on it opens nothing
		shadowOf(list).performItemClick(0);
		assertNull(shadowOf(orders).getNextStartedActivity());
		return list;
	}

	/** The rows the list draws, one "订单号：… 订单状态：…" line each. */
	private static String rows(ListView list) {
		StringBuilder s = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Null items are skipped, so position 0 adds no line. A drawn row gives a line such as
			// "订单号：TO1001 订单状态：未受理\n", whose labels are the ones awaitRow builds into its search
			// text.
			if (adapter.getItem(i) != null) {
				View row = adapter.getView(i, null, list);
				s.append(((TextView) row.findViewById(R.id.task_order_list1_yid_tv)).getText()).append(' ')
						.append(((TextView) row.findViewById(R.id.task_order_list1_state_tv)).getText()).append('\n');
			}
		}
		return s.toString();
	}

	private static void awaitRow(ListView list, String orderNo, String state) throws Exception {
		// The space after the order number stops a prefix match: "TO1001" does not match a row for
		// "TO10010".
		await(() -> rows(list).contains("订单号：" + orderNo + " 订单状态：" + state));
	}

	/** Taps the order's row and opens the detail screen it starts. */
	private TaskOrderDetailActivity detail(ListView list, String orderNo) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Rows are matched on the item map's "OrderNo", and null items are skipped before the
			// cast.
			if (item != null && ((Map<?, ?>) item).get("OrderNo").equals(orderNo)) {
				shadowOf(list).performItemClick(i);
			}
		}
		detailIntent = shadowOf(orders).getNextStartedActivity();
		return Robolectric.buildActivity(TaskOrderDetailActivity.class, detailIntent).setup().get();
	}

	/** Waits for the detail screen to close and hands its result to the list. */
	private void closed(TaskOrderDetailActivity detail) throws Exception {
		await(detail::isFinishing);
		// Only the result code is passed back; the data intent is null.
		shadowOf(orders).receiveResult(detailIntent, shadowOf(detail).getResultCode(), null);
	}

	private static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void acceptThenReportOrConfirm() throws Exception {
		ListView list = openOrders();
		// The rows text is also the failure message, so a failing run shows the whole list.
		assertFalse(rows(list), rows(list).contains("TO1005") || rows(list).contains("TO2001"));
		TaskOrderDetailActivity detail = detail(list, "TO1001");
		// Before accepting, the second button group is hidden; once accepted, the checks below
		// expect the accept button hidden and that group shown.
		assertEquals(View.GONE, visibility(detail, R.id.task_order_detail_btn_ll1));
		detail.findViewById(R.id.task_order_detail_accept_btn).performClick();
		closed(detail);
		// The toast is read only after closed has handed the result to the list.
		assertEquals("接单成功", ShadowToast.getTextOfLatestToast());
		awaitRow(list, "TO1001", "已受理");

		detail = detail(list, "TO1001");
		assertEquals(View.GONE, visibility(detail, R.id.task_order_detail_accept_btn));
		assertEquals(View.VISIBLE, visibility(detail, R.id.task_order_detail_btn_ll2));
		detail.findViewById(R.id.task_order_detail_error_btn).performClick();
		closed(detail);
		awaitRow(list, "TO1001", "订单异常");

		// TO1002 is confirmed from its own detail screen without an accept step in this test.
		detail = detail(list, "TO1002");
		detail.findViewById(R.id.task_order_detail_verify_btn).performClick();
		closed(detail);
		awaitRow(list, "TO1002", "已确认");
	}

	/** Cancels the order with the reason at the given place of the server's list (and the typed text, if any). */
	private void cancel(ListView list, String orderNo, int reason, String typed) throws Exception {
		TaskOrderDetailActivity detail = detail(list, orderNo);
		Intent intent = tap(detail, R.id.task_order_detail_cancel_btn);
		CancelOrderConfirmationActivity cancel = Robolectric.buildActivity(CancelOrderConfirmationActivity.class, intent)
				.setup().get();
		cancel.findViewById(R.id.cancel_order_reason_tv).performClick();
		ListView reasons = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The reason popup fills only after a server reply, so its adapter is waited for before
		// tapping.
		await(() -> reasons.getAdapter() != null);
		shadowOf(reasons).performItemClick(reason);
		// A typed reason needs a listed reason that shows the text field. The first OK tap is made
		// with that field empty and must be refused with a toast before the text is typed.
		if (typed != null) {
			assertEquals(View.VISIBLE, visibility(cancel, R.id.cancel_order_reason_et));
			cancel.findViewById(R.id.cancel_order_ok_btn).performClick();
			assertEquals("请输入取消原因", ShadowToast.getTextOfLatestToast());
			((EditText) cancel.findViewById(R.id.cancel_order_reason_et)).setText(typed);
		}
		cancel.findViewById(R.id.cancel_order_ok_btn).performClick();
		await(cancel::isFinishing);
		// Results pass back in a chain, from the cancel screen to the detail and from the detail
		// to the list in closed.
		shadowOf(detail).receiveResult(intent, shadowOf(cancel).getResultCode(), null);
		closed(detail);
	}

	private JSONObject order(String orderNo) throws Exception {
		// Reads the stub server's store directly rather than the app. It returns null when no
		// order has the number, and the getString calls on that result would then throw.
		for (JSONObject o : server.store.taskOrders) {
			if (o.getString("OrderNo").equals(orderNo)) {
				return o;
			}
		}
		return null;
	}

	@Test
	public void cancelWithAListedOrATypedReason() throws Exception {
		ListView list = openOrders();
		cancel(list, "TO1002", 0, null);
		cancel(list, "TO1003", 2, "地址错误");
		// By the time TO1003's row is gone the list has reloaded, so TO1002 is checked once
		// without waiting.
		await(() -> !rows(list).contains("TO1003"));
		assertFalse(rows(list).contains("TO1002"));
		assertEquals("客户取消", order("TO1002").getString("cancelReason"));
		assertEquals("地址错误", order("TO1003").getString("cancelReason"));

		((ViewGroup) orders.findViewById(R.id.task_order_headtab)).getChildAt(1).performClick();
		// The second tab's fragment shows only after the main looper runs. Its list is then found
		// inside the second child of the frame layout.
		ShadowLooper.idleMainLooper();
		ListView history = (ListView) ((ViewGroup) orders.findViewById(R.id.task_order_fl)).getChildAt(1)
				.findViewById(R.id.listview);
		awaitRow(history, "TO1003", "已取消");
		awaitRow(history, "TO1002", "已取消");
		// In the history list, too, a tap on position 0 starts no activity.
		shadowOf(history).performItemClick(0);
		assertNull(shadowOf(orders).getNextStartedActivity());
	}

	@Test
	public void makeTheWaybillWithAScannedNumberAndAPhoto() throws Exception {
		ListView list = openOrders();
		TaskOrderDetailActivity detail = detail(list, "TO1003");
		Intent intent = tap(detail, R.id.task_order_detail_neworder_btn);
		GenerateOrderActivity generate = Robolectric.buildActivity(GenerateOrderActivity.class, intent).setup().get();

		// the order waits for its photos to be uploaded
		MyCameraView photos = (MyCameraView) generate.findViewById(R.id.generate_order_carema_ll);
		// The over button is tapped before the upload can finish, which gives the toast below. The
		// test then waits for the photo view to report the upload finished before going on.
		File picture = snap(generate, photos);
		generate.findViewById(R.id.generate_order_over_btn).performClick();
		assertEquals("图片还没有上传完成", ShadowToast.getTextOfLatestToast());
		await(photos::isFinishUpload);

		// a number already in use is refused and the screen stays
		((EditText) generate.findViewById(R.id.generate_order_yid_tv)).setText("WB10001");
		// WB10001 is a number the server already holds.
		generate.findViewById(R.id.generate_order_over_btn).performClick();
		// The refusal comes with the server's reply, so the toast is waited for rather than read
		// at once.
		await(() -> "运单号已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(generate.isFinishing());

		Intent scan = tap(generate, R.id.generate_order_scanner_btn);
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		// The scanner's reply carries the number in the "result" extra. The next over tap then
		// goes through with WB60001.
		shadowOf(generate).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "WB60001"));
		generate.findViewById(R.id.generate_order_over_btn).performClick();
		await(generate::isFinishing);
		assertEquals("制单成功", ShadowToast.getTextOfLatestToast());
		// The detail shows 已完成 as soon as it receives the generate screen's result, before any
		// list reload.
		shadowOf(detail).receiveResult(intent, shadowOf(generate).getResultCode(), null);
		assertEquals("已完成", ((TextView) detail.findViewById(R.id.task_order_detail_state_tv)).getText().toString());
		detail.onBackPressed();
		closed(detail);
		await(() -> !rows(list).contains("TO1003"));

		// The order stores the photo path with backslashes, such as "android\image\<name>". The
		// file itself lies under the FTP root at the forward-slash path, and both are checked.
		assertEquals("android\\image\\" + picture.getName(), order("TO1003").getString("imageAddrs"));
		assertTrue(new File(server.ftpRoot(), "android/image/" + picture.getName()).isFile());
		JSONObject waybill = server.store.waybill("WB60001");
		// Four waybill fields are joined with spaces so a single assert compares them all.
		assertEquals("IN_STOCK 1001 灯具 20", waybill.getString("status") + " " + waybill.getString("currentDeptid") + " "
				+ waybill.getString("GoodsName") + " " + waybill.getString("Number"));
		// The newest trace, the last in the store's list, must be for the new waybill.
		assertEquals("WB60001", server.store.traces.get(server.store.traces.size() - 1).waybillid);
	}

	@Test
	public void detailCallsTheContactAndNavigatesToTheAddress() throws Exception {
		TaskOrderDetailActivity detail = detail(openOrders(), "TO1001");
		Intent call = tap(detail, R.id.task_order_detail_call_ib);
		// Action and data are joined so a single assert shows both.
		assertEquals(Intent.ACTION_CALL + " tel:13800000011", call.getAction() + " " + call.getDataString());
		LocationNavigationActivity navigation = Robolectric.buildActivity(LocationNavigationActivity.class,
				tap(detail, R.id.task_order_detail_navigation_ib)).setup().get();
		String address = "广州市天河区天河路385号";
		assertEquals(address, ((TextView) navigation.findViewById(R.id.location_navigation_address_tv)).getText().toString());
		// The address is put into the geo query through Uri.encode, so the expected string encodes
		// the same way.
		assertEquals("geo:0,0?q=" + Uri.encode(address), shadowOf(navigation).getNextStartedActivity().getDataString());
	}
}
