/*
 * Receives broadcasts from the push SDK and, for action 10002, saves the delivered client id in
 * preferences under PF_PUSH_CLIENTID; any other action is only logged.
 */
package cn.mirero.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.mirero.utils.PreferencesUtil;
import cn.mirero.utils.System_Out;

public class LJgetuiPushReceiver extends BroadcastReceiver {

  /**
   * Preference key for the stored client id; each new delivery overwrites the earlier value.
   */
  public static final String PF_PUSH_CLIENTID = "pf_push_cid";

  @Override
  public void onReceive(Context context, Intent intent) {
	Bundle bundle = intent.getExtras();
	Log.d("PushReceiver", "onReceive() action-->" + bundle.getInt("action"));
	switch (bundle.getInt("action")) {
	// client id delivered by the push SDK
	case 10002:
	  String cid = bundle.getString("clientid");
	  PreferencesUtil.saveStr(context, PF_PUSH_CLIENTID, cid);
	  System_Out.systemOut("cid-->" + cid);
	  break;
	default:
	  break;
	}
  }
}
