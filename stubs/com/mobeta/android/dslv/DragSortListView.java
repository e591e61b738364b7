// Stands in for com.mobeta.android.dslv.DragSortListView (drag-sort-listview library): with drag on, a pressed
// row follows the finger, and letting it go over another row's place drops it there.
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {

	public interface DragSortListener {

		void drag(int from, int to);

		void drop(int from, int to);

		void remove(int which);
	}

	private boolean dragEnabled = true;
	private DragSortListener listener;
	private int from = INVALID_POSITION, to;
	private float downY;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	public boolean isDragEnabled() {
		return dragEnabled;
	}

	public void setDragSortListener(DragSortListener listener) {
		this.listener = listener;
	}

	/**
	 * The row laid out under y; the dragged row's own offset does not count.
	 */
	private int positionAt(float y) {
		for (int i = 0; i < getChildCount(); i++) {
			if (y >= getChildAt(i).getTop() && y < getChildAt(i).getBottom()) {
				return getFirstVisiblePosition() + i;
			}
		}
		return INVALID_POSITION;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			from = to = dragEnabled ? positionAt(ev.getY()) : INVALID_POSITION;
			downY = ev.getY();
		}
		return from != INVALID_POSITION || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (from == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getActionMasked();
		int position = positionAt(ev.getY());
		if (position != INVALID_POSITION && position != to) {
			to = position;
			if (listener != null) {
				listener.drag(from, to);
			}
		}
		View dragged = getChildAt(from - getFirstVisiblePosition());
		if (dragged != null) {
			// Only the pressed row itself is shifted by the finger's offset here; the real
			// DragSortListView draws a floating copy of the row and moves the other rows aside.
			dragged.setTranslationY(action == MotionEvent.ACTION_MOVE ? ev.getY() - downY : 0);
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (action == MotionEvent.ACTION_UP && listener != null) {
				listener.drop(from, to);
			}
			from = INVALID_POSITION;
		}
		return true;
	}
}
