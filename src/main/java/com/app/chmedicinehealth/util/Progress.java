/*
 * Keeps one ProgressDialog per screen. Callers on any thread post message 0 or 1 to handler, which
 * runs on the main looper, so the dialog is only touched there.
 */
package com.app.chmedicinehealth.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** The progress dialog of the screen in front: message 0 shows it, message 1 dismisses it. */
public class Progress {

	public static Progress instance;

	private final Context context;
	private final ProgressDialog dialog;

	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				dialog.show();
			} else if (msg.what == 1) {
				dialog.dismiss();
			}
		}
	};

	private Progress(Context context) {
		this.context = context;
		dialog = new ProgressDialog(context);
	}

	/** A new instance whenever the screen changes, so the dialog shows over the given one. */
	public static Progress getInstance(Context context) {
		// The context is compared by identity. A different screen replaces the instance, so the
		// earlier screen's dialog can no longer be reached through it.
		if (instance == null || instance.context != context) {
			instance = new Progress(context);
		}
		return instance;
	}
}
