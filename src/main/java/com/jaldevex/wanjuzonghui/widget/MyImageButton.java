package com.jaldevex.wanjuzonghui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Image button of a weibo account: a green corner mark when the account is bound, a grey one
 * when it is not.
 */
public class MyImageButton extends ImageButton {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mIsLogin;

	public MyImageButton(Context context) {
		this(context, null);
	}

	public MyImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIsLogin(boolean isLogin) {
		mIsLogin = isLogin;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The mark is drawn after the image, so it appears on top.
		super.onDraw(canvas);
		// The radius is a sixth of the shorter side, and the center sits 1.2 r from the top and
		// right edges. For example, a 60 px button gives r = 10 and the center at (width - 12,
		// 12).
		float r = Math.min(getWidth(), getHeight()) / 6f;
		mPaint.setColor(mIsLogin ? 0xFF2E9E3E : 0xFF9E9E9E);
		canvas.drawCircle(getWidth() - r * 1.2f, r * 1.2f, r, mPaint);
	}
}
