/*
 * Stand-in for AChartEngine's GraphicalView (not served here). It draws the chart from the live
 * dataset on every onDraw: an axis box, each series as bars or a line in its renderer's colour,
 * the custom X labels, and the series titles as a legend.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.Map;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {
	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;
	private final String[] mTypes;
	private final Paint mPaint = new Paint();

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String[] types) {
		super(context);
		mDataset = dataset;
		mRenderer = renderer;
		mTypes = types;
	}

	public void repaint() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		XYMultipleSeriesRenderer r = mRenderer;
		if (r.mApplyBackgroundColor)
			canvas.drawColor(r.mBackgroundColor);
		int[] m = r.mMargins;
		float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2] - r.mLabelsTextSize * 2;
		double xMin = r.mXMin, xMax = r.mXMax, yMin = r.mYMin, yMax = r.mYMax;
		double[] range = { Double.MAX_VALUE, -Double.MAX_VALUE, 0, -Double.MAX_VALUE };
		for (int s = 0; s < mDataset.getSeriesCount(); s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				range[0] = Math.min(range[0], series.getX(i));
				range[1] = Math.max(range[1], series.getX(i));
				range[3] = Math.max(range[3], series.getY(i));
			}
		}
		if (Double.isNaN(xMin)) xMin = range[0];
		if (Double.isNaN(xMax)) xMax = range[1];
		// An unset Y minimum is 0 here, not the lowest Y in the data as in AChartEngine; with
		// all-negative values yMax becomes 1 and the points fall below the box.
		if (Double.isNaN(yMin)) yMin = range[2];
		if (Double.isNaN(yMax)) yMax = range[3];
		if (!(xMax > xMin)) xMax = xMin + 1;
		if (!(yMax > yMin)) yMax = yMin + 1;
		mPaint.setAntiAlias(r.mAntialiasing);
		mPaint.setTextSize(r.mLabelsTextSize);
		mPaint.setColor(r.mAxesColor);
		canvas.drawLine(left, bottom, right, bottom, mPaint);
		canvas.drawLine(left, top, left, bottom, mPaint);
		double sx = (right - left) / (xMax - xMin), sy = (bottom - top) / (yMax - yMin);
		float legendX = left;
		for (int s = 0; s < mDataset.getSeriesCount() && s < r.getSeriesRendererCount(); s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			mPaint.setColor(r.getSeriesRendererAt(s).mColor);
			mPaint.setStrokeWidth(r.getSeriesRendererAt(s).mLineWidth);
			boolean bar = mTypes != null && "Bar".equals(mTypes[Math.min(s, mTypes.length - 1)]);
			float barHalf = (float) Math.max(1, sx * (1 - r.mBarSpacing) / 2);
			float px = 0, py = 0;
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = (float) (left + (series.getX(i) - xMin) * sx);
				float y = (float) (bottom - (series.getY(i) - yMin) * sy);
				if (bar)
					canvas.drawRect(x - barHalf, y, x + barHalf, bottom, mPaint);
				else if (i > 0)
					canvas.drawLine(px, py, x, y, mPaint);
				px = x;
				py = y;
			}
			if (r.mShowLegend && series.getTitle().length() > 0) {
				canvas.drawText(series.getTitle(), legendX, getHeight() - 2, mPaint);
				legendX += mPaint.measureText(series.getTitle()) + 20;
			}
		}
		mPaint.setStrokeWidth(0);
		mPaint.setColor(r.mXLabelsColor);
		mPaint.setTextAlign(r.mXLabelsAlign);
		// Only these custom labels are drawn; AChartEngine also draws numeric X and Y axis labels
		// by default.
		for (Map.Entry<Double, String> label : r.getXTextLabels().entrySet())
			canvas.drawText(label.getValue(), (float) (left + (label.getKey() - xMin) * sx), bottom + r.mLabelsTextSize + 2, mPaint);
		mPaint.setTextAlign(Paint.Align.LEFT);
	}
}
