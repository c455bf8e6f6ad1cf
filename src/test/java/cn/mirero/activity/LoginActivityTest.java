/*
 * Runs the login screen against the stub server for two roles. Code gz01 yields a staff home (type
 * 1) and wh01 an installer home (type 0), and each opens different screens from its tiles. Further
 * tests cover the account chooser listing both users of gz01, the messages for an empty or wrong
 * password, and the remembered password with auto-login on the next start.
 */
package cn.mirero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.mirero.StubServerTest;
import cn.mirero.goods_associate.PickStockActivity;
import cn.mirero.third.ThirdActivity;
import cn.mirero.utils.ApiInterface;
import cn.mirero.utils.PreferencesUtil;

import com.android.yizitont.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends StubServerTest {

	/** Opens the main screen the login started and taps a home tile; returns the screen it opens. */
	private String tapTile(Intent main, int tile) {
		// Builds the main screen from the intent login produced, so the home follows the type
		// extra that login put in it.
		Activity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		return tap(activity, tile).getComponent().getClassName();
	}

	@Test
	public void staffLogsInToTheStaffHome() throws Exception {
		startLogin();
		typeCode("gz01");
		assertEquals("张三", ((EditText) login.findViewById(R.id.login_et_useraccount)).getText().toString());
		Intent main = logIn("123456");
		// the remember-password box is left unchecked, so the password is not kept
		assertTrue(TextUtils.isEmpty(PreferencesUtil.getStr(login, "user_password")));
		// Type 1 marks the staff home; the installer test expects 0, and -1 would mean the extra
		// is absent.
		assertEquals(1, main.getIntExtra("type", -1));
		assertEquals(PickStockActivity.class.getName(), tapTile(main, R.id.main_body_row23_ll));
		// the main screen fetches the FTP server that photo uploads go to
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return String.valueOf(server.ftpPort()).equals(ApiInterface.FTPPORT);
			}
		});
		// Once the port matches the stub's FTP port, the host must be the loopback address the
		// stub runs on.
		assertEquals("127.0.0.1", ApiInterface.FTPURL);
	}

	@Test
	public void installerLogsInToTheInstallerHome() throws Exception {
		startLogin();
		typeCode("wh01");
		Intent main = logIn("888888");
		assertEquals(0, main.getIntExtra("type", -1));
		assertEquals(ThirdActivity.class.getName(), tapTile(main, R.id.main_body_row20_ll));
	}

	/** Taps every tile of the role's home and opens the screen each one starts. */
	private void openEveryTile(String code, String password, int... tiles) throws Exception {
		// Each tile is tapped on the same main screen, and the activity it starts is built and set
		// up from its class name, so a screen that throws during setup fails the test. Idling the
		// looper then lets its posted work run.
		MainActivity main = loginAs(code, password);
		for (int tile : tiles) {
			Intent screen = tap(main, tile);
			Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen)
					.setup();
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void everyHomeTileOpensItsScreen() throws Exception {
		openEveryTile("gz01", "123456", R.id.main_body_row11_ll, R.id.main_body_row12_ll, R.id.main_body_row13_ll,
				R.id.main_body_row21_ll, R.id.main_body_row22_ll, R.id.main_body_row23_ll, R.id.main_body_row31_ll,
				R.id.main_body_row32_ll, R.id.main_body_row33_ll);
		openEveryTile("wh01", "888888", R.id.main_body_row20_ll, R.id.main_body_row21_ll, R.id.main_body_row22_ll);
	}

	@Test
	public void accountListOffersEveryUserOfTheCode() throws Exception {
		startLogin();
		typeCode("gz01");
		login.findViewById(R.id.login_et_useraccount).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView();
		// gz01 has two users; picking the second (index 1) fills in 李四, whose own password 654321
		// then logs in.
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		assertEquals("李四", ((EditText) login.findViewById(R.id.login_et_useraccount)).getText().toString());
		logIn("654321");
	}

	@Test
	public void wrongOrEmptyPasswordIsRefused() throws Exception {
		startLogin();
		typeCode("gz01");
		// With no password typed, tapping login only shows the empty-field toast.
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals("用户名或者密码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.login_et_password)).setText("000000");
		login.findViewById(R.id.login_btn_login).performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A wrong password only shows a toast; no activity is started.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void rememberedPasswordAndAutoLoginActOnTheNextStart() throws Exception {
		startLogin();
		((CheckBox) login.findViewById(R.id.login_remember_pwd_ck)).setChecked(true);
		((CheckBox) login.findViewById(R.id.login_auto_login_ck)).setChecked(true);
		typeCode("gz01");
		logIn("123456");

		startLogin();
		assertEquals("123456", ((EditText) login.findViewById(R.id.login_et_password)).getText().toString());
		// Advances the looper by a second so that auto-login runs without any tap, then waits for
		// it to open the main screen.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertNotNull(awaitMain());
	}
}
