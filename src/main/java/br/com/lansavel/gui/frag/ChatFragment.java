/*
 * Chat screen for one component that shows the messages stored in the local database and keeps
 * them in step with the server. Each successful change is written to the database first: the load
 * from the server on open, a sent message, a like, a post-it toggle, a delete, or a push on the
 * component's channel. The list itself is rebuilt only by fillDataFromDatabase, which also adds
 * the load-more row and the unread marker. setComponent must run before the views are bound,
 * because init reads the component.
 */
package br.com.lansavel.gui.frag;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanvelio.PubNubPusher;
import br.com.lansavel.DBOpenHelper;
import br.com.lansavel.MyApplication;
import br.com.lansavel.R;
import br.com.lansavel.conn.Connector;
import br.com.lansavel.enums.Enums;
import br.com.lansavel.gui.adapter.ChatAdapter;
import br.com.lansavel.gui.view.ChatItemView;
import br.com.lansavel.model.ChatMessage;
import br.com.lansavel.model.Component;
import br.com.lansavel.model.Delivery;
import br.com.lansavel.model.PrefUser_;
import br.com.lansavel.model.User;
import br.com.lansavel.util.ComponentHelper;

import com.j256.ormlite.dao.Dao;
import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

@EFragment(R.layout.fragment_chat)
@OptionsMenu(R.menu.menu_sort)
public class ChatFragment extends Fragment implements ChatAdapter.ChatItemListener, AdapterView.OnItemLongClickListener {

	/**
	 * Page step for the load-more row: with 45 stored messages the list shows 20, then 40, then
	 * all 45.
	 */
	private static final int PAGE_SIZE = 20;

	@ViewById
	View btSend;
	@ViewById
	EditText editChat;
	@ViewById(android.R.id.empty)
	TextView empty;
	@ViewById(android.R.id.list)
	ListView list;

	@Pref
	PrefUser_ prefUser;
	@SystemService
	ClipboardManager mClipboardManager;
	@Bean
	ChatAdapter adapter;
	@Bean
	Connector connector;
	@Bean
	ComponentHelper mComponentHelper;

	/**
	 * Kept in the instance state, so init still has the component after the fragment is recreated.
	 */
	@InstanceState
	Component compontent;
	private Pubnub pubnubObject;

	/**
	 * When on, every post-it message shows, with no paging and no unread marker.
	 */
	private boolean isFiltering;
	/** How many of the newest stored messages show; the load-more row adds PAGE_SIZE more. */
	private int shownMessages = PAGE_SIZE;
	/** The previous visit: the unread marker goes before the first later message of another user. */
	private Date lastVisit;

