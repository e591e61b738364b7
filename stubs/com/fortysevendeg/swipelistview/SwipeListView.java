// Stands in for com.fortysevendeg.swipelistview.SwipeListView (SwipeListView library): a ListView whose rows
// slide their front view left, by a swipe, to show the back view under it; a row tap is a front view click.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Rows name their sliding part with the id "front" (the library's swipeFrontView).
 */
public class SwipeListView extends ListView {

	private BaseSwipeListViewListener swipeListener;
	private OnItemClickListener itemClickListener;
	private int offsetLeft;
	private int openedPosition = INVALID_POSITION;
	private float downX, downY;
	private final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Item clicks, and front views calling getOnItemClickListener, reach onClickFrontView first.
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (swipeListener != null) {
					swipeListener.onClickFrontView(position);
				}
				if (itemClickListener != null) {
					itemClickListener.onItemClick(parent, view, position, id);
				}
			}
		});
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		swipeListener = listener;
	}

	/**
	 * How much of the front view stays in view when its row is open.
	 */
	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = (int) offsetLeft;
	}

	public void closeOpenedItems() {
		openedPosition = INVALID_POSITION;
		requestLayout();
	}

	private float swipe(MotionEvent ev) {
		float dx = ev.getX() - downX;
		return Math.abs(dx) > slop && Math.abs(dx) > Math.abs(ev.getY() - downY) ? dx : 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		}
		return swipe(ev) != 0 || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dx = swipe(ev);
		if (dx == 0) {
			return super.onTouchEvent(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			int position = pointToPosition((int) downX, (int) downY);
			openedPosition = dx < 0 ? position : INVALID_POSITION;
			requestLayout();
		}
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		return true;
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		int frontId = getResources().getIdentifier("front", "id", getContext().getPackageName());
		for (int i = 0; i < getChildCount(); i++) {
			View front = getChildAt(i).findViewById(frontId);
			if (front != null) {
				front.setTranslationX(getFirstVisiblePosition() + i == openedPosition ? offsetLeft - front.getWidth() : 0);
			}
		}
	}
}
