/*
 * Runs the chat screen under Robolectric against a test backend. The tests check that messages
 * load, send, like, pin as post-its, filter, copy, delete, follow live pushes and page in older
 * stored messages. Each test gets fresh fields: a server, a logged-in user, a second user, and the
 * RISKS component of a project they share. open starts the screen on that component, and the
 * helpers find rows by text, build row views, type and send, and long-press rows. waitFor is
 * handed conditions that must come to hold while background work finishes.
 */
package br.com.lansavel;

import static br.com.lansavel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.lansavel.actv.ChatActivity_;
import br.com.lansavel.enums.Enums;
import br.com.lansavel.gui.adapter.ChatAdapter;
import br.com.lansavel.model.ChatMessage;
import br.com.lansavel.model.Component;
import br.com.lansavel.model.PrefUser_;
import br.com.lansavel.model.User;
import br.com.lansavel.util.DateHelper_;

import backend.BackendServer;

import com.j256.ormlite.dao.Dao;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * Field order matters: the login and the second user must exist before createProject uses
	 * them.
	 */
	private final BackendServer server = TestSupport.server();
	private final User me = TestSupport.login("Eu", "eu@chat.com");
	private final User bia = server.user("Bia", "bia@chat.com");
	private final Component comp = server.createProject(me, "Chat", bia).findComponent(Enums.Components.RISKS);
	private final PrefUser_ prefs = new PrefUser_(RuntimeEnvironment.getApplication());
	private ActivityController<ChatActivity_> controller;
	private ChatActivity_ activity;
	private ListView list;

	private ChatAdapter open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity_.class);
		intent.putExtra("COMPONENT", comp);
		intent.putExtra("PROJECT_ID", 1);
		controller = Robolectric.buildActivity(ChatActivity_.class, intent).setup();
		activity = controller.get();
		list = activity.findViewById(android.R.id.list);
		return (ChatAdapter) list.getAdapter();
	}

	/**
	 * Returns the first index whose text matches, or -1; calling equals on the argument lets rows
	 * with a null text simply not match.
	 */
	private int find(String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(((ChatMessage) list.getAdapter().getItem(i)).getText())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A null convertView builds a new row bound to the current item, so its state is fresh; the
	 * text must already be listed, as -1 is not a valid position.
	 */
	private View row(String text) {
		return list.getAdapter().getView(find(text), null, list);
	}

	private void send(String text) {
		((TextView) activity.findViewById(R.id.editChat)).setText(text);
		activity.findViewById(R.id.btSend).performClick();
	}

	private AlertDialog longPress(String text) {
		// Calls the listener directly with no row view and id 0, then takes whatever dialog it
		// showed.
		list.getOnItemLongClickListener().onItemLongClick(list, null, find(text), 0);
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void componentChatShowsServerMessagesAndSendsPendingThenConfirmed() {
		server.postMessage(bia, comp.getId(), "Oi");
		ChatAdapter adapter = open();
		waitFor(() -> find("Oi") >= 0);
		assertEquals(0, adapter.getItemViewType(find("Oi")));
		assertTrue(prefs.getSharedPreferences().contains("PREF_PREFIX_COMPONENT_LAST_UPDATE_" + comp.getId()));

		send(" ");
		// A blank text is not sent: the store still holds only the server message.
		assertEquals(1, MyApplication.getDBHelper().getChatMessages(comp.getId()).size());
		send("Olá");
		// Runs one main-looper task so the pending row is shown before the server answers; its id
		// is still negative at that point.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(adapter.getItem(find("Olá")).getId() < 0);
		assertEquals(1, adapter.getItemViewType(find("Olá")));
		// The id turns positive once the server confirms the message.
		waitFor(() -> adapter.getItem(find("Olá")).getId() > 0);
		assertEquals(2, MyApplication.getDBHelper().getChatMessages(comp.getId()).size());
		assertEquals("Olá", server.message(adapter.getItem(find("Olá")).getId()).getText());
	}

	@Test
	public void likeThenUnlike() {
		long id = server.postMessage(bia, comp.getId(), "Curta").getId();
		open();
		waitFor(() -> find("Curta") >= 0);
		row("Curta").findViewById(R.id.btLike).performClick();
		// The like count and the selected icon are read from a freshly built row after each server
		// round trip.
		waitFor(() -> "1".equals(((TextView) row("Curta").findViewById(R.id.likes)).getText().toString()));
		assertTrue(row("Curta").findViewById(R.id.icLikes).isSelected());
		assertEquals(1, server.message(id).getQtdLikes());
		row("Curta").findViewById(R.id.btLike).performClick();
		// A second tap unlikes: the server count goes back to 0 and the icon is no longer
		// selected.
		waitFor(() -> server.message(id).getQtdLikes() == 0 && !row("Curta").findViewById(R.id.icLikes).isSelected());
	}

	@Test
	public void postItTurnsOnAtTheServer() {
		long id = server.postMessage(bia, comp.getId(), "Nota").getId();
		open();
		waitFor(() -> find("Nota") >= 0);
		row("Nota").findViewById(R.id.btPostIt).performClick();
		waitFor(() -> row("Nota").findViewById(R.id.btPostIt).isSelected());
		assertTrue(server.message(id).isPost_it());
	}

	@Test
	public void filterShowsPostItsOnly() {
		server.postMessage(bia, comp.getId(), "Conversa");
		server.markPostIt(server.postMessage(bia, comp.getId(), "Nota").getId(), true);
		ChatAdapter adapter = open();
		waitFor(() -> adapter.getCount() == 2);
		shadowOf(activity).clickMenuItem(R.id.action_filter);
		// The filter keeps only the post-it, now at index 0, and the empty view carries the
		// filtered-list text.
		waitFor(() -> adapter.getCount() == 1 && find("Nota") == 0);
		TextView empty = activity.findViewById(android.R.id.empty);
		assertEquals(activity.getString(R.string.filtered_list_empty), empty.getText().toString());
		shadowOf(activity).clickMenuItem(R.id.action_filter);
		waitFor(() -> adapter.getCount() == 2);
	}

	@Test
	public void copyAnyMessageAndDeleteOwnOnly() {
		server.postMessage(bia, comp.getId(), "Dela");
		long mine = server.postMessage(me, comp.getId(), "Minha").getId();
		open();
		waitFor(() -> find("Minha") >= 0);
		AlertDialog options = longPress("Dela");
		// Another user's message offers one option, copy; the user's own message offers two, and
		// item 1 deletes it locally and at the server.
		assertEquals(1, options.getListView().getAdapter().getCount());
		shadowOf(options).clickOnItem(0);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Dela", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		options = longPress("Minha");
		assertEquals(2, options.getListView().getAdapter().getCount());
		shadowOf(options).clickOnItem(1);
		waitFor(() -> find("Minha") < 0);
		assertEquals(1, MyApplication.getDBHelper().getChatMessages(comp.getId()).size());
		assertThrows(RuntimeException.class, () -> server.message(mine));
	}

	@Test
	public void liveUpdatesUntilTheScreenCloses() {
		open();
		String channel = String.valueOf(comp.getId());
		// The screen subscribes on a channel named by the component id; the test waits for that
		// before posting.
		waitFor(() -> server.isSubscribed(channel));
		long id = server.postMessage(bia, comp.getId(), "Ao vivo").getId();
		waitFor(() -> find("Ao vivo") >= 0);
		server.markPostIt(id, true);
		waitFor(() -> ((ChatMessage) list.getAdapter().getItem(find("Ao vivo"))).isPost_it());
		server.deleteMessage(id);
		waitFor(() -> find("Ao vivo") < 0);
		// Destroying the screen must drop the subscription.
		controller.pause().stop().destroy();
		waitFor(() -> !server.isSubscribed(channel));
	}

	@Test
	public void unreadMarkerAndLoadMoreRows() throws Exception {
		Dao<ChatMessage, Long> dao = MyApplication.getDBHelper().getDao(ChatMessage.class);
		long now = System.currentTimeMillis();
		for (int i = 0; i < 25; i++) {
			ChatMessage old = new ChatMessage();
			// Ids are distinct for each i and component, and created_at rises with i, so Antiga 24
			// is the newest.
			old.setId(1000000 + comp.getId() * 100 + i);
			old.setText("Antiga " + i);
			old.setUser(bia);
			old.setComponent_id(comp.getId());
			old.setCreated_at(new Date(now - 3600000 + i));
			dao.create(old);
		}
		// The last-update stamp is set one minute back, so Nova, posted afterwards, gets the
		// unread marker placed before it.
		prefs.getSharedPreferences().edit().putString("PREF_PREFIX_COMPONENT_LAST_UPDATE_" + comp.getId(),
				DateHelper_.getInstance_(RuntimeEnvironment.getApplication()).parseDateToRssPattern(new Date(now - 60000), null)).commit();
		server.postMessage(bia, comp.getId(), "Nova");
		ChatAdapter adapter = open();
		waitFor(() -> find("Nova") >= 0);
		// load-more, the newest 19 stored, the marker, the new one
		assertEquals(22, adapter.getCount());
		// Trace: 1 load-more row (type 2) + Antiga 6..24 (19 rows) + the marker (type 3) + Nova =
		// 22; 25 - 19 = 6 puts Antiga 6 at index 1.
		assertEquals(2, adapter.getItemViewType(0));
		assertEquals(3, adapter.getItemViewType(find("Nova") - 1));
		assertEquals("Antiga 6", adapter.getItem(1).getText());

		adapter.getView(0, null, list).performClick();
		// Loading more drops the load-more row and adds Antiga 0..5: 25 stored + marker + Nova =
		// 27, with the marker still above Nova.
		waitFor(() -> adapter.getCount() == 27);
		assertEquals("Antiga 0", adapter.getItem(0).getText());
		assertEquals(3, adapter.getItemViewType(find("Nova") - 1));
	}

	@Test
	public void failedCallShowsErrorAndKeepsStoredList() throws Exception {
		ChatMessage stored = new ChatMessage();
		stored.setId(comp.getId());
		stored.setText("Guardada");
		stored.setUser(bia);
		stored.setComponent_id(comp.getId());
		stored.setCreated_at(new Date());
		MyApplication.getDBHelper().getDao(ChatMessage.class).create(stored);
		// With this token the data call is expected to fail, giving the connection-error toast
		// while the stored message stays the only row.
		prefs.token().put("recusado");
		open();
		waitFor(() -> activity.getString(R.string.conn_error_get_data).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, find("Guardada"));
		assertEquals(1, list.getAdapter().getCount());
	}
}
