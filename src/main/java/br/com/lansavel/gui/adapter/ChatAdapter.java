/*
 * Chat list adapter that shows each ChatMessage as one of four row kinds: a message by another
 * user, a message by the current user, a load-more row, or an unread-messages divider. Message
 * rows are built by GenericBaseAdapter through ChatItemView; the two special rows are inflated
 * here. init loads the current user's id from preferences and must run before rows are typed. The
 * registered ChatItemListener receives load-more clicks, and the item views are handed this
 * adapter so they can reach the listener.
 */
package br.com.lansavel.gui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.lanvelio.GenericBaseAdapter;
import br.com.lanvelio.ItemView;
import br.com.lansavel.MyApplication;
import br.com.lansavel.R;
import br.com.lansavel.gui.view.ChatItemView;
import br.com.lansavel.gui.view.ChatItemView_;
import br.com.lansavel.model.ChatMessage;
import br.com.lansavel.model.PrefUser_;

public class ChatAdapter extends GenericBaseAdapter<ChatMessage> {

	private long idUser;

	Context context;

	PrefUser_ prefs;

	public void init() {
		idUser = prefs.id().get();
	}

	@Override
	public ItemView<ChatMessage> buildItemView() {
		ChatItemView chatItemView = ChatItemView_.build(context);
		chatItemView.setAdapter(this);
		return chatItemView;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns, 0 to 3.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		ChatMessage item = getItem(position);
		// Checks run in order. A new-message marker gives 3 even if it has a user. Otherwise a
		// null user gives 2, the load-more row. A user whose id equals idUser gives 1, and any
		// other user gives 0. For example, a message that is not new and is from idUser gives 1.
		return item.isNewMessage() ? 3 : item.getUser() == null ? 2 : item.getUser().getId() == idUser ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;

		// Types 0 and 1 both go to the generic item view. ListView only offers a convertView of
		// the same type, which lets the special-row builders return a non-null convertView
		// unchanged.
		switch (getItemViewType(position)) {

		case 2:
			view = getViewCarregarMais(convertView);
			break;

		case 3:
			view = getViewMensagemNaoLida(convertView);
			break;

		default:
			view = super.getView(position, convertView, parent);
			break;
		}

		return view;
	}

	private View getViewCarregarMais(View carregarMais) {

		if (carregarMais == null) {
			carregarMais = View.inflate(context, R.layout.chat_item_carregar_mais, null);
			// The listener field is read at click time, not at inflation, so a listener set after
			// the row was created still gets the click; with none set, the click does nothing.
			carregarMais.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onLoadMoreButtonClick();
					}
				}
			});
		}

		return carregarMais;
	}

	private View getViewMensagemNaoLida(View mensagemNaoLida) {

		if (mensagemNaoLida == null) {
			mensagemNaoLida = View.inflate(context, R.layout.chat_item_mensagem_nao_lida, null);
			// Typeface and layout are applied only on first inflation, since the divider has no
			// per-item data to rebind.
			TextView textView = (TextView) mensagemNaoLida.findViewById(R.id.txt);
			MyApplication.setTypeface(textView, "Futura Medium Condensed BT.ttf");
		}

		return mensagemNaoLida;
	}

	public void updateItem(int index, ChatMessage chatMessage) {

		// An index at or past the end of the list is ignored rather than appended; a valid index
		// replaces the item and refreshes the list.
		if (index < list.size()) {
			list.set(index, chatMessage);
			notifyDataSetChanged();
		}
	}

	/********************* CHAT ITEM LISTENER **********************/

	ChatItemListener listener;

	public interface ChatItemListener {

		public void onLoadMoreButtonClick();

		public void onLikeButtonClick(ChatMessage chatMessage, ChatItemView view);

		public void onPostItButtonClick(ChatMessage chatMessage, ChatItemView view);

	}

	public void setChatItemListener(ChatItemListener listener) {
		this.listener = listener;
	}

	public ChatItemListener getChatItemListener() {
		return listener;
	}

}
