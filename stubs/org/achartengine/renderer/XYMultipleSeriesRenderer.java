/*
 * Stand-in for AChartEngine's XYMultipleSeriesRenderer (not served here): the chart's axes, labels,
 * margins, legend and colours, and one XYSeriesRenderer per series. Settings the drawing does
 * not use (zoom, pan, click, grid, label counts, Y labels, titles) are taken and ignored.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
	public enum Orientation {
		HORIZONTAL, VERTICAL
	}

	final List<XYSeriesRenderer> mRenderers = new ArrayList<XYSeriesRenderer>();
	final TreeMap<Double, String> mXTextLabels = new TreeMap<Double, String>();
	public double mXMin = Double.NaN, mXMax = Double.NaN, mYMin = Double.NaN, mYMax = Double.NaN;
	public int mAxesColor = Color.LTGRAY, mXLabelsColor = Color.LTGRAY;
	public int mBackgroundColor = Color.TRANSPARENT;
	public boolean mApplyBackgroundColor, mShowLegend = true, mAntialiasing = true;
	public float mLabelsTextSize = 10;
	public int[] mMargins = { 20, 30, 10, 20 };
	public double mBarSpacing;
	public Paint.Align mXLabelsAlign = Paint.Align.CENTER;

	public void addSeriesRenderer(XYSeriesRenderer r) {
		mRenderers.add(r);
	}

	public XYSeriesRenderer getSeriesRendererAt(int i) {
		return mRenderers.get(i);
	}

	public int getSeriesRendererCount() {
		return mRenderers.size();
	}

	public synchronized void addXTextLabel(double x, String text) {
		mXTextLabels.put(x, text);
	}

	public synchronized void clearXTextLabels() {
		mXTextLabels.clear();
	}

	public synchronized TreeMap<Double, String> getXTextLabels() {
		return new TreeMap<Double, String>(mXTextLabels);
	}

	public void setXAxisMin(double v) { mXMin = v; }
	public void setXAxisMax(double v) { mXMax = v; }
	public void setYAxisMin(double v) { mYMin = v; }
	public void setYAxisMax(double v) { mYMax = v; }
	public void setXLabels(int n) { }
	public void setYLabels(int n) { }
	public void setAxesColor(int c) { mAxesColor = c; }
	public void setXLabelsColor(int c) { mXLabelsColor = c; }
	public void setYLabelsColor(int scale, int c) { }
	public void setXLabelsAlign(Paint.Align a) { mXLabelsAlign = a; }
	public void setYLabelsAlign(Paint.Align a) { }
	public void setYLabelsAlign(Paint.Align a, int scale) { }
	public void setBackgroundColor(int c) { mBackgroundColor = c; }
	public void setApplyBackgroundColor(boolean b) { mApplyBackgroundColor = b; }
	/**
	 * The margin colour, typeface, orientation, legend fitting and height, and scroll mode are
	 * also dropped, so margins get no colour of their own and a VERTICAL chart is still drawn
	 * upright, unlike AChartEngine, which applies them.
	 */
	public void setMarginsColor(int c) { }
	public void setMargins(int[] m) { mMargins = m; }
	public void setShowLegend(boolean b) { mShowLegend = b; }
	public void setShowGrid(boolean b) { }
	public void setShowGridX(boolean b) { }
	public void setShowGridY(boolean b) { }
	public void setLabelsTextSize(float s) { mLabelsTextSize = s; }
	public void setAxisTitleTextSize(float s) { }
	public void setChartTitleTextSize(float s) { }
	public void setAntialiasing(boolean b) { mAntialiasing = b; }
	public void setBarSpacing(double s) { mBarSpacing = s; }
	public void setTextTypeface(String family, int style) { }
	public void setOrientation(Orientation o) { }
	public void setFitLegend(boolean b) { }
	public void setLegendHeight(int h) { }
	public void setShowCustomTextGrid(boolean b) { }
	public void setInScroll(boolean b) { }
	public void setZoomEnabled(boolean b) { }
	public void setZoomEnabled(boolean x, boolean y) { }
	public void setZoomButtonsVisible(boolean b) { }
	public void setExternalZoomEnabled(boolean b) { }
	public void setPanEnabled(boolean x, boolean y) { }
	public void setClickEnabled(boolean b) { }
}
