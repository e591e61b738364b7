/*
 * Adapter that shows ChatMessage items as CostsItemView rows and gives each row the
 * CostsItemListener so value changes reach the owner.
 */
package br.com.lansavel.gui.adapter;

import android.content.Context;

import br.com.lanvelio.GenericBaseAdapter;
import br.com.lanvelio.ItemView;
import br.com.lansavel.gui.view.CostsItemView;
import br.com.lansavel.gui.view.CostsItemView_;
import br.com.lansavel.model.ChatMessage;
import br.com.lansavel.model.PrefUser_;

public class CostsAdapter extends GenericBaseAdapter<ChatMessage> {

	Context context;

	PrefUser_ prefs;

	public void init() {}

	@Override
	public ItemView<ChatMessage> buildItemView() {
		CostsItemView costsItemView = CostsItemView_.build(context);

		// The listener is captured when the row is built. setCostsItemListener therefore has to
		// come before rows are created; rows built earlier keep the old value, or null if none was
		// set.
		costsItemView.setOnClickListener(listener);

		return costsItemView;
	}

	/********************* COSTS ITEM LISTENER **********************/

	private CostsItemListener listener;

	public interface CostsItemListener {
		public void onValueUpdated(ChatMessage chatMessage, CostsItemView view);
	}

	public void setCostsItemListener(CostsItemListener listener) {
		this.listener = listener;
	}

}
