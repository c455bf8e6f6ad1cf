/*
 * Drives the terminal-task screens for the wh02 user against the stub server. openTasks logs in,
 * opens the task screen from a home tile and waits until the unsigned list holds exactly WB20001
 * and WB20002. main and tasks are fields, so later steps can open screens from them and hand
 * results back. rows reads each item's waybillid after position 0, and awaitRows waits for an
 * exact ordered match. The tests cover sorting, search and filters, the receiver call, signing,
 * outsourcing to a carrier and the exception report.
 */
package cn.mirero.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mirero.StubServerTest;
import cn.mirero.activity.MainActivity;
import cn.mirero.transport_order_query.TransportOrderQueryActivity;
import cn.mirero.transport_order_query.entity.TrackInfo;
import cn.mirero.views.MyCameraView;

import com.android.yizitont.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** 终端任务 of 赵六 (武汉分部): WB20001 送货 and WB20002 自提 wait there, WB20003 is signed. */
public class TerminalTaskTest extends StubServerTest {

	/**
	 * Kept so the waybill query can later be opened from the home tiles of the same session.
	 */
	private MainActivity main;
	private TerminalTaskActivity tasks;

	private ListView openTasks() throws Exception {
		main = loginAs("wh02", "123456");
		tasks = Robolectric.buildActivity(TerminalTaskActivity.class, tap(main, R.id.main_body_row12_ll)).setup().get();
		// Running the main looper lets the screen's queued work run before the list is read.
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) tasks.findViewById(R.id.terminal_listview);
		awaitRows(list, "WB20001", "WB20002");
		// the pull header is no row: a tap on it opens nothing
		assertNull(openDetailIntent(list, 0));
		return list;
	}

	/**
	 * The match is exact and in order, so an extra row or a different order keeps the wait going.
	 */
	private static void awaitRows(final ListView list, final String... ids) throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list).equals(Arrays.asList(ids));
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static List<String> rows(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 1; i < list.getAdapter().getCount(); i++) { // 0 is the pull-to-refresh header
			// Every item after the header is cast to a HashMap, and its "waybillid" value is read
			// through toString.
			ids.add(((HashMap<String, Object>) list.getAdapter().getItem(i)).get("waybillid").toString());
		}
		return ids;
	}

	private Intent openDetailIntent(ListView list, int position) {
		shadowOf(list).performItemClick(position);
		// getNextStartedActivity gives null when the tap started nothing, which is how the header
		// tap is checked.
		return shadowOf(tasks).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Checks that the intent targets the expected screen, so a wrong button fails here rather
		// than building a screen from the wrong intent.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	@Test
	public void listsSearchesSortsFiltersAndCallsTheReceiver() throws Exception {
		ListView list = openTasks();
		ViewGroup filter = (ViewGroup) tasks.findViewById(R.id.terminal_task_filter_ll);
		filter.getChildAt(0).performClick(); // 排序
		assertEquals(Arrays.asList("WB20002", "WB20001"), rows(list));
		// The sort filter is tapped a second time before the search.
		filter.getChildAt(0).performClick();
		ViewGroup search = (ViewGroup) tasks.findViewById(R.id.terminal_search_ev);
		((EditText) search.getChildAt(0)).setText("20002");
		// The search text "20002" is part of WB20002, so only that waybill remains.
		search.getChildAt(1).performClick();
		assertEquals(Arrays.asList("WB20002"), rows(list));
		filter.getChildAt(1).performClick(); // hides 自提
		assertEquals(Arrays.asList("WB20001"), rows(list));
		// The first type filter is tapped again before the other one is tried.
		filter.getChildAt(1).performClick();
		filter.getChildAt(2).performClick(); // hides 送货
		assertEquals(Arrays.asList("WB20002"), rows(list));

		// Position 1 is the first row after the header, and only WB20002 shows at this point.
		TerminalTaskDetailActivity detail = open(TerminalTaskDetailActivity.class, openDetailIntent(list, 1));
		assertEquals("运单号：WB20002", ((TextView) detail.findViewById(R.id.terminal_task_detail_yid_tv)).getText().toString());
		// The third child of the info layout is the receiver line, and its second child is tapped
		// to place the call.
		ViewGroup receiver = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.terminal_task_detail_infor_ll)).getChildAt(2);
		receiver.getChildAt(1).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:13900000005"), call.getData());
	}

	@Test
	public void signsWithIdAndPhotoIntoTheSignedTab() throws Exception {
		ListView list = openTasks();
		// With no filter or search applied, position 1 is WB20001.
		Intent detailIntent = openDetailIntent(list, 1);
		TerminalTaskDetailActivity detail = open(TerminalTaskDetailActivity.class, detailIntent);
		Intent signIntent = tap(detail, R.id.terminal_task_detail_in_btn);
		final SignEnteringActivity sign = open(SignEnteringActivity.class, signIntent);
		assertEquals("吴先生", ((EditText) sign.findViewById(R.id.sign_entering_man_et)).getText().toString());
		sign.findViewById(R.id.sign_entering_ok_btn).performClick();
		// OK is tapped with no ID number, so the screen refuses with a toast.
		assertEquals("请填写证件号码", ShadowToast.getTextOfLatestToast());

		// a photo: the camera writes it where the screen asked, then the screen uploads it to the FTP server
		File photo = takePhoto(sign, (MyCameraView) sign.findViewById(R.id.sign_entering_carema_ll));
		assertTrue(new File(server.ftpRoot(), "android/image/" + photo.getName()).exists());

		// the switch is touched, then the screen's scrolling takes the gesture over; the switch shows its new state
		View toggle = sign.findViewById(R.id.sign_entering_toggle_ev);
		// The flag is cleared so that wasInvalidated below reflects only the two touch events.
		shadowOf(toggle).clearWasInvalidated();
		toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		assertTrue(shadowOf(toggle).wasInvalidated());
		((EditText) sign.findViewById(R.id.sign_entering_certificat_no_et)).setText("420102199001011234");
		// With the ID filled in and a photo uploaded, OK now submits the signing.
		sign.findViewById(R.id.sign_entering_ok_btn).performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sign.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
		// The server keeps the photo path with backslashes under the waybill's "sign" object.
		assertEquals("android\\image\\" + photo.getName(), server.store.waybill("WB20001").getJSONObject("sign").getString("imageAddrs"));
		assertEquals("2", server.store.waybill("WB20001").getJSONObject("sign").getString("signType"));

		// the detail closes with RESULT_OK and the unsigned tab reloads; the signed tab lists the waybill
		shadowOf(detail).receiveResult(signIntent, Activity.RESULT_OK, null);
		// On receiving RESULT_OK from the sign screen, the detail finishes itself.
		assertTrue(detail.isFinishing());
		shadowOf(tasks).receiveResult(detailIntent, shadowOf(detail).getResultCode(), null);
		awaitRows(list, "WB20002");
		tasks.findViewById(R.id.my_tab_right).performClick();
		ShadowLooper.idleMainLooper();
		// The signed tab's list sits in the frame layout's second child and uses the same view id
		// as the unsigned one.
		ListView signed = (ListView) ((ViewGroup) tasks.findViewById(R.id.terminal_task_fl)).getChildAt(1).findViewById(R.id.terminal_listview);
		awaitRows(signed, "WB20001", "WB20003");
		assertNull(openDetailIntent(signed, 0));

		// the waybill query shows the signing
		final TransportOrderQueryActivity query = open(TransportOrderQueryActivity.class, tap(main, R.id.main_body_row22_ll));
		ViewGroup search = (ViewGroup) query.findViewById(R.id.exception_search_ev);
		((EditText) search.getChildAt(0)).setText("WB20001");
		search.getChildAt(1).performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView track = (ListView) query.findViewById(R.id.listview);
				// The adapter can be null until the track reply arrives, and items that are not
				// TrackInfo are skipped.
				for (int i = 0; track.getAdapter() != null && i < track.getAdapter().getCount(); i++) {
					Object row = track.getAdapter().getItem(i);
					if (row instanceof TrackInfo && ((TrackInfo) row).getAddr().equals("武汉分部已签收，签收人：吴先生")) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Opens the detail at the position, then the outward screen, and records the popup shown
	 * before. Each poll taps the history icon again, and the wait ends only when the latest popup
	 * is a different object. An older popup therefore never counts as the carrier history.
	 */
	private OutwardSignActivity openOutward(ListView list, int position) throws Exception {
		TerminalTaskDetailActivity detail = open(TerminalTaskDetailActivity.class, openDetailIntent(list, position));
		final OutwardSignActivity outward = open(OutwardSignActivity.class, tap(detail, R.id.terminal_task_detail_out_btn));
		final PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		await(new Callable<Boolean>() { // the history opens once the carrier list is in
			@Override
			public Boolean call() {
				outward.findViewById(R.id.out_entering_history_iv).performClick();
				return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before;
			}
		});
		return outward;
	}

	/**
	 * Reads the newest popup of the application, the one openOutward waited for.
	 */
	private static ListView carriers() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return (ListView) popup.getContentView();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void outsourcesToACarrierFromTheServerOrThePhone() throws Exception {
		// Two carriers are stored on the phone before login, 顺路搬家 first and then 老王货运.
		OutboundCarrierDao kept = new OutboundCarrierDao(RuntimeEnvironment.getApplication());
		kept.saveData("顺路搬家", "13700000002", "武昌");
		kept.saveData("老王货运", "13700000001", "汉口");
		ListView list = openTasks();
		OutwardSignActivity outward = openOutward(list, 1);
		ListView carriers = carriers();
		assertEquals(3, carriers.getAdapter().getCount()); // the server's 江城快运, then the phone's 老王货运 and 顺路搬家
		// Position 1 is the phone's 老王货运, and choosing it fills the carrier, phone and load
		// address fields.
		shadowOf(carriers).performItemClick(1);
		assertEquals("老王货运", text(outward, R.id.ourward_carno_et));
		assertEquals("13700000001", text(outward, R.id.ourward_phone_et));
		assertEquals("汉口", text(outward, R.id.ourward_loadaddr_et));
		((EditText) outward.findViewById(R.id.ourward_yid_et)).setText("WF001");
		((EditText) outward.findViewById(R.id.ourward_texpense_et)).setText("50");
		// Taps OK with the waybill number and cost typed in; the waybill then gets "ifwf" set to 是
		// and an outgoing payable freight of 50.
		outward.findViewById(R.id.ourward_ok_btn).performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "录入成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("是", server.store.waybill("WB20001").getString("ifwf"));
		assertEquals("50", server.store.waybill("WB20001").getJSONObject("outgoing").getString("payableFreight"));
		final OutboundCarrierDao phone = kept;
		await(new Callable<Boolean>() { // the phone keeps the carrier used, as its newest
			@Override
			public Boolean call() {
				// The wait ends when the newest kept carrier has id 3, a row saved after the two
				// seeded ones.
				return phone.queryDatas().get(0).getId() == 3;
			}
		});

		// next time the server lists 老王货运; the phone's 顺路搬家 can be deleted
		outward = openOutward(list, 2);
		carriers = carriers();
		assertEquals(3, carriers.getAdapter().getCount());
		// Items are maps, and the server's entries carry the name under "wf_name".
		assertEquals("老王货运", ((HashMap<?, ?>) carriers.getAdapter().getItem(1)).get("wf_name"));
		// The row view is built only to reach its delete text. The tap removes 顺路搬家, after which
		// the popup lists two carriers and the phone store keeps only 老王货运.
		TextView delete = (TextView) carriers.getAdapter().getView(2, null, carriers).findViewById(R.id.sign_history_delete_tv);
		assertEquals("删除", delete.getText().toString());
		delete.performClick();
		assertEquals(2, carriers.getAdapter().getCount());
		assertEquals(1, kept.queryDatas().size());
		assertEquals("老王货运", kept.queryDatas().get(0).getCarrier());
	}

	@Test
	public void reportsAnExceptionForTheWaybill() throws Exception {
		TerminalTaskDetailActivity detail = open(TerminalTaskDetailActivity.class, openDetailIntent(openTasks(), 1));
		// The header's right button opens the feedback screen with the waybill number already in
		// its field.
		FeedbackExceptionActivity feedback = open(FeedbackExceptionActivity.class, tap(detail, R.id.base_header_right_btn));
		assertEquals("WB20001", text(feedback, R.id.exception_yid_et));
	}
}
