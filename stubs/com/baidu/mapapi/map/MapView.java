package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's map view (a renderer): a plain placeholder that holds its
 * centre point and draws a marker with the point's coordinates at its centre.
 */
public class MapView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private GeoPoint center;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE8EEF2);
		paint.setTextSize(14 * getResources().getDisplayMetrics().density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setCenter(GeoPoint point) {
		center = point;
		invalidate();
	}

	public GeoPoint getCenter() {
		return center;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (center == null) {
			return;
		}
		float x = getWidth() / 2f, y = getHeight() / 2f, r = paint.getTextSize() * 0.6f;
		paint.setColor(Color.RED);
		canvas.drawCircle(x, y - r, r, paint);
		paint.setStrokeWidth(r / 3);
		canvas.drawLine(x, y - r, x, y + r / 2, paint);
		paint.setColor(Color.DKGRAY);
		canvas.drawText(center.getLatitudeE6() / 1e6 + ", " + center.getLongitudeE6() / 1e6, x, y + 2 * r, paint);
	}
}
