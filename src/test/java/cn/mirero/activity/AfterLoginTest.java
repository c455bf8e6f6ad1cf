/*
 * Checks what a login starts besides the main screen, against the stub server. The push client id
 * reaches the server's user record only at a second login. The message service is started by login
 * and started again by the minute tick. One poll raises a single notification for the new
 * messages, and repeated start commands leave one polling thread.
 */
package cn.mirero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import cn.mirero.StubServerTest;
import cn.mirero.model.UserModel;
import cn.mirero.receiver.LJgetuiPushReceiver;
import cn.mirero.service.MessageService;
import cn.mirero.utils.PreferencesUtil;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

import stubserver.Store;

/** What login sets going besides the main screen: the push client id and the message service. */
public class AfterLoginTest extends StubServerTest {

	/**
	 * Finds the stub store's user by name and returns the client id the server holds for them, or
	 * null when no user matches.
	 */
	private String clientIdOf(String username) {
		for (Store.User u : server.store.users) {
			if (u.username.equals(username)) {
				return u.clientId;
			}
		}
		return null;
	}

	@Test
	public void pushClientIdReachesTheServerAtTheNextLogin() throws Exception {
		loginAs("wh01", "888888");
		// the push SDK reports the id after the login screen has read the stored one
		assertEquals("", clientIdOf("王师傅"));
		// The id the push receiver stored locally must be 32 characters; the second login sends
		// it, so the server record then matches.
		String clientId = PreferencesUtil.getStr(RuntimeEnvironment.getApplication(), LJgetuiPushReceiver.PF_PUSH_CLIENTID);
		assertEquals(32, clientId.length());
		loginAs("wh01", "888888");
		assertEquals(clientId, clientIdOf("王师傅"));
	}

	@Test
	public void loginStartsTheMessageServiceWhosePollNotifiesNewMessages() throws Exception {
		loginAs("wh01", "888888");
		Application app = RuntimeEnvironment.getApplication();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MessageService.class.getName(), started.getComponent().getClassName());
		MessageService service = Robolectric.buildService(MessageService.class, started).create().get();
		// the minute tick starts it again when it is not running
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		ShadowLooper.idleMainLooper();
		assertEquals(started.getComponent(), shadowOf(app).getNextStartedService().getComponent());

		// a poll of its thread (hourly), with the department and user the login stored
		String since = Store.now();
		server.store.message("1002", "王师傅", "提货", "运单WB20001请到武汉分部提货");
		server.store.message("1002", "", "安装", "运单WB20002请于明日上门安装");
		// a device with a notification sound, which the notice rings
		Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Registers media info for the default notification sound so that the shadow media player
		// can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(100, 0));
		// Runs one poll by hand, with the service receiving the reply, instead of waiting on the
		// thread.
		UserModel poll = new UserModel(service);
		poll.addResponseListener(service);
		poll.getPushMessage(PreferencesUtil.getStr(app, "dept_id"), PreferencesUtil.getStr(app, "user_usrname"), since, true);
		final ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		await(() -> notifications.size() == 1);
		Notification notification = notifications.getAllNotifications().get(0);
		assertEquals("您有2条未处理的新消息,快去处理吧", shadowOf(notification).getContentText());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// the notice vibrates its pattern once
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	/**
	 * Counts live threads that have a frame in MessageService.run on their stack.
	 */
	private static long pollingThreads() {
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(
				frame -> frame.getClassName().equals(MessageService.class.getName()) && frame.getMethodName().equals("run"))).count();
	}

	@Test
	public void startedAgainAtTheNextLoginItKeepsOnePollingThread() throws Exception {
		long before = pollingThreads();
		// Two start commands reach one created service, as two logins would send. The half-second
		// sleep lets any thread they spawn enter run before counting.
		Robolectric.buildService(MessageService.class).create().startCommand(0, 1).startCommand(0, 2);
		Thread.sleep(500);
		assertEquals(before + 1, pollingThreads());
	}
}
