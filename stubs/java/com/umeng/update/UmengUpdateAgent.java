/*
 * Stand-in for the app-update SDK: there is never an update, so update() does nothing.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	/**
	 * Makes no request; the real agent asks its update service and may prompt the user.
	 */
	public static void update(Context context) {
	}
}
