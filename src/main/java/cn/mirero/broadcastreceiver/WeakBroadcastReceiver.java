package cn.mirero.broadcastreceiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.mirero.service.MessageService;

/**
 * Registered by MessageService for ACTION_TIME_TICK: once a minute it starts MessageService again
 * if it is no longer running.
 */
public class WeakBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE lists every running service, so MessageService is never cut off; the
		// match is by class name.
		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (MessageService.class.getName().equals(info.service.getClassName())) {
				// Still running, with its polling thread.
				return;
			}
		}
		context.startService(new Intent(context, MessageService.class));
	}
}
