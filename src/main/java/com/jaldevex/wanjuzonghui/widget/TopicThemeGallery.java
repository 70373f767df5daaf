/*
 * Turns each fling into a single one-item step of the gallery, whatever its speed.
 */
package com.jaldevex.wanjuzonghui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery of the topic themes; like IndexerBarGallery, a fling moves exactly one theme.
 */
@SuppressWarnings("deprecation")
public class TopicThemeGallery extends Gallery {

	public TopicThemeGallery(Context context) {
		super(context);
	}

	public TopicThemeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A finger moving right (e2 to the right of e1) sends DPAD_LEFT to step to the previous
		// item, and a move left steps to the next; velocity is ignored.
		onKeyDown(e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		// Gallery's own fling is never called, so no momentum scroll follows the single step.
		return true;
	}
}
