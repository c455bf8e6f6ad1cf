package cn.mirero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.mirero.StubServerTest;
import cn.mirero.goods_associate.PickStockActivity;
import cn.mirero.third.ThirdActivity;

import com.android.yizitont.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends StubServerTest {

	private LoginActivity login;

	private void start() {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void typeCode(String code) throws Exception {
		((EditText) login.findViewById(R.id.login_et_usercode)).setText(code);
		final EditText account = (EditText) login.findViewById(R.id.login_et_useraccount);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return account.getText().length() > 0;
			}
		});
	}

	private Intent logIn(String password) throws Exception {
		((EditText) login.findViewById(R.id.login_et_password)).setText(password);
		login.findViewById(R.id.login_btn_login).performClick();
		return awaitMain();
	}

	private Intent awaitMain() throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return login.isFinishing();
			}
		});
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return main;
	}

	/** Opens the main screen the login started and taps a home tile; returns the screen it opens. */
	private String tapTile(Intent main, int tile) {
		Activity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		activity.findViewById(tile).performClick();
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void staffLogsInToTheStaffHome() throws Exception {
		start();
		typeCode("gz01");
		assertEquals("张三", ((EditText) login.findViewById(R.id.login_et_useraccount)).getText().toString());
		Intent main = logIn("123456");
		assertEquals(1, main.getIntExtra("type", -1));
		assertEquals(PickStockActivity.class.getName(), tapTile(main, R.id.main_body_row23_ll));
	}

	@Test
	public void installerLogsInToTheInstallerHome() throws Exception {
		start();
		typeCode("wh01");
		Intent main = logIn("888888");
		assertEquals(0, main.getIntExtra("type", -1));
		assertEquals(ThirdActivity.class.getName(), tapTile(main, R.id.main_body_row20_ll));
	}

	@Test
	public void accountListOffersEveryUserOfTheCode() throws Exception {
		start();
		typeCode("gz01");
		login.findViewById(R.id.login_et_useraccount).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView();
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		assertEquals("李四", ((EditText) login.findViewById(R.id.login_et_useraccount)).getText().toString());
		logIn("654321");
	}

	@Test
	public void wrongOrEmptyPasswordIsRefused() throws Exception {
		start();
		typeCode("gz01");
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
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void rememberedPasswordAndAutoLoginActOnTheNextStart() throws Exception {
		start();
		((CheckBox) login.findViewById(R.id.login_remember_pwd_ck)).setChecked(true);
		((CheckBox) login.findViewById(R.id.login_auto_login_ck)).setChecked(true);
		typeCode("gz01");
		logIn("123456");

		start();
		assertEquals("123456", ((EditText) login.findViewById(R.id.login_et_password)).getText().toString());
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertNotNull(awaitMain());
	}
}