	@AfterViews
	void init() {
		// compontent must be set by now, and its component type must name an Enums.Components
		// constant, or valueOf throws.
		MyApplication.trackScreen(Enums.Components.valueOf(compontent.getComponent_type()).getStringResId());
		adapter.setChatItemListener(this);
		list.setAdapter(adapter);
		list.setEmptyView(empty);
		list.setOnItemLongClickListener(this);
		try {
			// Stored by ComponentHelper in the RSS pattern; none on a first visit.
			lastVisit = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US).parse(prefUser.getSharedPreferences()
					.getString("PREF_PREFIX_COMPONENT_LAST_UPDATE_" + compontent.getId(), ""));
		} catch (Exception e) {
			// Any parse failure lands here; with lastVisit null, no unread marker is placed.
			lastVisit = null;
		}
		// Stored messages show at once, and the server's answer is merged in afterwards.
		fillDataFromDatabase();
		connector.listMessages(compontent.getId(), lastVisit, new ChatCallback(null) {
			@Override
			@SuppressWarnings("unchecked")
			void onSuccess(Object response) {
				// Each received message goes through createOrUpdateMessage, so the post-it and
				// delivery rule also holds for this load.
				for (ChatMessage chatMessage : (List<ChatMessage>) response) {
					createOrUpdateMessage(chatMessage);
				}
				mComponentHelper.setLastUpdateToNow(compontent);
			}
		});
	}

	protected void fillDataFromDatabase() {
		List<ChatMessage> stored = MyApplication.getDBHelper().getChatMessages(compontent.getId());
		List<ChatMessage> rows = new ArrayList<ChatMessage>();
		if (isFiltering) {
			for (ChatMessage chatMessage : stored) {
				if (chatMessage.isPost_it()) {
					rows.add(chatMessage);
				}
			}
		} else {
			// With 45 stored and shownMessages 20, first is 25, so rows 25 to 44 show after one
			// load-more row; with 12 stored, first is 0 and no load-more row is added.
			int first = Math.max(0, stored.size() - shownMessages);
			// A row without a user is the load-more row.
			if (first > 0) {
				rows.add(new ChatMessage());
			}
			// marked starts true when there is no previous visit, so no marker appears; otherwise
			// the marker goes in once, before the first shown message by another user created
			// after lastVisit.
			boolean marked = lastVisit == null;
			for (ChatMessage chatMessage : stored.subList(first, stored.size())) {
				if (!marked && chatMessage.getUser().getId() != prefUser.id().get() && chatMessage.getCreated_at().after(lastVisit)) {
					// A blank message flagged as new is the marker row for the adapter.
					ChatMessage marker = new ChatMessage();
					marker.setNewMessage(true);
					rows.add(marker);
					marked = true;
				}
				rows.add(chatMessage);
			}
		}
		updateList(rows);
	}

	@UiThread
	void updateList(List<ChatMessage> messages) {
		// Posted to the UI thread, because fillDataFromDatabase is also called from network and
		// push callbacks.
		empty.setText(isFiltering ? R.string.filtered_list_empty : R.string.list_empty);
		adapter.setList(messages);
	}

	/**
	 * Example: 21 rows before (20 messages and the load-more row) and 41 after gives selection 20,
	 * the row just above the first message shown before.
	 */
	@UiThread
	void scrollBack(int lastListSize) {
		// Keeps the rows shown before the older ones came in at their place on the screen.
		list.setSelection(adapter.getCount() - lastListSize);
	}

	@Click
	void btSend() {
		// Blank or whitespace-only input sends nothing and leaves the field as it is.
		String text = editChat.getText().toString().trim();
		if (text.length() == 0) {
			return;
		}
		editChat.setText("");
		DBOpenHelper dbHelper = MyApplication.getDBHelper();
		ChatMessage chatMessage = new ChatMessage();
		// If the lookup throws, the message is still saved and sent, but with no user.
		try {
			Dao<User, Long> daoUser = dbHelper.getDao(User.class);
			chatMessage.setUser(daoUser.queryForId(prefUser.id().get()));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		chatMessage.setText(text);
		chatMessage.setComponent_id(compontent.getId());
		// This random hash code is what later matches the server's copy to the pending row in
		// updateByHashCode.
		chatMessage.setHash_code(UUID.randomUUID().toString());
		chatMessage.setCreated_at(new Date());
		// Shown at once as pending (negative id) until the server's answer takes its place.
		dbHelper.saveChatMessage(chatMessage);
		fillDataFromDatabase();
		// No row is disabled for this call; on success the server's message replaces the pending
		// row, and on failure the pending row stays and the list is redrawn anyway.
		connector.sendMessage(compontent.getId(), text, chatMessage.getHash_code(), new ChatCallback(null) {
			@Override
			void onSuccess(Object response) {
				MyApplication.getDBHelper().updateByHashCode((ChatMessage) response);
			}
		});
	}

	@OptionsItem(R.id.action_filter)
	void menuFilter(MenuItem item) {
		// The menu item's checked state follows the flag.
		isFiltering = !isFiltering;
		item.setChecked(isFiltering);
		fillDataFromDatabase();
	}

	@Override
	public void onLoadMoreButtonClick() {
		// The count is taken before reloading so scrollBack can tell how many rows were added
		// above.
		int lastListSize = adapter.getCount();
		// shownMessages only grows; toggling the filter does not reset it.
		shownMessages += PAGE_SIZE;
		fillDataFromDatabase();
		scrollBack(lastListSize);
	}

	@Override
	public void onLikeButtonClick(ChatMessage chatMessage, ChatItemView view) {
		// The row's buttons stay off from here until the call ends.
		ChatCallback callback = new ChatCallback(view) {
			@Override
			void onSuccess(Object response) throws SQLException {
				// The server's updated message overwrites the stored one with the same id.
				MyApplication.getDBHelper().getDao(ChatMessage.class).createOrUpdate((ChatMessage) response);
			}
		};
		// The same button likes or unlikes, depending on whether the current user already likes
		// the message.
		if (chatMessage.isLikedByUser(prefUser.id().get())) {
			connector.unlikeMessage(chatMessage, callback);
		} else {
			connector.likeMessage(chatMessage, callback);
		}
	}

	@Override
	public void onPostItButtonClick(ChatMessage chatMessage, ChatItemView view) {
		// Asks the server for the opposite of the current post-it state; createOrUpdateMessage
		// then keeps or drops the delivery to match.
		connector.markMessageAsPostIt(chatMessage.getId(), !chatMessage.isPost_it(), new ChatCallback(view) {
			@Override
			void onSuccess(Object response) {
				createOrUpdateMessage((ChatMessage) response);
			}
		});
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		int type = adapter.getItemViewType(position);
		// Only message rows (0: another user's, 1: one's own); only one's own can be deleted.
		if (type > 1) {
			return false;
		}
		final ChatMessage chatMessage = adapter.getItem(position);
		String[] options = getResources().getStringArray(R.array.chat_message_options);
		// Another user's message offers only the first option, copy; one's own message gets all
		// options, and any choice other than the first deletes it.
		new AlertDialog.Builder(getActivity()).setItems(type == 1 ? options : new String[] { options[0] },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							mClipboardManager.setPrimaryClip(ClipData.newPlainText("", chatMessage.getText()));
						} else {
							// The local row is deleted only after the server confirms, and the
							// callback then redraws the list.
							connector.deleteMessage(chatMessage.getId(), new ChatCallback(null) {
								@Override
								void onSuccess(Object response) {
									MyApplication.getDBHelper().deleteChatMessage(chatMessage);
								}
							});
						}
					}
				}).show();
		return true;
	}

	/**
	 * A post-it keeps its delivery (deliverables group); any other message loses it.
	 */
	final void createOrUpdateMessage(ChatMessage chatMessage) {
		DBOpenHelper dbHelper = MyApplication.getDBHelper();
		try {
			// A delivery on a message that is not a post-it, or a post-it without a delivery, both
			// reach the else branch, which removes any delivery stored for that message id.
			if (chatMessage.getDelivery() != null && chatMessage.isPost_it()) {
				dbHelper.getDao(Delivery.class).createOrUpdate(chatMessage.getDelivery());
			} else {
				dbHelper.deleteDelivery(chatMessage);
				chatMessage.setDelivery(null);
			}
			// createOrUpdate keys on the message id; if it throws, the hash-code replace below
			// takes over.
			dbHelper.getDao(ChatMessage.class).createOrUpdate(chatMessage);
		} catch (SQLException e) {
			// One's own message still pending under its temporary id.
			dbHelper.updateByHashCode(chatMessage);
		}
	}

	/**
	 * Pushes on the channel named by the component id: a message posted, changed or deleted
	 * elsewhere.
	 */
	public void setComponent(Component comp) {
		// This is the only place where the channel is subscribed.
		this.compontent = comp;
		try {
			pubnubObject = PubNubPusher.createNewPubnubObject();
			// The channel name is the decimal component id; for example, component 42 listens on
			// "42".
			pubnubObject.subscribe(String.valueOf(comp.getId()), new Callback() {
				@Override
				public void successCallback(String channel, Object message) {
					// A non-null id means the push is a deletion; a stub holding only that id is
					// enough for deleteChatMessage, which deletes by id.
					Long deletedMessageId = PubNubPusher.parseDeletedMessageIdIfNeeded(message);
					if (deletedMessageId != null) {
						ChatMessage chatMessage = new ChatMessage();
						chatMessage.setId(deletedMessageId);
						MyApplication.getDBHelper().deleteChatMessage(chatMessage);
					} else {
						// A deliverable payload is tried first and then a plain message, so a push
						// keeps the same post-it and delivery rule as a load from the server.
						ChatMessage chatMessage = PubNubPusher.parseResponse(message, ChatMessage.class, "pn_deliverable");
						if (chatMessage == null) {
							chatMessage = PubNubPusher.parseResponse(message, ChatMessage.class, "pn_message");
						}
						// Project dates also come on the deliverables group's channel.
						if (chatMessage == null) {
							return;
						}
						createOrUpdateMessage(chatMessage);
					}
					// Reached by deletions and updates alike; ignored pushes have already
					// returned, so they neither redraw nor reset the visit time.
					fillDataFromDatabase();
					mComponentHelper.setLastUpdateToNow(compontent);
				}
			});
		} catch (PubnubException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDetach() {
		// Ends every subscription when the fragment leaves its activity, so pushes stop updating
		// it.
		pubnubObject.unsubscribeAll();
		super.onDetach();
	}

	/**
	 * Refreshes the list from the database either way, so a failed call keeps the stored messages.
	 * The row's buttons are off while its call runs.
	 */
	private abstract class ChatCallback implements Connector.APICallback {
		/**
		 * The row whose buttons are turned off; null for calls not tied to a row.
		 */
		private final ChatItemView view;

		ChatCallback(ChatItemView view) {
			this.view = view;
			if (view != null) {
				// Turned off when the callback is built, that is, before the request is made.
				view.setEnabled(false);
			}
		}

		abstract void onSuccess(Object response) throws SQLException;

		@Override
		public void onConnectionSuccess(Object response) {
			try {
				// An SQLException from onSuccess is printed and does not skip done, so the row is
				// re-enabled on success too.
				onSuccess(response);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			done();
		}

		@Override
		public void onConnectionError(Object response) {
			// Every failure shows the same toast, whatever the response holds.
			Toast.makeText(getActivity(), R.string.conn_error_get_data, Toast.LENGTH_SHORT).show();
			done();
		}

		private void done() {
			if (view != null) {
				view.setEnabled(true);
			}
			// The list is redrawn after every outcome, from whatever the database now holds.
			fillDataFromDatabase();
		}
	}
}
