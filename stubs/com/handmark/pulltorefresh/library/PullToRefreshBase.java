/*
 * Stand-in for the pull-to-refresh library (no served jar): a host around one refreshable view
 * that calls its listener when the user pulls down from the top.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int PULL_DISTANCE = 80;
	private final T mRefreshableView;
	private OnRefreshListener<T> mListener;
	private float mDownY = -1;
	private boolean mRefreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mRefreshableView = createRefreshableView(context, attrs);
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPull();

	/** Children that a layout gives this view go into the refreshable view. */
	@Override
	public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
		((android.view.ViewGroup) mRefreshableView).addView(child, params);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	/**
	 * Only clears the flag that blocks a new refresh; the library's version also resets its pull
	 * header, which this stub never shows.
	 */
	public final void onRefreshComplete() {
		mRefreshing = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			mDownY = isReadyForPull() ? ev.getY() : -1;
		return mDownY >= 0 && ev.getAction() == MotionEvent.ACTION_MOVE && ev.getY() - mDownY > PULL_DISTANCE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP && mDownY >= 0 && ev.getY() - mDownY > PULL_DISTANCE && !mRefreshing
				&& mListener != null) {
			mRefreshing = true;
			mListener.onRefresh(this);
		}
		return true;
	}
}
