package spm285.apower.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A single-line text view for scrolling (marquee) captions.
 */
public class MarqueeTextView extends TextView {
	/**
	 * Only the XML constructor exists, so this view is meant for inflating from layouts.
	 */
	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
