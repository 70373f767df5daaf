package com.jaldevex.wanjuzonghui.widget.dropview;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * Base of the drop-down popups: the popup window that a subclass creates, and its dismiss.
 */
public class DropDownView {

	protected PopupWindow popupWindow;

	public DropDownView(Context context) {
	}

	public void dismiss() {
		// Does nothing when a subclass has made no popup yet or the popup is already hidden.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
