/*
 * Stand-in for the BadgeView library (not served): a small round count drawn over a target
 * view's corner, laid over it in a FrameLayout that takes the target's place.
 */
package com.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	private final View mTarget;
	private int mPosition = POSITION_TOP_RIGHT;

	public BadgeView(Context context, View target) {
		super(context);
		mTarget = target;
		ShapeDrawable bg = new ShapeDrawable(new OvalShape());
		bg.getPaint().setColor(Color.RED);
		setBackground(bg);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setPadding(8, 2, 8, 2);
		setVisibility(GONE);
	}

	public void setBadgePosition(int position) {
		mPosition = position;
	}

	public void show() {
		// The target is wrapped and the position read only at the first show; the library wraps
		// when constructed and places the badge at each show.
		if (getParent() == null) {
			ViewGroup parent = (ViewGroup) mTarget.getParent();
			int index = parent.indexOfChild(mTarget);
			FrameLayout frame = new FrameLayout(getContext());
			parent.removeView(mTarget);
			parent.addView(frame, index, mTarget.getLayoutParams());
			frame.addView(mTarget, new FrameLayout.LayoutParams(-1, -1));
			frame.addView(this, new FrameLayout.LayoutParams(-2, -2,
					Gravity.TOP | (mPosition == POSITION_TOP_LEFT ? Gravity.LEFT : Gravity.RIGHT)));
		}
		setVisibility(VISIBLE);
	}
}
