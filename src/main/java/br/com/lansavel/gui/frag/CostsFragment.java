/*
 * Shows the cost items of one component, which are chat messages that carry a delivery, and keeps
 * them current from the local database, a one-off server fetch of the project's deliveries, and a
 * push subscription on the component's channel. Server and push data are written through
 * createOrUpdateMessage, and fillDataFromDatabase then rereads, sorts and redraws the list along
 * with the summed total. Edits from item views flow back through onValueUpdated to the server.
 * setComponent must run before the views are bound, because fillDataFromDatabase reads the
 * component's id.
 */
package br.com.lansavel.gui.frag;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanvelio.PubNubPusher;
import br.com.lansavel.DBOpenHelper;
import br.com.lansavel.MyApplication;
import br.com.lansavel.R;
import br.com.lansavel.conn.Connector;
import br.com.lansavel.gui.adapter.CostsAdapter;
import br.com.lansavel.gui.view.CostsItemView;
import br.com.lansavel.model.ChatMessage;
import br.com.lansavel.model.Component;
import br.com.lansavel.model.Delivery;
import br.com.lansavel.model.PrefUser_;
import br.com.lansavel.model.Project;
import br.com.lansavel.util.ComponentHelper;

import com.j256.ormlite.dao.Dao;
import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@EFragment(R.layout.costs)
public class CostsFragment extends Fragment implements Connector.APICallback, CostsAdapter.CostsItemListener {

	@ViewById
	LinearLayout list;
	@ViewById
	TextView empty;
	@ViewById
	TextView textCustoTotal, text;

	@Pref
	PrefUser_ prefUser;
	@Bean
	Connector connector;
	@Bean
	ComponentHelper mComponentHelper;

	@Bean
	CostsAdapter adapter;
	/**
	 * Set by setComponent and used as the database key for the deliveries query and as the record
	 * whose last-update time is stamped.
	 */
	Component compontent;
	/**
	 * Created and subscribed in setComponent, and unsubscribed in onDetach.
	 */
	private Pubnub pubnubObject;

	/**
	 * Chooses which empty-list message updateList shows.
	 */
	private boolean isFiltering;

	/**
	 * Last list read by fillDataFromDatabase; getCustoTotal sums it, and onValueUpdated redraws it
	 * without rereading the database.
	 */
	private List<ChatMessage> messages;

	@AfterViews
	public void init() {
		MyApplication.trackScreen(R.string.costs);
		MyApplication.setTypeface(this.textCustoTotal, "MarkerFelt_Thin.ttf");
		MyApplication.setTypeface(this.text, "Futura Medium Condensed BT.ttf");
		fillData();
	}

	private void fillData() {
		adapter.setCostsItemListener(this);
		fillDataFromDatabase();
		// PROJECT_ID comes from the host activity's intent and defaults to 0. Cached rows are
		// already on screen, so a failed fetch is ignored and the cached list stays.
		connector.getDeliveriesByProject(getActivity().getIntent().getIntExtra("PROJECT_ID", 0), new Connector.APICallback() {
			@Override
			public void onConnectionSuccess(Object response) {
				Project proj = (Project) response;
				List<ChatMessage> deliveries = proj.getDeliveries();
				if (deliveries != null) {
					for (ChatMessage dlv : deliveries) {
						createOrUpdateMessage(dlv);
					}
					fillDataFromDatabase();
				}
				// The component is stamped as updated even when the project has no deliveries.
				mComponentHelper.setLastUpdateToNow(compontent);
			}

			@Override
			public void onConnectionError(Object response) {
			}
		});
	}

	protected void fillDataFromDatabase() {
		DBOpenHelper dbHelper = MyApplication.getDBHelper();
		messages = dbHelper.getDeliveries(compontent.getId());
		Collections.sort(messages, new Comparator<ChatMessage>() {

			@Override
			public int compare(ChatMessage lhs, ChatMessage rhs) {
				Delivery dLeft = lhs.getDelivery();
				Delivery dRight = rhs.getDelivery();
				// Sorts ascending by position: positions 3 and 1 give 3 - 1 = 2, so the item at
				// position 1 comes first. A left message with no delivery compares as smaller.
				return dLeft == null ? -1 : dRight == null ? 1 : dLeft.getPosition() - dRight.getPosition();
			}
		});
		updateList(messages);
	}

