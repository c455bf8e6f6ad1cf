/*
 * Drives the exception-report screens through Robolectric against the stub server. open logs in
 * once per test and waits until the FTP port reaches ApiInterface. fill and report build and
 * submit a report, tab and followUp read it back from the list tabs and the detail screen, and
 * gallery checks the full-screen viewer. The hold and release pair parks the AsyncTasks that the
 * photo strip starts, so a test can act while an upload is still in flight. Results are checked
 * through toasts, started intents and the JSON and files the stub server stored.
 */
package cn.mirero.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mirero.StubServerTest;
import cn.mirero.activity.GalleryImageActivity;
import cn.mirero.activity.MainActivity;
import cn.mirero.utils.ApiInterface;
import cn.mirero.utils.FtpImageUtil;
import cn.mirero.views.ExpandGridView;
import cn.mirero.views.MyCameraView;

import com.android.yizitont.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class ExceptionTest extends StubServerTest {

	/**
	 * Home screen of the logged-in user, kept for the whole test so later open calls skip the
	 * login; followUp and the handle test read the detail intents off it.
	 */
	private MainActivity main;

	/** Logged in as 张三 (广州分部) once the FTP settings are in, opens 异常登记 from the home tile. */
	private ExceptionActivity open() throws Exception {
		// Only the first call logs in, so a test that calls report and then followUp opens two
		// ExceptionActivity instances under one login.
		if (main == null) {
			main = loginAs("gz01", "123456");
			// Uploads need the FTP settings fetched after login, so this waits until
			// ApiInterface.FTPPORT holds the stub server's FTP port as text.
			await(() -> String.valueOf(server.ftpPort()).equals(ApiInterface.FTPPORT));
		}
		// tap returns the intent the home tile starts, and setup takes the new screen through
		// create, start and resume.
		return Robolectric.buildActivity(ExceptionActivity.class, tap(main, R.id.main_body_row21_ll)).setup().get();
	}

	/** Fills in the report: waybill, type 少件 from the server's list, the responsible department from the picker, count and text. */
	private void fill(ExceptionActivity a, String waybill, String dutyDept) throws Exception {
		TextView type = a.findViewById(R.id.exception_type_et);
		// The popup is only opened once the type field shows text, so its list is in place before
		// the click.
		await(() -> type.getText().length() > 0);
		type.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Position 1 is chosen, and the assert after it pins that position to 少件.
		shadowOf((ListView) popup.getContentView()).performItemClick(1);
		assertEquals("少件", type.getText().toString());
		((EditText) a.findViewById(R.id.exception_yid_et)).setText(waybill);
		a.findViewById(R.id.exception_website_et).performClick();
		// The department picker is a DialogFragment tagged 网点列表 that is shown only after an async
		// fetch, hence the wait before it is looked up.
		await(() -> a.getSupportFragmentManager().findFragmentByTag("网点列表") != null);
		ListView depts = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("网点列表")).getDialog()
				.findViewById(R.id.id_point_dialog_listview);
		// Builds each adapter row afresh with getView and clicks the row whose name equals
		// dutyDept; if no row matches, the assert below fails.
		for (int i = 0; i < depts.getAdapter().getCount(); i++) {
			View row = depts.getAdapter().getView(i, null, depts);
			if (dutyDept.equals(((TextView) row.findViewById(R.id.id_point_list_item_name)).getText().toString())) {
				row.findViewById(R.id.id_point_list_item).performClick();
			}
		}
		assertEquals(dutyDept, ((TextView) a.findViewById(R.id.exception_website_et)).getText().toString());
		((EditText) a.findViewById(R.id.exception_number_et)).setText("2");
		((EditText) a.findViewById(R.id.exception_remark_et)).setText("外箱破损");
	}

	/**
	 * Clicks, then waits until the latest toast equals the expected text, so a different toast
	 * keeps it waiting.
	 */
	private static void submit(View ok, String toast) throws Exception {
		ok.performClick();
		await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Reports an exception on WB10002 that 广州分部 (the user's own department) answers for; returns the photos' names. */
	private List<String> report(int photos) throws Exception {
		ExceptionActivity a = open();
		fill(a, "WB10002", "广州分部");
		MyCameraView camera = a.findViewById(R.id.exception_carema_ll);
		List<String> names = new ArrayList<>();
		// One takePhoto per pass until photos names are held; photos of 0 takes none.
		while (names.size() < photos) {
			names.add(takePhoto(a, camera).getName());
		}
		submit(a.findViewById(R.id.exception_ok_btn), "提交异常成功");
		return names;
	}

	/** Opens tab 1 (异常列表) or 2 (待处理异常) of a fresh 异常登记 screen and waits for the server's rows. */
	private ListView tab(int index, int rows) throws Exception {
		ExceptionActivity a = open();
		((ViewGroup) a.findViewById(R.id.exception_headtab)).getChildAt(index).performClick();
		// Runs the tab switch's fragment transaction now, so exception_listview exists before
		// findViewById looks for it.
		a.getSupportFragmentManager().executePendingTransactions();
		ListView list = a.findViewById(R.id.exception_listview);
		// A one-element array lets the observer set a flag that the lambda below reads, since
		// captured locals must be effectively final.
		boolean[] loaded = {false};
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				loaded[0] = true;
			}
		});
		await(() -> loaded[0]);
		// The adapter counts the pull header too, so tab(1, 2) expects 2 exceptions plus the
		// header, 3 in all.
		assertEquals(rows + 1, list.getAdapter().getCount());
		return list;
	}

	/** Opens the detail of the exception list's last row (type 1, for the responsible department). */
	private ExceptionDetailActivity followUp() throws Exception {
		// Two exceptions are expected, and position 2 is the last one because position 0 is the
		// header.
		ListView list = tab(1, 2);
		// the pull header is no row: a tap on it opens nothing
		shadowOf(list).performItemClick(0);
		assertNull(shadowOf(main).getNextStartedActivity());
		shadowOf(list).performItemClick(2);
		Intent detail = shadowOf(main).getNextStartedActivity();
		// Type 1 marks the follow-up detail; the handle button in
		// resultLeavesTheExceptionsToHandle starts type 2.
		assertEquals(1, detail.getIntExtra("type", -1));
		return Robolectric.buildActivity(ExceptionDetailActivity.class, detail).setup().get();
	}

	/** The views of a type under the detail's body, in layout order. */
	private static <T extends View> List<T> all(View v, Class<T> type, List<T> into) {
		// Pre-order depth-first: a view is added before its children, so list indexes follow
		// layout order.
		if (type.isInstance(v)) {
			into.add(type.cast(v));
		}
		// The instanceof check in the loop condition makes a plain View run zero passes.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			all(((ViewGroup) v).getChildAt(i), type, into);
		}
		return into;
	}

	/**
	 * Picks the nth match under exception_detail_ll, so EditText index 1 is the second edit text;
	 * fewer matches throw IndexOutOfBoundsException.
	 */
	private static <T extends View> T view(ExceptionDetailActivity detail, Class<T> type, int index) {
		return all(detail.findViewById(R.id.exception_detail_ll), type, new ArrayList<T>()).get(index);
	}

	@Test
	public void reportsWithPhotosUploadedBeforeSubmit() throws Exception {
		ExceptionActivity a = open();
		fill(a, "WB10001", "武汉分部");
		MyCameraView camera = a.findViewById(R.id.exception_carema_ll);
		File first = takePhoto(a, camera);
		// The second photo is taken with snap, and the OK click right after it is refused with
		// 图片还没有上传完成 until isFinishUpload holds.
		String second = snap(a, camera).getName();
		a.findViewById(R.id.exception_ok_btn).performClick();
		assertEquals("图片还没有上传完成", ShadowToast.getTextOfLatestToast());
		await(camera::isFinishUpload);
		// the second thumbnail opens the gallery at it, with both photos shown
		camera.getChildAt(1).findViewById(R.id.image_item_iv).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		// Gallery URLs are local file paths here, with urls[0] being the first photo's path.
		assertEquals(first.getPath(), intent.getStringArrayExtra("urls")[0]);
		gallery(intent, 1);
		// a deleted photo leaves the upload
		camera.getChildAt(0).findViewById(R.id.image_item_ib).performClick();
		submit(a.findViewById(R.id.exception_ok_btn), "提交异常成功");
		// The newest stored exception is the last entry of the store's list.
		JSONObject e = server.store.exceptions.get(server.store.exceptions.size() - 1);
		// Fields joined by spaces; FeedbackDept is the user's own department, and ImageAddress
		// holds only the second photo as android\image\<name>, because the first was deleted.
		assertEquals("WB10001 少件 武汉分部 广州分部 2 外箱破损 待处理 android\\image\\" + second, e.getString("waybillid") + " "
				+ e.getString("ExceType") + " " + e.getString("DutyDept") + " " + e.getString("FeedbackDept") + " "
				+ e.getString("ExceNumber") + " " + e.getString("AbnormalInfo") + " " + e.getString("Prostate") + " "
				+ e.getString("ImageAddress"));
		// The uploaded file lands under the FTP root at android/image.
		assertTrue(new File(server.ftpRoot(), "android/image/" + second).isFile());
	}

	@Test
	public void failedUploadShowsAsFailedAndHoldsSubmit() throws Exception {
		ExceptionActivity a = open();
		// Uploads read the static FTPPWD, so a wrong password makes the FTP login of the next
		// upload fail.
		ApiInterface.FTPPWD = "wrong";
		try {
			MyCameraView camera = a.findViewById(R.id.exception_carema_ll);
			snap(a, camera);
			TextView progress = camera.getChildAt(0).findViewById(R.id.image_item_tv);
			await(() -> "上传失败".equals(progress.getText().toString()));
			assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
			a.findViewById(R.id.exception_ok_btn).performClick();
			assertEquals("图片还没有上传完成", ShadowToast.getTextOfLatestToast());
		} finally {
			// Restored in finally so that later tests see the stub password even when an assert
			// above fails.
			ApiInterface.FTPPWD = server.store.ftpPwd;
		}
	}

	/** Holds the uploads the photo strip starts until release, as a slow network does. */
	private final List<Runnable> held = new ArrayList<>();

	private void hold() {
		// Swaps the AsyncTask executor for held::add, so uploads queue up instead of running.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
	}

	private void release() {
		// The default executor comes back first; then the held uploads run on SERIAL_EXECUTOR in
		// the order they were queued, and the list is cleared for the next hold.
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
		held.clear();
	}

	/**
	 * Status text under the nth thumbnail, such as 上传成功 or 上传失败.
	 */
	private static String progress(MyCameraView camera, int photo) {
		return ((TextView) camera.getChildAt(photo).findViewById(R.id.image_item_tv)).getText().toString();
	}

	@Test
	public void photoTakenDuringAnUploadIsUploadedOnce() throws Exception {
		ExceptionActivity a = open();
		fill(a, "WB10001", "武汉分部");
		MyCameraView camera = a.findViewById(R.id.exception_carema_ll);
		// Both photos are taken while uploads are held, so the second one joins while the first
		// upload has not yet run.
		hold();
		String first = snap(a, camera).getName();
		String second = snap(a, camera).getName();
		release();
		await(camera::isFinishUpload);
		assertEquals("上传成功 上传成功", progress(camera, 0) + " " + progress(camera, 1));
		submit(a.findViewById(R.id.exception_ok_btn), "提交异常成功");
		// Several addresses are joined with | in photo order; each name appearing exactly once
		// shows no photo was sent twice.
		assertEquals("android\\image\\" + first + "|android\\image\\" + second,
				server.store.exceptions.get(server.store.exceptions.size() - 1).getString("ImageAddress"));
	}

	@Test
	public void photoDeletedDuringItsUploadIsLeftOut() throws Exception {
		ExceptionActivity a = open();
		fill(a, "WB10001", "武汉分部");
		MyCameraView camera = a.findViewById(R.id.exception_carema_ll);
		hold();
		snap(a, camera);
		// The photo is deleted while its upload is still held, and only the photo taken after
		// release ends up in ImageAddress.
		camera.getChildAt(0).findViewById(R.id.image_item_ib).performClick();
		release();
		String kept = takePhoto(a, camera).getName();
		submit(a.findViewById(R.id.exception_ok_btn), "提交异常成功");
		assertEquals("android\\image\\" + kept,
				server.store.exceptions.get(server.store.exceptions.size() - 1).getString("ImageAddress"));
	}

	@Test
	public void uploadThatCannotReachTheServerShowsAsFailedAndGoesUpWithTheNextPhoto() throws Exception {
		ExceptionActivity a = open();
		MyCameraView camera = a.findViewById(R.id.exception_carema_ll);
		hold();
		snap(a, camera);
		String port = ApiInterface.FTPPORT;
		// Binds a free port and closes it at once, so the held upload aims at a port with nothing
		// listening.
		try (ServerSocket closed = new ServerSocket(0)) {
			ApiInterface.FTPPORT = String.valueOf(closed.getLocalPort());
		}
		release();
		await(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("上传失败", progress(camera, 0));
		// Put back before the next snap, whose upload is expected to carry the failed photo up
		// too, leaving both thumbnails at 上传成功.
		ApiInterface.FTPPORT = port;
		snap(a, camera);
		await(camera::isFinishUpload);
		assertEquals("上传成功 上传成功", progress(camera, 0) + " " + progress(camera, 1));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imageComesDownFromTheFtpServerWhole() throws Exception {
		File png = new File(server.ftpRoot(), "android/image/p.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// Writes a 40 by 30 PNG into the FTP root; a width of 40 after ftpDown shows the whole
			// image was read back and decoded.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Bitmap image = new FtpImageUtil().ftpDown("127.0.0.1", String.valueOf(server.ftpPort()), server.store.ftpUser,
				server.store.ftpPwd, ApiInterface.FTPIMAGEPATH, "p.png");
		assertEquals(40, image.getWidth());
	}

	@Test
	public void followUpSavesTheHandlingOpinion() throws Exception {
		String photo = report(1).get(0);
		ExceptionDetailActivity detail = followUp();
		// Detail grid items are HTTP URLs under the server's /files/ path, which mirrors the FTP
		// image folder.
		assertEquals("http://127.0.0.1:" + server.port() + "/files/android/image/" + photo,
				view(detail, ExpandGridView.class, 0).getAdapter().getItem(0));
		view(detail, EditText.class, 0).setText("已联系仓库，补发一件");
		submit(detail.findViewById(R.id.exception_detail_btn), "提交成功");
		// A second followUp opens a fresh detail screen, whose first EditText shows the saved
		// opinion.
		assertEquals("已联系仓库，补发一件", view(followUp(), EditText.class, 0).getText().toString());
		// opened without a type, the detail has nothing to submit
		Intent untyped = new Intent(detail.getIntent());
		untyped.removeExtra("type");
		Robolectric.buildActivity(ExceptionDetailActivity.class, untyped).setup().get().findViewById(R.id.exception_detail_btn)
				.performClick();
	}

	@Test
	public void typedReportOutlivesRecreation() throws Exception {
		// Logs in directly rather than through open, so this test does not wait for the FTP port.
		main = loginAs("gz01", "123456");
		ActivityController<ExceptionActivity> screen = Robolectric.buildActivity(ExceptionActivity.class,
				tap(main, R.id.main_body_row21_ll)).setup();
		((EditText) screen.get().findViewById(R.id.exception_yid_et)).setText("WB10001");
		screen.recreate();
		// After recreate, exception_fl still holds a single child, so the restored screen does not
		// add its fragment a second time.
		assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.exception_fl)).getChildCount());
		assertEquals("WB10001", ((EditText) screen.get().findViewById(R.id.exception_yid_et)).getText().toString());
	}

	@Test
	public void resultLeavesTheExceptionsToHandle() throws Exception {
		report(1);
		ListView list = tab(2, 1);
		// Position 1 is the only pending exception; position 0 is the pull header.
		list.getAdapter().getView(1, null, list).findViewById(R.id.exception_list_handle_btn).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(2, intent.getIntExtra("type", -1));
		ExceptionDetailActivity detail = Robolectric.buildActivity(ExceptionDetailActivity.class, intent).setup().get();
		// The second EditText of the detail takes the handling result.
		view(detail, EditText.class, 1).setText("已补发，客户已签收");
		MyCameraView camera = view(detail, MyCameraView.class, 0);
		takePhoto(detail, camera);
		submit(detail.findViewById(R.id.exception_detail_btn), "提交成功");
		// After the result is saved, the pending tab holds only its header.
		tab(2, 0);
	}

	@Test
	public void detailPhotoOpensFullScreen() throws Exception {
		String second = report(2).get(1);
		ExceptionDetailActivity detail = followUp();
		// Taps the second photo; the gallery intent carries all URLs, with the tapped one at index
		// 1.
		shadowOf(view(detail, ExpandGridView.class, 0)).performItemClick(1);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals("http://127.0.0.1:" + server.port() + "/files/android/image/" + second, intent.getStringArrayExtra("urls")[1]);
		gallery(intent, 1);
	}

	/** Opens the gallery a tapped photo starts, at the index, and waits for each of its photos to show. */
	private static void gallery(Intent intent, int index) throws Exception {
		// The tapped photo's position is checked both in the intent and on the pager.
		assertEquals(index, intent.getIntExtra("index", -1));
		ViewPager pager = Robolectric.buildActivity(GalleryImageActivity.class, intent).setup().get()
				.findViewById(R.id.viewer);
		assertEquals(index, pager.getCurrentItem());
		int pages = intent.getStringArrayExtra("urls").length;
		// Waits until the pager has one child per URL and every ImageView inside it has a
		// drawable.
		await(() -> pager.getChildCount() == pages && all(pager, ImageView.class, new ArrayList<ImageView>()).stream()
				.allMatch(page -> page.getDrawable() != null));
	}
}
