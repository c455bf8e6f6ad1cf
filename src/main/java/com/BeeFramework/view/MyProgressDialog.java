/*
 * Wraps a progress dialog that shows the given message; touches outside do not dismiss it, while
 * the back key still can.
 */
package com.BeeFramework.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框，由 aq.progress(mDialog) 显示和关闭
 */
public class MyProgressDialog {

	public Dialog mDialog;

	public MyProgressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(false);
		mDialog = dialog;
	}
}
