/* Stand-in for AChartEngine's XYSeriesRenderer (not served here): how one series is drawn (point fill and value labels are not drawn). */
package org.achartengine.renderer;

import android.graphics.Color;

public class XYSeriesRenderer {
	public int mColor = Color.BLUE;
	public float mLineWidth = 1;

	public void setColor(int color) {
		mColor = color;
	}

	public void setFillPoints(boolean fill) {
	}

	public void setLineWidth(float width) {
		mLineWidth = width;
	}

	public void setDisplayChartValues(boolean display) {
	}
}
