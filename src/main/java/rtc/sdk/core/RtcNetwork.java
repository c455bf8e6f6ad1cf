/*
 * Tracks the active network type through a connectivity broadcast receiver and notifies observers
 * only when that type changes. initCurrentNetwork must run first: it sets the context readType
 * reads, registers the receiver and makes this instance the static target of AddListener and
 * DelListener. release undoes all three.
 */
package rtc.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Observable;
import java.util.Observer;

/**
 * Watches connectivity for the SDK service and tells its observers (the accounts) when the network
 * type changes: -1 is no network, otherwise a ConnectivityManager type.
 */
public class RtcNetwork extends Observable {
	static RtcNetwork sCurrent = null;
	Context mCtx = null;
	int mType = -1;

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = readType();
			// Repeated broadcasts for an unchanged type, such as wifi staying wifi, are ignored;
			// setChanged is required or notifyObservers does nothing.
			if (type != mType) {
				mType = type;
				setChanged();
				notifyObservers();
			}
		}
	};

	public void initCurrentNetwork(Context ctx) {
		mCtx = ctx;
		mType = readType();
		ctx.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		sCurrent = this;
	}

	public void release() {
		if (mCtx != null) {
			mCtx.unregisterReceiver(mReceiver);
			mCtx = null;
		}
		deleteObservers();
		// Clears the static reference only while it still points here, so releasing an older
		// instance leaves a newer one in place.
		if (sCurrent == this) {
			sCurrent = null;
		}
	}

	public int getType() {
		return mType;
	}

	int readType() {
		ConnectivityManager cm = (ConnectivityManager) mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return (info != null && info.isConnected()) ? info.getType() : -1;
	}

	public static void AddListener(Observer o) {
		if (sCurrent != null) {
			sCurrent.addObserver(o);
		}
	}

	public static void DelListener(Observer o) {
		if (sCurrent != null) {
			sCurrent.deleteObserver(o);
		}
	}
}
