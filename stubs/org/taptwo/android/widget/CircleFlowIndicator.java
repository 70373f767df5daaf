package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the android-viewflow library's indicator: one dot per screen of its ViewFlow,
 * the selected one filled in a strong colour.
 */
public class CircleFlowIndicator extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewFlow flow;

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 4 * getResources().getDisplayMetrics().density;
	}

	void setViewFlow(ViewFlow flow) {
		this.flow = flow;
		requestLayout();
		invalidate();
	}

	private int count() {
		return flow == null ? 0 : flow.getCount();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int w = (int) (count() * radius * 4) + getPaddingLeft() + getPaddingRight();
		int h = (int) (radius * 2) + 1 + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthSpec), resolveSize(h, heightSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = count();
		float step = radius * 4;
		float x = (getWidth() - n * step) / 2 + step / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < n; i++) {
			paint.setColor(i == flow.getSelectedItemPosition() ? 0xFFFF6600 : 0xFFBBBBBB);
			canvas.drawCircle(x + i * step, y, radius, paint);
		}
	}
}
