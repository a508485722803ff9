/* Stand-in for AChartEngine's XYSeriesRenderer (not served here): how one series is drawn. */
package org.achartengine.renderer;

import android.graphics.Color;

public class XYSeriesRenderer {
	public int mColor = Color.BLUE;
	public boolean mFillPoints;
	public float mLineWidth = 1;
	public boolean mDisplayChartValues;

	public void setColor(int color) {
		mColor = color;
	}

	public void setFillPoints(boolean fill) {
		mFillPoints = fill;
	}

	public void setLineWidth(float width) {
		mLineWidth = width;
	}

	public void setDisplayChartValues(boolean display) {
		mDisplayChartValues = display;
	}
}
