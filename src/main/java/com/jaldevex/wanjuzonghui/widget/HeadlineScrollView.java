/*
 * Scroll view whose own scrolling can be switched off, and while it is off, its touch events are
 * handed to a chosen view.
 */
package com.jaldevex.wanjuzonghui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class HeadlineScrollView extends ScrollView {
    private boolean	isScrollDisable;
    private View	fouceView;
    
    public HeadlineScrollView(Context context) {
        this(context, null);
    }
    
    public HeadlineScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.scrollViewStyle);
    }

    public HeadlineScrollView(Context context, AttributeSet atts, int defStyle) {
        super(context, atts, defStyle);
		if (isInEditMode()) return;
    }

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result;
		// While scrolling is disabled, touches are forwarded to the focus view
		if (isScrollDisable && null != fouceView) {
			fouceView.onTouchEvent(ev);
			// The scroll view reports the event as consumed, whatever the focus view returned, so
			// it does not scroll.
			result = true;
		}
		else {
			result = super.onTouchEvent(ev);
		}
		return result;
	}

	/**
	 * Both values are replaced together; disabling with a null view still leaves normal scrolling,
	 * because forwarding needs a non-null view.
	 */
	public void setScrollDisable(View v, boolean disable) {
		fouceView = v;
		isScrollDisable = disable;
	}

	@Override
	public boolean isInEditMode() {
		return true;
	}
}
