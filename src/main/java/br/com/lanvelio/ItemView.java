package br.com.lanvelio;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A list row: its `_` subclass inflates the row layout into it, and the adapter binds it to an item.
 */
public abstract class ItemView<T> extends FrameLayout {

	public ItemView(Context context) {
		super(context);
	}

	public abstract void bind(T item, int position);
}
