package com.jaldevex.wanjuzonghui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Base screen with a confirm dialog.
 */
public class BaseActivity extends Activity {

	/**
	 * Shows a dialog with the title and message; the negative button only closes it, the
	 * positive one calls positiveListener.
	 */
	protected void showDialog(String title, String msg, int negativeTextRes, int positiveTextRes,
			DialogInterface.OnClickListener positiveListener) {
		// A null listener on the negative button lets the dialog close with no further action.
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
				.setNegativeButton(negativeTextRes, null)
				.setPositiveButton(positiveTextRes, positiveListener).show();
	}
}
