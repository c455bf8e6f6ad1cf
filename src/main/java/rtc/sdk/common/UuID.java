package rtc.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * The device's serial for the call platform: ANDROID_ID, or else a random UUID kept in the
 * preferences so it stays the same.
 */
public class UuID {
	private static UuID instance = new UuID();

	public static UuID getInstance() {
		return instance;
	}

	public String getUDID(Context ctx) {
		String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null or empty ANDROID_ID falls through to the stored UUID.
		if (id != null && id.length() > 0) {
			return id;
		}
		SharedPreferences prefs = ctx.getSharedPreferences("rtcsdk", Context.MODE_PRIVATE);
		id = prefs.getString("udid", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// Stored on first use, so every later call returns this same value.
			prefs.edit().putString("udid", id).commit();
		}
		return id;
	}
}
