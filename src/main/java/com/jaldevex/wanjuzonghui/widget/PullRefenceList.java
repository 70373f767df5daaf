/*
 * Tracks a finger drag in onTouchEvent through four states, turning the downward distance into the
 * top padding of a header wrapper so the header slides into view. A release at or past the
 * header's height fires onRefresh and leaves the header showing until onRefreshComplete hides it
 * again.
 */
package com.jaldevex.wanjuzonghui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh: pulling the top of the list down past its header and letting go
 * calls the OnRefreshListener until onRefreshComplete. Its "more" footer, hidden until showFoot,
 * calls the foot click listener.
 */
public class PullRefenceList extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * IDLE, then PULL or RELEASE while dragging, REFRESHING after a release past the threshold,
	 * and IDLE again on onRefreshComplete.
	 */
	private static final int IDLE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	private final TextView mHeader;
	private final TextView mFoot;
	private final int mHeaderHeight;
	private OnRefreshListener mRefreshListener;
	private int mState = IDLE;
	/**
	 * Y where the pull began, or -1 when the drag did not start at the top.
	 */
	private float mStartY = -1;

	public PullRefenceList(Context context) {
		this(context, null);
	}

	public PullRefenceList(Context context, AttributeSet attrs) {
		super(context, attrs);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		// The header is 48 dp: at density 2, pad is 24 px and the height 96 px.
		mHeaderHeight = pad * 4;
		mHeader = row(context, pad);
		mHeader.setHeight(mHeaderHeight);
		LinearLayout header = new LinearLayout(context);
		header.addView(mHeader, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
		// Negative top padding on the wrapper pushes the header above the list's top edge, hiding
		// it.
		setHeaderPadding(-mHeaderHeight);
		addHeaderView(header, null, false);

		mFoot = row(context, pad);
		mFoot.setText("更多");
		mFoot.setVisibility(View.GONE);
		LinearLayout foot = new LinearLayout(context);
		foot.addView(mFoot, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addFooterView(foot, null, false);
	}

	private static TextView row(Context context, int pad) {
		TextView v = new TextView(context);
		v.setGravity(Gravity.CENTER);
		v.setPadding(pad, pad, pad, pad);
		v.setTextColor(0xFF555555);
		return v;
	}

	private void setHeaderPadding(int top) {
		((View) mHeader.getParent()).setPadding(0, top, 0, 0);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setFootOnClickListener(View.OnClickListener listener) {
		mFoot.setOnClickListener(listener);
	}

	public void showFoot() {
		mFoot.setVisibility(View.VISIBLE);
	}

	public void hiddenFoot() {
		mFoot.setVisibility(View.GONE);
	}

	public void onRefreshComplete() {
		mState = IDLE;
		setHeaderPadding(-mHeaderHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While refreshing, or with no listener, touches just scroll.
		if (mState == REFRESHING || mRefreshListener == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mStartY < 0 && getFirstVisiblePosition() == 0) {
				mStartY = ev.getY();
			}
			// Half the finger travel: dragging 200 px down with a 96 px header gives 100, which
			// reaches RELEASE.
			int pulled = mStartY < 0 ? 0 : (int) ((ev.getY() - mStartY) / 2);
			if (pulled > 0 && getFirstVisiblePosition() == 0) {
				mState = pulled >= mHeaderHeight ? RELEASE : PULL;
				mHeader.setText(mState == RELEASE ? "松开刷新" : "下拉刷新");
				setHeaderPadding(pulled - mHeaderHeight);
				// Keeps the list at its top and consumes the event so the list does not also
				// scroll.
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			if (mState == RELEASE) {
				mState = REFRESHING;
				mHeader.setText("正在刷新...");
				setHeaderPadding(0);
				mRefreshListener.onRefresh();
				return true;
			}
			// Let go short of the threshold: back to IDLE with the header hidden.
			onRefreshComplete();
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
