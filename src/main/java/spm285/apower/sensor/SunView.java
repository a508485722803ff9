/*
 * Draws a filled circle at the view's centre whose radius is a quarter of the shorter side, so in
 * a 200 by 80 view the radius is 20 and the disc is 40 across.
 */
package spm285.apower.sensor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The weather picture for a hot, sunny reading: a sun.
 */
public class SunView extends View {
	public int strokeColor = Color.parseColor("#FFB300");
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SunView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 4;
		paint.setColor(strokeColor);
		canvas.drawCircle(w / 2, h / 2, r, paint);
	}
}
