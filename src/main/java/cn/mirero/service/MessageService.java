/*
 * Background poller that reminds the user of unhandled push messages. onStartCommand starts a
 * single worker thread running run(), which sleeps an hour between checks. From 8:00 to 20:59 each
 * check builds a UserModel, registers this service as its listener and requests messages since the
 * last poll. OnMessageResponse counts the returned entries and, if there are any, posts a
 * notification with vibration and the default ringtone. getDateTime links consecutive polls by
 * returning the previous poll's time while storing the current one.
 */
package cn.mirero.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;

import cn.mirero.activity.LoginActivity;
import cn.mirero.broadcastreceiver.WeakBroadcastReceiver;
import cn.mirero.model.UserModel;
import cn.mirero.utils.PreferencesUtil;
import cn.mirero.utils.System_Out;

import com.BeeFramework.model.BusinessResponse;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageService extends Service implements Runnable, BusinessResponse {

  private NotificationManager notificationManager;
  private Vibrator vibrator;
  private Thread thread;
  private UserModel dataModel;
  /**
   * Preference keys read on each poll; PF_MESSAGE_TIME is also rewritten by getDateTime.
   */
  private static final String PF_DEPTID_STR = "dept_id";
  private static final String PF_USERNAME_STR = "user_usrname";
  private static final String PF_MESSAGE_TIME = "last_message_time";

  @Override
  public IBinder onBind(Intent intent) {
	return null;
  }

  @Override
  public void onCreate() {
	super.onCreate();
	init();
	IntentFilter timeTickFilter = new IntentFilter(
			Intent.ACTION_TIME_TICK);
	WeakBroadcastReceiver weakReceiver = new WeakBroadcastReceiver();
	// ACTION_TIME_TICK is sent once a minute and only to receivers registered in code, as here.
	registerReceiver(weakReceiver, timeTickFilter);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
	// Later start commands reuse the running thread, so a service instance has at most one polling
	// loop.
	if (thread == null) {
	  thread = new Thread(this);
	  thread.start();
	}
	return super.onStartCommand(intent, flags, startId);
  }

  private void init() {
	notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
  }

  @Override
  public void run() {
	// Gives the worker thread a Looper, so objects created on it that need one can be built.
	Looper.prepare();
	while (true) {
	  try {
		System_Out.systemOut("MessageService-->run()");
		// Sleeping first means the first check comes an hour after the thread starts, and each
		// skipped night hour still costs a full sleep.
		Thread.sleep(1000 * 60 * 60);
		Calendar ca = Calendar.getInstance();
		int hour = ca.get(Calendar.HOUR_OF_DAY);
		System_Out.systemOut("hour-->" + hour);
		// only poll between 8:00 and 20:59
		if (hour > 20 || hour < 8) {
		  System_Out.systemOut("thread-->null");
		  continue;
		}
		System_Out.systemOut("thread-->run");
		// Skipped hours never reach getDateTime, so the stored time stays at the last daytime poll
		// and the first morning request covers the whole night.
		String strDeptId = PreferencesUtil.getStr(this, PF_DEPTID_STR);
		String strUserName = PreferencesUtil.getStr(this,
				PF_USERNAME_STR);
		System_Out.systemOut("strDeptId-->" + strDeptId);
		System_Out.systemOut("strUserName-->" + strUserName);
		// A new model is made on each poll with this service registered on it, so its reply
		// reaches OnMessageResponse below.
		dataModel = new UserModel(this);
		dataModel.addResponseListener(this);
		dataModel.getPushMessage(strDeptId, strUserName, getDateTime(), false);
	  } catch (InterruptedException e) {
		e.printStackTrace();
		Looper.loop();
		return;
	  }
	}
  }

  /**
   * Parses the "yyyy-MM-dd HH:mm:ss" form that getDateTime stores into epoch milliseconds; on a
   * parse failure it returns SystemClock.currentThreadTimeMillis(), the time this thread has been
   * running.
   */
  private long parseStrTime(String time) {
	SimpleDateFormat sdf;
	try {
	  sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	  Date date = sdf.parse(time);
	  return date.getTime();
	} catch (ParseException e) {
	  e.printStackTrace();
	  return SystemClock.currentThreadTimeMillis();
	}
  }

  public void notificationMessage(String msg) {
	tipType();
	Notification notification = new Notification();
	notification.icon = R.drawable.ic_launcher;
	notification.tickerText = "消息提醒";
	notification.flags = Notification.FLAG_AUTO_CANCEL;
	notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
	Intent intent = new Intent(this, LoginActivity.class);
	intent.putExtra("flag", "chat");
	// Request code 100 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
	// whose extras are refreshed; a tap opens LoginActivity with flag "chat".
	PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
			100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	notification.setLatestEventInfo(getApplicationContext(), "消息提醒", msg, contentIntent);
	// Notifications posted in different milliseconds get different ids, so a new reminder appears
	// beside older ones instead of replacing them.
	int id = (int) System.currentTimeMillis();
	notificationManager.notify(id, notification);
  }

  private void tipType() {
	// Pattern: wait 500 ms, vibrate 1000 ms, pause 500 ms; -1 plays it once without repeating.
	vibrator.vibrate(new long[] { 500, 1000, 500 }, -1);
	Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
	r.play();
  }

  @Override
  public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
	if (jo.optString("state", "").equals("success")) {
	  // dataList is read as text and parsed again; if it is missing, the empty string makes the
	  // JSONArray constructor throw JSONException, which passes back to the UserModel callback.
	  JSONArray jsonArray = new JSONArray(jo.optString("dataList", ""));
	  if (jsonArray != null && jsonArray.length() != 0) {
		int size = jsonArray.length();
		// With three entries the text reads 您有3条未处理的新消息,快去处理吧; an empty list posts nothing.
		notificationMessage("您有" + size + "条未处理的新消息,快去处理吧");
	  }
	}

  }

  /**
   * Returns the time stored by the previous call and stores the current time in its place, so a
   * poll at 10:00 after one at 09:00 asks from 09:00. On the first call nothing is stored, so the
   * current time is both saved and returned.
   */
  private String getDateTime() {
	String time = PreferencesUtil.getStr(this, PF_MESSAGE_TIME);
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	if (TextUtils.isEmpty(time)) {
	  time = dateFormat.format(new Date());
	  PreferencesUtil.saveStr(this, PF_MESSAGE_TIME, time);
	} else {
	  PreferencesUtil.saveStr(this, PF_MESSAGE_TIME, dateFormat.format(new Date()));
	}

	return time;
  }
}
