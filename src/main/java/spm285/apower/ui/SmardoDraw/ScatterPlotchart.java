/*
 * Custom LinearLayout that inflates the scatterplotchart layout and adds it as its child.
 */
package spm285.apower.ui.SmardoDraw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import stt.spm285.apower.R;

public class ScatterPlotchart extends LinearLayout {
    public ScatterPlotchart(Context context) {
        super(context);
        // With a null root, the layout's own root layout_ attributes are not applied.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.scatterplotchart, null);
        this.addView(rootView);
    }
}
