/*
 * Draws one light grey oval centred in the view, 3r wide and r tall, with r a quarter of the
 * shorter side; in a 100 by 100 view it spans x 12.5 to 87.5 and y 37.5 to 62.5.
 */
package spm285.apower.sensor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The weather picture for a mild reading: a cloud.
 */
public class CloudView extends View {
	int strokeColor = Color.LTGRAY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CloudView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 4;
		paint.setColor(strokeColor);
		canvas.drawOval(w / 2 - 1.5f * r, h / 2 - r / 2, w / 2 + 1.5f * r, h / 2 + r / 2, paint);
	}
}