	/**
	 * Posted to the UI thread, so it can be called from server or push callbacks.
	 */
	@UiThread
	protected void updateList(List<ChatMessage> messages) {
		this.empty.setText(this.isFiltering ? R.string.filtered_list_empty : R.string.list_empty);
		this.empty.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.setList(messages);
		adapter.notifyDataSetChanged();
		// list is a plain LinearLayout with no adapter binding, so its children are rebuilt from
		// the adapter on every update.
		list.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++)
			list.addView(adapter.getView(i, null, null));
		textCustoTotal.setText("$ " + getCustoTotal());
	}

	/**
	 * Sums input and labor cost over every message; for example, input 10 and labor 5 on one item
	 * shows "$ 15".
	 */
	private long getCustoTotal() {
		long ret = 0;
		for (ChatMessage chatMessage : messages) {
			Delivery delivery = chatMessage.getDelivery();
			ret += delivery.getCost_of_input();
			ret += delivery.getCost_of_labor();
		}
		return ret;
	}

	final void createOrUpdateMessage(ChatMessage chatMessage) {
		DBOpenHelper dbHelper = MyApplication.getDBHelper();

		try {
			// A delivery row is kept only for post-it messages. Any other message has its delivery
			// row removed and its delivery cleared before the message is stored.
			if (chatMessage.getDelivery() != null && chatMessage.isPost_it()) {
				Dao<Delivery, Long> daoDelivery = dbHelper.getDao(Delivery.class);
				daoDelivery.createOrUpdate(chatMessage.getDelivery());
			} else {
				dbHelper.deleteDelivery(chatMessage);
				chatMessage.setDelivery(null);
			}

			// An id of 0 marks a message that has not been stored yet.
			if (chatMessage.getId() == 0) {
				dbHelper.saveChatMessage(chatMessage);
			} else {
				Dao<ChatMessage, Long> daoMessage = dbHelper.getDao(ChatMessage.class);
				daoMessage.createOrUpdate(chatMessage);
			}
		} catch (SQLException e) {
			// When the database write fails, the message is stored by matching its hash code
			// instead.
			dbHelper.updateByHashCode(chatMessage);
			e.printStackTrace();
		}
	}

	public void setComponent(Component comp) {
		this.compontent = comp;
		try {
			pubnubObject = PubNubPusher.createNewPubnubObject();
			// The push channel name is the component id as a decimal string.
			pubnubObject.subscribe(String.valueOf(comp.getId()), new Callback() {
				@Override
				public void successCallback(String channel, final Object message) {
					// The push library calls back on its own thread; the work runs on the UI thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// A deletion notice carries only the id, so a bare message with that
							// id is enough to delete the row.
							Long deletedMessageId = PubNubPusher.parseDeletedMessageIdIfNeeded(message);
							if (deletedMessageId != null) {
								ChatMessage chatMessage = new ChatMessage();
								chatMessage.setId(deletedMessageId);
								MyApplication.getDBHelper().deleteChatMessage(chatMessage);
								fillDataFromDatabase();
								mComponentHelper.setLastUpdateToNow(compontent);
							} else {
								// Try the deliverable payload first, fall back to a plain message
								ChatMessage chatMessage = PubNubPusher.parseResponse(message, ChatMessage.class, "pn_deliverable");
								if (chatMessage == null) {
									chatMessage = PubNubPusher.parseResponse(message, ChatMessage.class, "pn_message");
								}
								// Project dates (pn_project) come on this channel too and are not a cost.
								if (chatMessage != null) {
									createOrUpdateMessage(chatMessage);
									fillDataFromDatabase();
								}
								mComponentHelper.setLastUpdateToNow(compontent);
							}
						}
					});
				}
			});
		} catch (PubnubException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDetach() {
		// Stops push callbacks once the fragment leaves its activity.
		pubnubObject.unsubscribeAll();
		super.onDetach();
	}

	@Override
	public void onConnectionSuccess(Object response) {
		DBOpenHelper dbHelper = MyApplication.getDBHelper();
		try {
			Dao<Delivery, ?> daoDelivery = dbHelper.getDao(Delivery.class);
			daoDelivery.createOrUpdate((Delivery) response);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnectionError(Object response) {
		// Rereads from the database, so the list shows the stored values again.
		Toast.makeText(getActivity(), R.string.conn_error_get_data, Toast.LENGTH_SHORT).show();
		fillDataFromDatabase();
	}

	@Override
	public void onValueUpdated(ChatMessage message, CostsItemView itemView) {
		updateList(messages);
		MyApplication.trackEvent(R.string.category_costs, R.string.action, R.string.value_updated);
		connector.updateDelivery(message.getDelivery(), this);
	}
}
