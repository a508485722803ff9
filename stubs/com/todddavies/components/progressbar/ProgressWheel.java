/*
 * Stand-in for the ProgressWheel widget (not served): a ring (rim), an arc (bar) that turns while
 * spinning, and a text in the middle.
 */
package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {
	private final Paint mRim = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBar = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String mLabel = "";
	private boolean mSpinning;
	private int mAngle;

	public ProgressWheel(Context context, AttributeSet attrs) {
		// XML attributes are not read, so colours, widths and text come only from the fixed values
		// below and the setters; the library's widget reads them from its styled attributes.
		super(context, attrs);
		mRim.setStyle(Paint.Style.STROKE);
		mRim.setStrokeWidth(12);
		mRim.setColor(Color.LTGRAY);
		mBar.setStyle(Paint.Style.STROKE);
		mBar.setStrokeWidth(12);
		mBar.setColor(Color.BLUE);
		mText.setTextAlign(Paint.Align.CENTER);
		mText.setTextSize(36);
		mText.setColor(Color.BLACK);
	}

	public void setText(String text) {
		mLabel = text;
		invalidate();
	}

	public void setTextColor(int color) {
		mText.setColor(color);
		invalidate();
	}

	public void setRimColor(int color) {
		mRim.setColor(color);
		invalidate();
	}

	public void setBarColor(int color) {
		mBar.setColor(color);
		invalidate();
	}

	public void spin() {
		mSpinning = true;
		invalidate();
	}

	public void stopSpinning() {
		mSpinning = false;
		mAngle = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = Math.min(getWidth(), getHeight()) / 2f - 8;
		RectF box = new RectF(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
		canvas.drawArc(box, 0, 360, false, mRim);
		canvas.drawArc(box, mAngle - 90, mSpinning ? 90 : 360, false, mBar);
		canvas.drawText(mLabel, getWidth() / 2f, getHeight() / 2f + mText.getTextSize() / 3, mText);
		if (mSpinning) {
			mAngle = (mAngle + 10) % 360;
			postInvalidateDelayed(30);
		}
	}
}
