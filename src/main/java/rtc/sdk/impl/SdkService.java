/*
 * Android service that owns the native SIP and media stack: onCreate starts network tracking and
 * the native library, and onDestroy tears both down. Bound clients get an SdkEnv binder whose
 * createAccount hands out a new, wired-up account on each call. A repeating wake-up alarm starts
 * the service again and again, and the service stops itself once it has been started and its last
 * binding is gone.
 */
package rtc.sdk.impl;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import jni.media.RtcMediaJava;
import jni.sip.JniLib;
import jni.util.Utils;

import rtc.sdk.aidl.SdkAcc;
import rtc.sdk.aidl.SdkEnv;
import rtc.sdk.common.SdkSettings;
import rtc.sdk.core.RtcNetwork;

public class SdkService extends Service {
  RtcMediaJava mWebrtc = null;
  RtcNetwork mNetwork = new RtcNetwork();
  private String LOGTAG = "SdkService";

  
  public KeyguardManager mKeyguardManager = null;
  public KeyguardManager.KeyguardLock mKeyguardLock = null;
  public PowerManager pm;
  public PowerManager.WakeLock wakeLock;
  
  private AlarmManager reLoginAlarm = null;
  private PendingIntent reLoginPI = null;
  
  /**
   * Counts bindings: onBind and onRebind raise it, and onUnbind lowers it.
   */
  private int bindCount = 0;
  /**
   * Set by any start request, including those from the alarm, so that unbinding stops only a
   * service that was started.
   */
  boolean bStart = false;
  /**
   * Alarm interval in milliseconds: 3*60*1000 = 180000, three minutes.
   */
  private final int ALARM_PERIOD = 3*60*1000;
  
  @Override
  public void onCreate() {
	  super.onCreate();
	  mNetwork.initCurrentNetwork(this);
	  initSDK();
	  
	  //启动闹钟，定时唤醒
	  startAlarmMgr();
  }
  
  @Override
  public void onStart(Intent intent, int startId) {
	  super.onStart(intent, startId);
	  Utils.PrintLog(Log.WARN, LOGTAG, "AlarmMgr startId:" + startId);
	  bStart = true;
	  
  }
  
  
  @Override  
  public void onRebind(Intent intent) {  
      Utils.PrintLog(Log.WARN, LOGTAG, "onRebind bindCount:" + (++bindCount)); 
      startAlarmMgr();
      super.onRebind(intent);
  }
  
  @Override  
  public boolean onUnbind(Intent intent) {  	  
      Utils.PrintLog(Log.WARN, LOGTAG,"onUnbind: "+ (--bindCount) + "bStart:"+bStart);
      // Stops only when no binding is counted and a start request has been seen.
      if(bindCount == 0 && bStart)
      {
    	  stopService(new Intent(this, SdkService.class));
      }
      return super.onUnbind(intent);
  }
  
  
  private void startAlarmMgr(){
	  	  
	  Utils.PrintLog(Log.WARN, LOGTAG,"startAlarmMgr");
	  // The PendingIntent and AlarmManager are built once and reused, so later calls re-arm the
	  // same alarm.
	  if(reLoginAlarm == null){
		  Intent intent = new Intent(this, SdkService.class);
		  reLoginPI = PendingIntent.getService(this, 0, intent, 0);		  
		  reLoginAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);
	  }
	  
	  // First fires one second from now, then every ALARM_PERIOD. RTC_WAKEUP wakes the device,
	  // and each fire starts this service.
	  reLoginAlarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, ALARM_PERIOD, reLoginPI);
  }
  
  public void stopAlarmMgr(){
	  if(reLoginAlarm != null){
		  reLoginAlarm.cancel(reLoginPI);
	  }
	  
	  reLoginAlarm = null;
	  reLoginPI = null;
  }

  @Override
  public void onDestroy() {
      Utils.PrintLog(Log.WARN, LOGTAG, "onDestroy");
	  // The alarm is cancelled first so it cannot start the service again while it shuts down.
	  stopAlarmMgr();
      destroySDK();
      mNetwork.release();
      super.onDestroy();
  }
	@Override
	public IBinder onBind(Intent intent) {
	  bindCount++;
	  return mSdk;
	}
	
	// interface
	private SdkEnv.Stub mSdk = new SdkEnv.Stub(){
		@Override
		public SdkAcc createAccount() throws RemoteException {
			SdkAccImpl acc = new SdkAccImpl();
			acc.initListeners();
			return acc.mStub;
		}
	};
	
	
	void initSDK() {
		 // The media layer is created and its function table handed to the native library before
		 // JniLib.Init runs.
		 mWebrtc = new RtcMediaJava(this);
		 mWebrtc.LoadFuncs(JniLib.MediaTable());
	     JniLib.Init(SdkSettings.getEnvSetting());
	     // One manufacturer and device pair gets w 240 and h 160, and every other device gets 176
	     // and 144.
	     if(Build.MANUFACTURER.equals("TP-LINK") && Build.DEVICE.equals("rk30sdk"))
	    	 JniLib.OptVal(JniLib.OptID_SetVideoAttr, "{\"w\":240,\"h\":160,\"f\":8,\"nack\":1}");
	     else
	    	 JniLib.OptVal(JniLib.OptID_SetVideoAttr, "{\"w\":176,\"h\":144,\"f\":8,\"nack\":1}");
	}

	void destroySDK() {
		 JniLib.Uninit();
		 mWebrtc.Release();
		 mWebrtc = null;
	}
}
