/* Stand-in for AChartEngine's XYSeries (not served by any registry here): a titled list of points, kept in x order. */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
	private final String mTitle;
	private final List<double[]> mPoints = new ArrayList<double[]>();

	public XYSeries(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public synchronized void add(double x, double y) {
		int at = mPoints.size();
		while (at > 0 && mPoints.get(at - 1)[0] > x)
			at--;
		mPoints.add(at, new double[] { x, y });
	}

	public synchronized void clear() {
		mPoints.clear();
	}

	public synchronized int getItemCount() {
		return mPoints.size();
	}

	public synchronized double getX(int i) {
		return mPoints.get(i)[0];
	}

	public synchronized double getY(int i) {
		return mPoints.get(i)[1];
	}
}
