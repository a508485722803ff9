/*
 * Draws three horizontal lines, each 3r long and r/4 thick, spaced r/1.5 apart around the centre,
 * with r a quarter of the shorter side. In a 120 by 120 view, r is 30, so the lines sit at y 40,
 * 60 and 80 and are 7.5 thick.
 */
package spm285.apower.sensor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The weather picture for a cool reading: wind lines.
 */
public class WindView extends View {
	int strokeColor = Color.parseColor("#90A4AE");
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WindView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 4;
		paint.setColor(strokeColor);
		paint.setStrokeWidth(r / 4);
		for (int i = -1; i <= 1; i++)
			canvas.drawLine(w / 2 - 1.5f * r, h / 2 + i * r / 1.5f, w / 2 + 1.5f * r, h / 2 + i * r / 1.5f, paint);
	}
}
