package cn.mirero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import cn.mirero.activity.LoginActivity;
import cn.mirero.activity.MainActivity;
import cn.mirero.utils.ApiInterface;
import cn.mirero.utils.PreferencesUtil;
import cn.mirero.views.MyCameraView;

import com.android.yizitont.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** Starts the stub backend on loopback and points the app at it, as the BASEURL setting does. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {

	/**
	 * A new server for every test, stopped again in stopServer.
	 */
	protected StubServer server;
	protected LoginActivity login;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		// Both are set, so the app finds the stub whether it reads the static field or the stored
		// setting.
		ApiInterface.BASEURL = server.baseUrl();
		PreferencesUtil.saveStr(RuntimeEnvironment.getApplication(), "BASEURL", server.baseUrl());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (replies arrive on worker threads). */
	protected static void await(Callable<Boolean> condition) throws Exception {
		// Ten-second limit; once past it the assertion fails the test.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Runs posted main-thread work, so replies delivered from worker threads reach the
			// views.
			ShadowLooper.idleMainLooper();
			// The short sleep lets worker threads progress between checks.
			Thread.sleep(10);
		}
	}

	/** Starts the app's launcher screen. */
	protected LoginActivity startLogin() {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		return login;
	}

	/** Types a user code on the login screen and waits for the server to fill in the account. */
	protected void typeCode(String code) throws Exception {
		final EditText account = (EditText) login.findViewById(R.id.login_et_useraccount);
		// Cleared first, so the wait below sees only the account filled in for this code.
		account.setText("");
		((EditText) login.findViewById(R.id.login_et_usercode)).setText(code);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return account.getText().length() > 0;
			}
		});
	}

	/** Types the password, taps 登录 and returns the intent of the main screen it opens. */
	protected Intent logIn(String password) throws Exception {
		((EditText) login.findViewById(R.id.login_et_password)).setText(password);
		login.findViewById(R.id.login_btn_login).performClick();
		return awaitMain();
	}

	protected Intent awaitMain() throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Login finishes itself once it has started the main screen.
				return login.isFinishing();
			}
		});
		// Fails unless the next started activity is MainActivity.
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return main;
	}

	/** Logs in from the launcher screen (the first user of the code) and opens the main screen. */
	protected MainActivity loginAs(String code, String password) throws Exception {
		startLogin();
		typeCode(code);
		// The main screen is built from the intent the login produced, so it gets the same extras.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(password)).setup().get();
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** Takes a photo with the strip's camera button, as the camera screen returning does, and waits for its upload. */
	protected File takePhoto(android.app.Activity screen, final MyCameraView photos) throws Exception {
		File picture = snap(screen, photos);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return photos.isFinishUpload();
			}
		});
		return picture;
	}

	/** Takes a photo with the strip's camera button, as the camera screen returning does; its upload starts. */
	protected File snap(android.app.Activity screen, MyCameraView photos) throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Photo uploads need the FTP port, which the main screen fetches.
				return String.valueOf(server.ftpPort()).equals(ApiInterface.FTPPORT);
			}
		});
		// the next photo waits for the next second, so that each gets a name of its own (the time to the second)
		Thread.sleep(1000 - new java.util.Date().getTime() % 1000);
		// The last child of the strip is the camera button.
		photos.getChildAt(photos.getChildCount() - 1).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivity();
		File picture = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		picture.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// Writes a 40x30 JPEG at the path the app gave the camera.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Delivering RESULT_OK for that camera intent makes the screen take the picture and start
		// its upload.
		shadowOf(screen).receiveResult(camera, android.app.Activity.RESULT_OK, null);
		return picture;
	}

	/** Taps a view and returns the intent of the screen it starts. */
	protected static Intent tap(android.app.Activity from, int viewId) {
		from.findViewById(viewId).performClick();
		ShadowLooper.idleMainLooper();
		return shadowOf(from).getNextStartedActivity();
	}

	/** Pulls the list down from its top and lets go, as for a refresh. */
	protected static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// All three events share one timestamp: a drag of 190 pixels down from near the top.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 200, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 200, 0));
	}
}
