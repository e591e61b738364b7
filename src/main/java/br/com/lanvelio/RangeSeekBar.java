/*
 * Draws a grey track with a colored segment and two round thumbs, and turns touches into a
 * selected range. Values go through toX and toValue, which map between the absolute bounds and a
 * track inset by one thumb radius at each end. A touch down picks a thumb and records the current
 * range. Moves and the release then move that thumb. A release or cancel clears the press and
 * notifies the listener if the range differs from the recorded one.
 */
package br.com.lanvelio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that pick a range of whole steps (Integers) between absoluteMin and absoluteMax. The
 * listener hears the new range when a dragged thumb is let go.
 */
public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private final T absoluteMin, absoluteMax;
	/**
	 * The selection as doubles; touch drags round them to whole steps, but the setters do not
	 * round.
	 */
	private double min, max;
	private final float radius;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// 0 none, 1 min thumb, 2 max thumb
	private int pressed;
	/**
	 * The range at touch down, compared at release so that a drag which changes nothing notifies
	 * nobody.
	 */
	private double downMin, downMax;
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
		super(context);
		this.absoluteMin = absoluteMin;
		this.absoluteMax = absoluteMax;
		min = absoluteMin.doubleValue();
		max = absoluteMax.doubleValue();
		radius = 12 * getResources().getDisplayMetrics().density;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	/**
	 * Kept within the bounds and not above the selected maximum.
	 */
	public void setSelectedMinValue(T value) {
		// Example with bounds 0..8 and max 5: value 7 gives min(7, 5) = 5, then max(0, 5) = 5.
		min = Math.max(absoluteMin.doubleValue(), Math.min(value.doubleValue(), max));
		invalidate();
	}

	/**
	 * Kept within the bounds and not below the selected minimum.
	 */
	public void setSelectedMaxValue(T value) {
		max = Math.min(absoluteMax.doubleValue(), Math.max(value.doubleValue(), min));
		invalidate();
	}

	@SuppressWarnings("unchecked")
	private T valueOf(double v) {
		return (T) Integer.valueOf((int) v);
	}

	private float toX(double value) {
		double span = absoluteMax.doubleValue() - absoluteMin.doubleValue();
		// Example with bounds 0..8, width 200 and radius 12: value 4 gives 12 + 4 / 8 * 176 = 100.
		return (float) (radius + (value - absoluteMin.doubleValue()) / span * (getWidth() - 2 * radius));
	}

	private double toValue(float x) {
		// Clamping to 0..1 keeps touches past either end on the bounds; with the numbers above,
		// toValue(100) gives f = 0.5 and round(4) = 4.
		double f = Math.max(0, Math.min(1, (x - radius) / (getWidth() - 2 * radius)));
		return Math.round(absoluteMin.doubleValue() + f * (absoluteMax.doubleValue() - absoluteMin.doubleValue()));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize((int) (16 * radius), widthMeasureSpec), resolveSize((int) (3 * radius), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		paint.setStrokeWidth(radius / 2);
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(radius, y, getWidth() - radius, y, paint);
		paint.setColor(0xFF33B5E5);
		canvas.drawLine(toX(min), y, toX(max), y, paint);
		paint.setColor(pressed == 1 ? Color.DKGRAY : Color.GRAY);
		canvas.drawCircle(toX(min), y, radius, paint);
		paint.setColor(pressed == 2 ? Color.DKGRAY : Color.GRAY);
		canvas.drawCircle(toX(max), y, radius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		float x = event.getX();
		if (action == MotionEvent.ACTION_DOWN) {
			float dMin = Math.abs(x - toX(min)), dMax = Math.abs(x - toX(max));
			// Thumbs on one spot: the side touched tells which one moves
			pressed = Math.min(dMin, dMax) > 2 * radius ? 0 : dMin < dMax || dMin == dMax && x < toX(min) ? 1 : 2;
			downMin = min;
			downMax = max;
			// Keeps a parent, such as a scrolling list, from taking over the drag while a thumb is
			// held.
			getParent().requestDisallowInterceptTouchEvent(pressed != 0);
		}
		if (pressed == 0) {
			// A down that is not consumed means the view gets no later events of that gesture.
			return false;
		}
		if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
			if (pressed == 1) {
				min = Math.min(toValue(x), max);
			} else {
				max = Math.max(toValue(x), min);
			}
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			pressed = 0;
			if (listener != null && (min != downMin || max != downMax)) {
				listener.onRangeSeekBarValuesChanged(this, valueOf(min), valueOf(max));
			}
		}
		invalidate();
		return true;
	}
}
