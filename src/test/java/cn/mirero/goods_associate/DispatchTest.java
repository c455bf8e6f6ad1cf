/*
 * Walks the dispatch flow with the ListScreenTest helpers: ticking stock into a basket, confirming
 * destination, plate and doors, sending, and seeing the handover arrive at the other department.
 * Further tests cover the dispatched list with cancel, lists that come back without entries, the
 * older confirm screen, and the end of a pull on a handover detail. Screens are opened from
 * intents that earlier screens started, and results are handed back with receiveResult. The last
 * basket test reads the basket from BeeFrameworkApp's shared selected-info object.
 */
package cn.mirero.goods_associate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.mirero.activity.MainActivity;
import cn.mirero.checkgoods.CheckGoodsActivity;
import cn.mirero.views.MySearchView;

import com.BeeFramework.BeeFrameworkApp;
import com.android.yizitont.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class DispatchTest extends ListScreenTest {

	/** Opens 挑选库存 from the home tile and waits for the department's stock. */
	private static PickStockActivity openStock(MainActivity main) throws Exception {
		// The home tile row23 opens 挑选库存.
		PickStockActivity pick = open(PickStockActivity.class, tap(main, R.id.main_body_row23_ll));
		ListView stock = stock(pick);
		// A row showing 运单号： means the department's stock has arrived.
		await(() -> shows(stock, "运单号："));
		return pick;
	}

	private static ListView stock(Activity screen) {
		return (ListView) screen.findViewById(R.id.listview);
	}

	private static String field(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Picks the entry from the list dialog the screen has just asked for. */
	private static void pickInDialog(String entry) throws Exception {
		// The list dialog appears only after its entries are fetched, so this waits for a showing
		// dialog.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		tapRow((ListView) dialog.findViewById(R.id.id_point_dialog_listview), entry, R.id.id_point_list_item);
		// A tap on an entry closes the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void pickConfirmAndDispatchAVehicle() throws Exception {
		PickStockActivity pick = openStock(loginAs("gz01", "123456"));
		tapRow(stock(pick), "WB10001", R.id.choice_area);
		tapRow(stock(pick), "WB10002", R.id.choice_area);
		// The basket holds WB10001 and WB10002 when the confirm screen opens.
		SendingInfoConfirmActivity2 confirm = open(SendingInfoConfirmActivity2.class, tap(pick, R.id.ready_to_send));
		confirm.findViewById(R.id.dest_point_field).performClick();
		pickInDialog("武汉分部");
		confirm.findViewById(R.id.choice_car_no_icon).performClick();
		pickInDialog("粤A12345");
		// Picking a plate fills in the driver from the server, so the mobile field is waited for
		// before the name is read.
		await(() -> field(confirm, R.id.driver_mobile_field).equals("13700000001"));
		assertEquals("王强", field(confirm, R.id.driver_name_field));
		((EditText) confirm.findViewById(R.id.tail_door_no_field)).setText("W09");
		((EditText) confirm.findViewById(R.id.other_side_door_no_field)).setText("D09");
		// A tap on a ticked row on the confirm screen drops it, leaving only WB10001 to be sent.
		tapRow(stock(confirm), "WB10002", R.id.choice_area);
		assertFalse(shows(stock(confirm), "WB10002"));

		confirm.findViewById(R.id.sending_confirm).performClick();
		// Sending ends by starting the OK screen; peek leaves the intent for
		// getNextStartedActivity below.
		await(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		Intent sent = shadowOf(confirm).getNextStartedActivity();
		// the confirm screen left behind in the back stack draws no dispatched row
		ShadowLooper.idleMainLooper();
		assertFalse(text(stock(confirm)).contains("WB10001"));
		// The handover number is read from the intent, then checked on the OK screen and in the
		// arriving list.
		String number = sent.getStringExtra("HandoverNumber");
		SendingOKActivity ok = open(SendingOKActivity.class, sent);
		assertEquals("交接单号：" + number, field(ok, R.id.id_sending_ok_handover_number));
		ok.onBackPressed();
		// back on the staff home: WB10001 has left the stock, WB10002 is still there
		pick = openStock(open(MainActivity.class, shadowOf(ok).getNextStartedActivity()));
		assertFalse(shows(stock(pick), "WB10001"));
		assertTrue(shows(stock(pick), "WB10002"));

		// 武汉分部 sees it arriving, with the plate and driver picked
		CheckGoodsActivity check = open(CheckGoodsActivity.class, tap(loginAs("wh02", "123456"), R.id.main_body_row13_ll));
		ListView arriving = stock(check);
		await(() -> shows(arriving, number));
		String row = row(arriving, number);
		// The row text is the assert message, so a failure shows what the row held.
		assertTrue(row, row.contains("车牌号码：粤A12345") && row.contains("王强 : 13700000001") && row.contains("广州分部"));
	}

	@Test
	public void stockWithoutAWeightStillShows() throws Exception {
		server.store.waybill("WB10003").put("Weight", "");
		PickStockActivity pick = openStock(loginAs("gz01", "123456"));
		// With an empty weight, nothing stands between 件/ and KG in the row.
		assertTrue(row(stock(pick), "WB10003"), row(stock(pick), "WB10003").contains("9件/KG/1.2方"));
	}

	@Test
	public void dispatchedListShowsTheWaybillsAndCancelReturnsThemToStock() throws Exception {
		PickStockActivity pick = openStock(loginAs("gz01", "123456"));
		// The header's right button opens the dispatched list.
		AlreadySendedCarListActivity sentList = open(AlreadySendedCarListActivity.class, tap(pick, R.id.base_header_right_btn));
		ListView sent = stock(sentList);
		await(() -> shows(sent, "JJ20261211001"));
		tapRow(sent, "JJ20261211001", R.id.wait_to_check_item);
		Intent detailIntent = shadowOf(sentList).getNextStartedActivity();
		SendedInfoActivity2 detail = open(SendedInfoActivity2.class, detailIntent);
		await(() -> shows(stock(detail), "WB90001"));
		assertTrue(shows(stock(detail), "粤A67890"));

		detail.findViewById(R.id.cancel_sending).performClick();
		await(detail::isFinishing);
		assertEquals("取消发车成功", ShadowToast.getTextOfLatestToast());
		// Hands the cancelled detail's result back to the list, which then reloads without
		// JJ20261211001.
		shadowOf(sentList).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		await(() -> !shows(sent, "JJ20261211001"));
		assertTrue(shows(sent, "JJ20261211002"));
		pull(sent);
		// The pull on the dispatched list has to end its refresh.
		await(() -> !refreshing(sent));

		// back on the pick screen a pull brings the waybill back into the stock
		sentList.finish();
		// With the dispatched list finished, a pull on the pick screen reloads the stock with the
		// returned waybill.
		pull(stock(pick));
		await(() -> shows(stock(pick), "WB90001"));
		assertFalse(refreshing(stock(pick)));
	}

	@Test
	public void basketHoldsTheRowsTickedAfterSortSearchAndRemoval() throws Exception {
		PickStockActivity pick = openStock(loginAs("gz01", "123456"));
		pick.findViewById(R.id.count_sort).performClick();
		String order = rows(stock(pick)).toString();
		// counts 12, 9, 3 from the top
		assertTrue(order, order.indexOf("WB10002") < order.indexOf("WB10003") && order.indexOf("WB10003") < order.indexOf("WB10001"));
		tapRow(stock(pick), "WB10002", R.id.choice_area);
		MySearchView search = (MySearchView) pick.findViewById(R.id.search_container);
		search.setSearchValue("10003");
		// Child 1 of the search view is its search button; the filter hides WB10001 and leaves the
		// WB10002 tick in the basket.
		search.getChildAt(1).performClick();
		assertFalse(shows(stock(pick), "WB10001"));
		tapRow(stock(pick), "WB10003", R.id.choice_area);
		assertEquals("篮子：已有2票", field(pick, R.id.count_in_basket));

		Intent confirmIntent = tap(pick, R.id.ready_to_send);
		SendingInfoConfirmActivity2 confirm = open(SendingInfoConfirmActivity2.class, confirmIntent);
		String basket = rows(stock(confirm)).toString();
		assertTrue(basket, basket.contains("WB10002") && basket.contains("WB10003") && !basket.contains("WB10001"));
		tapRow(stock(confirm), "WB10003", R.id.choice_area);
		confirm.findViewById(R.id.continue_to_pick).performClick();
		// continue_to_pick returns no intent, so null is passed as the result data.
		shadowOf(pick).receiveResult(confirmIntent, shadowOf(confirm).getResultCode(), null);
		assertEquals("篮子：已有1票", field(pick, R.id.count_in_basket));
		// the removed row is unticked: a tap puts it back in the basket
		tapRow(stock(pick), "WB10003", R.id.choice_area);
		assertEquals("篮子：已有2票", field(pick, R.id.count_in_basket));
		// sorted again, a tap on a ticked row takes that row out
		pick.findViewById(R.id.count_sort).performClick();
		tapRow(stock(pick), "WB10002", R.id.choice_area);
		assertEquals("篮子：已有1票", field(pick, R.id.count_in_basket));
		// After the last removal, the basket's only entry is WB10003.
		assertEquals("WB10003", BeeFrameworkApp.getInstance().getInfoSelectedConstant().choicedListData.get(0).getTransport_order_no());
	}

	@Test
	public void listsWithoutEntriesOpenEmptyDialogs() throws Exception {
		// replies that carry no list
		server.route("order/getAllDept", p -> new JSONObject().put("state", "success"));
		server.route("order/getCarNo", p -> new JSONObject().put("state", "success"));
		MainActivity main = loginAs("gz01", "123456");
		// Opened straight from home, without a basket.
		SendingInfoConfirmActivity2 confirm = open(SendingInfoConfirmActivity2.class, new Intent(main, SendingInfoConfirmActivity2.class));
		confirm.findViewById(R.id.dest_point_field).performClick();
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_point_dialog_listview)).getCount());
		// Dismissed so that the next wait sees the plate dialog, not this one.
		ShadowDialog.getLatestDialog().dismiss();
		confirm.findViewById(R.id.choice_car_no_icon).performClick();
		await(() -> ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_point_dialog_listview)).getCount());
	}

	@Test
	public void formRowConfirmScreenDropsTheDispatchedRows() throws Exception {
		// SendingInfoConfirmActivity: the dispatch form is the list's first row
		PickStockActivity pick = openStock(loginAs("gz01", "123456"));
		tapRow(stock(pick), "WB10001", R.id.choice_area);
		SendingInfoConfirmActivity confirm = open(SendingInfoConfirmActivity.class, new Intent(pick, SendingInfoConfirmActivity.class));
		// showPoint and showCarNo are called directly, in place of the picker dialogs.
		confirm.showPoint("武汉分部");
		confirm.showCarNo("粤A12345");
		// The driver's mobile appears in the form row once the plate's driver is fetched.
		await(() -> text(stock(confirm)).contains("13700000001"));
		confirm.findViewById(R.id.sending_confirm).performClick();
		await(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		ShadowLooper.idleMainLooper();
		assertFalse(text(stock(confirm)).contains("WB10001"));
	}

	@Test
	public void handoverDetailPullEnds() throws Exception {
		MainActivity main = loginAs("gz01", "123456");
		// The handover to show is passed in the HandoverNumber extra.
		SendedInfoActivity detail = open(SendedInfoActivity.class, new Intent(main, SendedInfoActivity.class).putExtra("HandoverNumber", "JJ20261211001"));
		await(() -> shows(stock(detail), "WB90001"));
		pull(stock(detail));
		// The refresh has to end, and the rows are still there afterwards.
		await(() -> !refreshing(stock(detail)));
		assertTrue(shows(stock(detail), "WB90001"));
	}
}
