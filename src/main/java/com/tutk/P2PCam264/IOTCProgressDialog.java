package com.tutk.P2PCam264;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.MotionEvent;

/**
 * Progress dialog that at most one instance of, created through show(), is kept on screen at a
 * time, and that swallows touches on its own window.
 */
public class IOTCProgressDialog extends ProgressDialog {

	public IOTCProgressDialog(Context context) {
		super(context);
	}

	/**
	 * Return instance of IOTCProgressDialog. This function dismisses the previously shown IOTCProgressDialog before instantiating a new dialog
	 * 
	 * @param context Interface to global information about an application environment.
	 * @param title The string to show in ProgressDialog title.
	 * @param message The string to show in ProgressDialog message.
	 * @param indeterminate If true, the dialog will be indeterminate.
	 * @param cancelable If true, this dialog is cancelable.
	 * @return Return instance of IOTCProgressDialog.
	 */
	public static IOTCProgressDialog show(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable) {

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		progressDialog = new IOTCProgressDialog(context);

		if (message != null) {
			progressDialog.setMessage(message);
		}

		if (title != null) {
			progressDialog.setTitle(title);
		}

		progressDialog.setCancelable(cancelable);
		progressDialog.setIndeterminate(indeterminate);
		progressDialog.show();

		return progressDialog;
	}

	/**
	 * Consumes every touch event, so this progress dialog can not be affected by touch events.
	 */
	@Override 
    public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
	
	/**
	 * The last dialog returned by show(); it is replaced on each call and is never cleared, so it
	 * keeps its Context alive after dismissal.
	 */
	private static IOTCProgressDialog progressDialog;
}
