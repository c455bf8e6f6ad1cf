/*
 * Drives the installer task screens for the wh01 user against the stub server. main, third and
 * detailIntent are shared fields, so openTasks or a login comes first. Each detail call is paired
 * with a closed call that hands the detail's result back through the stored intent. rows prints
 * chosen keys of every map item, one line per item, and tasks narrows that to waybill and state.
 * The tests cover filters, search, accepting, booking, signing, refusing, cancelling, paging of
 * finished tasks, untimed tasks and the list a message opens.
 */
package cn.mirero.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TimePicker;

import cn.mirero.StubServerTest;
import cn.mirero.activity.MainActivity;
import cn.mirero.terminal.SignEnteringActivity;
import cn.mirero.views.FilterLinear4Layout;
import cn.mirero.views.MyCameraView;
import cn.mirero.views.MySearchView;

import com.android.yizitont.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class ThirdTaskTest extends StubServerTest {

	/**
	 * Set by openTasks or by a direct login; messages and tapMessage read it.
	 */
	private MainActivity main;
	private ThirdActivity third;
	/**
	 * Overwritten by each detail call, so closed must hand back one detail's result before the
	 * next detail opens.
	 */
	private Intent detailIntent;

	/** Logs in as 王师傅 (安装师傅) and opens 安装任务 from the home tile; returns the open tasks once they show. */
	private ListView openTasks() throws Exception {
		main = loginAs("wh01", "888888");
		third = Robolectric.buildActivity(ThirdActivity.class, tap(main, R.id.main_body_row20_ll)).setup().get();
		ListView list = (ListView) third.findViewById(R.id.third1_listview);
		await(() -> tasks(list).contains("WB20001 未受理"));
		// the pull header is no row: a tap on it opens nothing
		shadowOf(list).performItemClick(0);
		assertNull(shadowOf(third).getNextStartedActivity());
		return list;
	}

	/** The list's items, the given fields of each on a line. */
	private static String rows(ListView list, String... keys) {
		StringBuilder s = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Only Map items print, which skips header and footer views. A missing key prints
			// "null": keys waybillid and taskstate on {waybillid=WB20001, taskstate=未受理} give
			// "WB20001 未受理\n".
			if (adapter.getItem(i) instanceof Map) {
				StringJoiner line = new StringJoiner(" ", "", "\n");
				for (String key : keys) {
					line.add(String.valueOf(((Map<?, ?>) adapter.getItem(i)).get(key)));
				}
				s.append(line);
			}
		}
		return s.toString();
	}

	private static String tasks(ListView list) {
		return rows(list, "waybillid", "taskstate");
	}

	/** Taps the task's row on the screen and opens the detail screen it starts. */
	private ThirdDetailActivity detail(Activity screen, ListView list, String waybillid) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Null items are skipped before the cast. The loop has no break, so every item with
			// the waybill is tapped.
			if (item != null && ((Map<?, ?>) item).get("waybillid").equals(waybillid)) {
				shadowOf(list).performItemClick(i);
			}
		}
		detailIntent = shadowOf(screen).getNextStartedActivity();
		return Robolectric.buildActivity(ThirdDetailActivity.class, detailIntent).setup().get();
	}

	/** Waits for the detail screen to close and hands its result to the screen that opened it. */
	private void closed(Activity screen, ThirdDetailActivity detail) throws Exception {
		await(detail::isFinishing);
		// Only the result code is passed back; the data intent is null.
		shadowOf(screen).receiveResult(detailIntent, shadowOf(detail).getResultCode(), null);
	}

	private static void accept(ThirdDetailActivity detail) throws Exception {
		// These are the labels of a task that has not been accepted.
		assertEquals("取消任务 受理任务", text(detail, R.id.third_detail_button1) + " " + text(detail, R.id.third_detail_button2));
		detail.findViewById(R.id.third_detail_button2).performClick();
		await(() -> "任务已经受理，请注意 提货通知信息哦".equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// The dialog is closed with its negative button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	private static String text(Activity activity, int buttonId) {
		// Casts to Button, so it only serves ids of buttons.
		return ((Button) activity.findViewById(buttonId)).getText().toString();
	}

	/** Signs on the screen the detail opened: the receiver, an ID number and, if asked, a photo taken and uploaded. */
	private File sign(ThirdDetailActivity detail, boolean photo) throws Exception {
		// The detail starts the sign screen only later, so the helper waits until an activity is
		// queued before taking it.
		await(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		SignEnteringActivity sign = Robolectric.buildActivity(SignEnteringActivity.class, intent).setup().get();
		File picture = null;
		if (photo) {
			// picture stays null when no photo is asked for.
			picture = takePhoto(sign, (MyCameraView) sign.findViewById(R.id.sign_entering_carema_ll));
		}
		((EditText) sign.findViewById(R.id.sign_entering_certificat_no_et)).setText("420102199001011234");
		// With the ID typed in (and the photo if asked), OK submits the signing.
		sign.findViewById(R.id.sign_entering_ok_btn).performClick();
		await(sign::isFinishing);
		shadowOf(detail).receiveResult(intent, shadowOf(sign).getResultCode(), null);
		// Results pass back in a chain, from the sign screen to the detail and from the detail to
		// the task screen.
		closed(third, detail);
		return picture;
	}

	/** Opens the main screen's messages tab, which from then on shows the messages left for the user. */
	private ListView messages() throws Exception {
		// The second main tab holds the messages.
		tab(((ViewGroup) main.findViewById(R.id.main_tab)).getChildAt(1));
		// its first fetch is answered, so that its reply cannot overtake a later one
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		return (ListView) main.findViewById(R.id.listview);
	}

	/** Taps a tab and lets its fragment show. */
	private static void tab(View tab) {
		tab.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Pulls the messages down to refresh them and taps the first of the type; returns the screen it opens. */
	private Intent tapMessage(ListView list, String type) throws Exception {
		pull(list);
		await(() -> rows(list, "MessageType").contains(type));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item != null && ((Map<?, ?>) item).get("MessageType").equals(type)) {
				// The id_message view inside a freshly built row is tapped rather than the row
				// itself, and only the first row of the type is used.
				list.getAdapter().getView(i, null, list).findViewById(R.id.id_message).performClick();
				break;
			}
		}
		// Returns null if the tap started nothing.
		return shadowOf(main).getNextStartedActivity();
	}

	private JSONObject task(String waybillid) {
		for (JSONObject t : server.store.thirdTasks) {
			// optString gives "" for a task without a waybillid, so such a task never matches. The
			// method returns null when no task matches.
			if (t.optString("waybillid").equals(waybillid)) {
				return t;
			}
		}
		return null;
	}

	@Test
	public void filterSearchAndAccept() throws Exception {
		ListView list = openTasks();
		// open tasks only, the latest handed out first
		assertEquals("WB40003 未受理\nWB20001 未受理\nWB40004 已受理\nWB40006 已预约\nWB40005 已预约\nWB40007 已预约\n", tasks(list));
		ViewGroup filter = (ViewGroup) third.findViewById(R.id.third1_filter_ll);
		// every tap on a filter turns the order round
		filter.getChildAt(1).performClick();
		// The second filter leaves only the 未受理 tasks, with WB20001 now ahead of WB40003.
		assertEquals("WB20001 未受理\nWB40003 未受理\n", tasks(list));
		// redrawn, only the tapped filter stays highlighted
		filter.draw(new Canvas());
		assertEquals(Collections.singleton(1), ((FilterLinear4Layout) filter).selectedSet);
		filter.getChildAt(3).performClick();
		assertEquals("WB40006 已预约\nWB40005 已预约\nWB40007 已预约\n", tasks(list));
		MySearchView search = (MySearchView) third.findViewById(R.id.third1_search_ev);
		search.setSearchValue("40004");
		// With the search "40004", only WB40004 remains.
		search.getChildAt(1).performClick();
		assertEquals("WB40004 已受理\n", tasks(list));
		// The first filter is tapped before the detail is opened.
		filter.getChildAt(0).performClick();

		ThirdDetailActivity detail = detail(third, list, "WB20001");
		accept(detail);
		closed(third, detail);
		await(() -> tasks(list).contains("WB20001 已受理"));
		// Accepting adds a message to the store, and the newest one has type 提货.
		assertEquals("提货", server.store.messages.get(server.store.messages.size() - 1).MessageType);
	}

	@Test
	public void bookTheInstallTime() throws Exception {
		ListView list = openTasks();
		ThirdDetailActivity detail = detail(third, list, "WB40004");
		assertEquals("预约安装", text(detail, R.id.third_detail_button1));
		detail.findViewById(R.id.third_detail_button1).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup pickers = (ViewGroup) shadowOf(picker).getView();
		((DatePicker) pickers.getChildAt(0)).updateDate(2026, 11, 20);
		((TimePicker) pickers.getChildAt(1)).setHour(9);
		((TimePicker) pickers.getChildAt(1)).setMinute(30);
		// DatePicker months count from zero, so 11 is December. With hour 9 and minute 30 the
		// booking is stored as "2026-12-20 09:30:00", as checked below.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		closed(third, detail);
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
		await(() -> tasks(list).contains("WB40004 已预约"));
		assertTrue(rows(list, "waybillid", "Fixtime").contains("WB40004 2026-12-20 09:30:00\n"));
		assertEquals("安装", server.store.messages.get(server.store.messages.size() - 1).MessageType);
	}

	@Test
	public void signWithAPhotoOrAfterARepairThenSeeItFinishedAndSettled() throws Exception {
		ListView list = openTasks();
		ThirdDetailActivity normal = detail(third, list, "WB40005");
		// These are the three labels of a booked task.
		assertEquals("正常签收 修复签收 拒绝签收", text(normal, R.id.third_detail_button1) + " "
				+ text(normal, R.id.third_detail_button2) + " " + text(normal, R.id.third_detail_button3));
		normal.findViewById(R.id.third_detail_button1).performClick();
		File picture = sign(normal, true);
		// For this task the photo path is stored with backslashes under the sign object's
		// "imageAdds".
		assertEquals("android\\image\\" + picture.getName(), task("WB40005").getJSONObject("sign").getString("imageAdds"));
		assertTrue(new File(server.ftpRoot(), "android/image/" + picture.getName()).isFile());

		ThirdDetailActivity repaired = detail(third, list, "WB40006");
		repaired.findViewById(R.id.third_detail_button2).performClick();
		AlertDialog repair = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) repair.findViewById(R.id.id_repair_sign_dialog_fee_text)).setText("50");
		// The repair fee of 50 is typed into the dialog before its confirm button is tapped; the
		// sign screen then opens without a photo.
		repair.findViewById(R.id.id_repair_sign_dialog_button_position).performClick();
		sign(repaired, false);
		await(() -> !tasks(list).contains("WB40005") && !tasks(list).contains("WB40006"));

		tab(third.findViewById(R.id.my_tab_right));
		ListView done = (ListView) third.findViewById(R.id.third2__listview);
		await(() -> rows(done, "waybillid").contains("WB20003"));
		// In the finished tab, both signed tasks show as 未结算.
		assertTrue(rows(done, "waybillid", "fixcost", "paystate").contains("WB40005 150 未结算\n"));
		assertTrue(rows(done, "waybillid", "fixcost", "paystate").contains("WB40006 90 未结算\n"));

		tab(((ViewGroup) main.findViewById(R.id.main_tab)).getChildAt(2));
		ListView forms = (ListView) main.findViewById(R.id.listview);
		await(() -> rows(forms, "waybillid").contains("WB40006"));
		// The forms list ends with the two 安装费 items, followed by the repair fee of 50 as a
		// separate 维修费 item for WB40006.
		assertTrue(rows(forms, "waybillid", "itemtype", "jsmoney")
				.endsWith("WB40005 安装费 150\nWB40006 安装费 90\nWB40006 维修费 50\n"));
	}

	@Test
	public void refuseWithAReasonAndACostOrCancelWithAReason() throws Exception {
		ListView list = openTasks();
		// The messages tab is opened before any task changes, so its later refresh sees the new
		// messages.
		ListView messages = messages();
		ThirdDetailActivity refused = detail(third, list, "WB40007");
		refused.findViewById(R.id.third_detail_button3).performClick();
		AlertDialog refuse = ShadowAlertDialog.getLatestAlertDialog();
		refuse.findViewById(R.id.id_refuse_sign_dialog_edit_icon).performClick();
		ListView reasons = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		await(() -> reasons.getAdapter() != null);
		// Reason position 0 is stored as the rejectReason 货物破损, checked below.
		shadowOf(reasons).performItemClick(0);
		refuse.findViewById(R.id.id_refuse_sign_dialog_button_position).performClick();
		// The first confirm comes with no visit cost and is refused with a toast.
		assertEquals("请输入上门费用", ShadowToast.getTextOfLatestToast());
		((EditText) refuse.findViewById(R.id.id_refuse_sign_dialog_fee_text)).setText("30");
		// With 30 typed in, the refusal goes through and the cost is stored in fixcost.
		refuse.findViewById(R.id.id_refuse_sign_dialog_button_position).performClick();
		closed(third, refused);
		assertEquals("拒签成功", ShadowToast.getTextOfLatestToast());

		ThirdDetailActivity cancelled = detail(third, list, "WB40003");
		cancelled.findViewById(R.id.third_detail_button1).performClick();
		AlertDialog cancel = ShadowAlertDialog.getLatestAlertDialog();
		cancel.findViewById(R.id.id_cancel_task_dialog_button_position).performClick();
		// Confirming with no reason chosen or typed is refused.
		assertEquals("请选择或填写原因", ShadowToast.getTextOfLatestToast());
		((EditText) cancel.findViewById(R.id.id_cancel_task_dialog_edit_text)).setText("客户电话停机");
		// A typed reason alone is enough to cancel.
		cancel.findViewById(R.id.id_cancel_task_dialog_button_position).performClick();
		closed(third, cancelled);
		assertEquals("任务已取消", ShadowToast.getTextOfLatestToast());
		await(() -> !tasks(list).contains("WB40007") && !tasks(list).contains("WB40003"));
		// Five stored fields of the two tasks are joined so a single assert compares them all.
		assertEquals("已拒签 货物破损 30 已取消 客户电话停机", task("WB40007").getString("taskstate") + " "
				+ task("WB40007").getString("rejectReason") + " " + task("WB40007").getString("fixcost") + " "
				+ task("WB40003").getString("taskstate") + " " + task("WB40003").getString("cancelReason"));

		// the visit cost joins the month's settlement, which its message opens
		ThirdMessage2FormsActivity report = Robolectric.buildActivity(ThirdMessage2FormsActivity.class,
				tapMessage(messages, "结算")).setup().get();
		ListView settled = (ListView) report.findViewById(R.id.listview);
		await(() -> rows(settled, "waybillid").contains("WB40007"));
		assertTrue(rows(settled, "waybillid", "receiver", "itemtype", "jsmoney").endsWith("WB40007 秦先生 上门费 30\n"));
	}

	@Test
	public void finishedTasksComeInPagesOfTen() throws Exception {
		for (int i = 10; i < 20; i++) {
			// Each copy goes through toString into a new JSONObject, so the put calls leave
			// WB40001 unchanged. This adds WB41010 to WB41019 with finish days 10 to 19.
			server.store.thirdTasks.add(new JSONObject(task("WB40001").toString()).put("waybillid", "WB410" + i)
					.put("finishtime", "2026-10-" + i + " 10:00:00"));
		}
		openTasks();
		tab(third.findViewById(R.id.my_tab_right));
		ListView done = (ListView) third.findViewById(R.id.third2__listview);
		await(() -> rows(done, "waybillid").contains("WB20003"));
		// the latest finished first; the 查看更多 footer loads the next page
		assertEquals("WB20003 WB40002 WB40001 WB41019 WB41018 WB41017 WB41016 WB41015 WB41014 WB41013 ",
				rows(done, "waybillid").replace('\n', ' '));
		// Splitting on a lookbehind keeps each line's newline, so element 0 is the whole first
		// line.
		assertEquals("2026-12-07 15:00:00 150 未结算\n", rows(done, "Uptime", "fixcost", "paystate").split("(?<=\n)")[0]);
		ListAdapter adapter = done.getAdapter();
		// The adapter's last position is the 查看更多 footer, and clicking its view loads the next
		// page.
		adapter.getView(adapter.getCount() - 1, null, done).performClick();
		await(() -> rows(done, "waybillid").contains("WB41010"));
		String all = "WB20003 WB40002 WB40001 WB41019 WB41018 WB41017 WB41016 WB41015 WB41014 WB41013 WB41012 WB41011 WB41010 ";
		assertEquals(all, rows(done, "waybillid").replace('\n', ' '));
		// Once the last page is in, the footer is removed.
		assertEquals(0, done.getFooterViewsCount());
		// a refresh after the end starts over at the first page, with 查看更多 back
		pull(done);
		// The wait needs both the footer to be back and WB41012 to be gone, which together show
		// that only the first page is loaded again.
		await(() -> done.getFooterViewsCount() == 1 && !rows(done, "waybillid").contains("WB41012"));
		adapter.getView(adapter.getCount() - 1, null, done).performClick();
		await(() -> rows(done, "waybillid").contains("WB41010"));
		assertEquals(all, rows(done, "waybillid").replace('\n', ' '));
	}

	@Test
	public void tasksWithoutATimeShowLast() throws Exception {
		// An empty Uptime moves WB40003 from first place to last.
		task("WB40003").put("Uptime", "");
		ListView list = openTasks();
		assertEquals("WB20001 未受理\nWB40004 已受理\nWB40006 已预约\nWB40005 已预约\nWB40007 已预约\nWB40003 未受理\n", tasks(list));

		// Parsed in the default time zone into milliseconds, the same value the list later shows
		// formatted.
		long finished = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-07 15:00:00").getTime();
		// Replaces the finished-list reply: WB40001 comes with a null fixtime, and WB20003 with a
		// fixtime object holding the milliseconds.
		server.route("task/uptaskSearch", p -> StubServer.ok(new JSONArray()
				.put(new JSONObject().put("waybillid", "WB40001").put("fixtime", JSONObject.NULL).put("fixcost", "120").put("paystate", "未结算"))
				.put(new JSONObject().put("waybillid", "WB20003").put("fixtime", new JSONObject().put("time", finished))
						.put("fixcost", "150").put("paystate", "未结算"))));
		tab(third.findViewById(R.id.my_tab_right));
		ListView done = (ListView) third.findViewById(R.id.third2__listview);
		await(() -> rows(done, "waybillid").contains("WB40001"));
		// WB40001's empty Uptime still adds a joined element, so its line reads "WB40001 \n" with
		// a trailing space, after the timed WB20003.
		assertEquals("WB20003 2026-12-07 15:00:00\nWB40001 \n", rows(done, "waybillid", "Uptime"));
	}

	@Test
	public void aMessageListsTheTasksOfItsState() throws Exception {
		main = loginAs("wh01", "888888");
		ListView messages = messages();
		// A message is added to the store after the tab is open, so the pull in tapMessage has to
		// fetch it.
		server.store.message("1002", "王师傅", "下发分配", "运单WB40003的安装任务已下发分配给您，请及时受理");
		// a search before the list's first reply finds nothing yet
		StubServer.Handler answer = server.handler("task/taskSearch");
		CountDownLatch searched = new CountDownLatch(1);
		// The wrapped handler holds each search reply for up to ten seconds until the latch is
		// counted down, then answers as before.
		server.route("task/taskSearch", p -> {
			searched.await(10, TimeUnit.SECONDS);
			return answer.handle(p);
		});
		ThirdMessage2DataActivity handedOut = Robolectric.buildActivity(ThirdMessage2DataActivity.class,
				tapMessage(messages, "下发分配")).setup().get();
		MySearchView search = (MySearchView) handedOut.findViewById(R.id.id_message_2_data_search_ev);
		search.setSearchValue("40003");
		search.getChildAt(1).performClick();
		// The count-down comes only after the search tap, so the held reply is released after the
		// search has run.
		searched.countDown();
		ListView list = (ListView) handedOut.findViewById(R.id.id_message_2_data_listview);
		await(() -> tasks(list).length() > 0);
		// Both tasks show in spite of the search for 40003.
		assertEquals("WB40003 未受理\nWB20001 未受理\n", tasks(list));
		// Position 0 here, too, opens nothing.
		shadowOf(list).performItemClick(0);
		assertNull(shadowOf(handedOut).getNextStartedActivity());

		ThirdDetailActivity detail = detail(handedOut, list, "WB40003");
		accept(detail);
		closed(handedOut, detail);
		// Once WB40003 is accepted, it leaves this list and only WB20001 remains.
		await(() -> tasks(list).equals("WB20001 未受理\n"));
	}
}
