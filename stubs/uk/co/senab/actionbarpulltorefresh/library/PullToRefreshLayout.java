// Stands in for PullToRefreshLayout of the ActionBar-PullToRefresh library (uk.co.senab.actionbarpulltorefresh):
// pulling its content down from the top starts a refresh; a bar on top shows while refreshing.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

	private OnRefreshListener listener;
	private boolean refreshing;
	private float downY;
	private final float pullDistance = 64 * getResources().getDisplayMetrics().density;
	private final Paint paint = new Paint();
	private final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF33B5E5);
		setWillNotDraw(false);
	}

	void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		invalidate();
	}

	public void setRefreshComplete() {
		setRefreshing(false);
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	private boolean atTop() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == VISIBLE && child.canScrollVertically(-1)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - downY > slop && atTop() && !refreshing;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getY() - downY > pullDistance && !refreshing) {
			setRefreshing(true);
			if (listener != null) {
				listener.onRefreshStarted(this);
			}
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (refreshing) {
			// Only a thin bar across this layout's top is drawn here; the real library shows its
			// header view, with a progress bar, over the action bar.
			canvas.drawRect(0, 0, getWidth(), pullDistance / 16, paint);
		}
	}
}
