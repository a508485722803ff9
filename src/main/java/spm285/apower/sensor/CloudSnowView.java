/*
 * Draws a grey oval cloud 3r wide and r tall that ends at the centre line, then three blue dots
 * below it, with r a quarter of the shorter side.
 */
package spm285.apower.sensor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The weather picture for a cold reading: a cloud with snow under it.
 */
public class CloudSnowView extends View {
	int strokeColor = Color.parseColor("#B0BEC5");
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CloudSnowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 4;
		paint.setColor(strokeColor);
		canvas.drawOval(w / 2 - 1.5f * r, h / 2 - r, w / 2 + 1.5f * r, h / 2, paint);
		paint.setColor(Color.parseColor("#4FC3F7"));
		// In a 200 by 100 view, r is 25, so the dots fall at x 75, 100 and 125 and y 62.5, with
		// radius 5.
		for (int i = -1; i <= 1; i++)
			canvas.drawCircle(w / 2 + i * r, h / 2 + r / 2, r / 5, paint);
	}
}
