package br.com.lanvelio;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the header of the section in view drawn on top of the list; the next header
 * pushes it up as it arrives.
 */
public class PinnedSectionListView extends ListView {

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private View pinned;
	private int pinnedPosition = -1;
	private int pinnedTop;
	private boolean downOnPinned;

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		updatePinned();
		if (pinned != null) {
			canvas.save();
			canvas.translate(getListPaddingLeft(), pinnedTop);
			pinned.draw(canvas);
			canvas.restore();
		}
	}

	private boolean isPinned(int position) {
		PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) getAdapter();
		return adapter.isItemViewTypePinned(adapter.getItemViewType(position));
	}

	private void updatePinned() {
		int first = getFirstVisiblePosition();
		int section = -1;
		if (getAdapter() instanceof PinnedSectionListAdapter && getChildCount() > 0) {
			for (int i = first; i >= 0 && section < 0; i--) {
				if (isPinned(i)) {
					section = i;
				}
			}
		}
		// A header that is wholly in view needs no copy on top.
		if (section < 0 || section == first && getChildAt(0).getTop() >= getListPaddingTop()) {
			pinned = null;
			pinnedPosition = -1;
			return;
		}
		if (section != pinnedPosition || pinned == null) {
			pinned = getAdapter().getView(section, pinned, this);
			pinned.measure(MeasureSpec.makeMeasureSpec(getWidth() - getListPaddingLeft() - getListPaddingRight(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			pinned.layout(0, 0, pinned.getMeasuredWidth(), pinned.getMeasuredHeight());
			pinnedPosition = section;
		}
		pinnedTop = getListPaddingTop();
		for (int i = 1; i < getChildCount(); i++) {
			if (isPinned(first + i)) {
				pinnedTop = Math.min(pinnedTop, getChildAt(i).getTop() - pinned.getHeight());
				break;
			}
		}
	}

	/**
	 * A tap on the pinned header must not click the row hidden under it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downOnPinned = pinned != null && ev.getY() < pinnedTop + pinned.getHeight();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		return !downOnPinned && super.performItemClick(view, position, id);
	}
}
