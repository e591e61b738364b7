/*
 * Subscribes a client made by PubNubPusher to a project's channel on the local backend and checks
 * how the push parser reads each kind of message. Sits in the same package as PubNubPusher, which
 * it uses without an import. The server goes through four changes and the pushes are collected in
 * arrival order. Each push is then decoded by key, and a key that does not match the push yields
 * null.
 */
package br.com.lanvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.lansavel.TestSupport;
import br.com.lansavel.enums.Enums;
import br.com.lansavel.model.ChatMessage;
import br.com.lansavel.model.ProjectDetails;
import br.com.lansavel.model.User;

import backend.BackendServer;

import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PubNubPusherTest {

	@Test
	public void readsEachKindOfPushFromTheChannel() throws Exception {
		BackendServer server = TestSupport.server();
		User ana = server.user("Ana", "ana@pusher.test");
		ProjectDetails project = server.createProject(ana, "Pitch");
		// The channel name is the id of the deliverables-group component.
		String channel = String.valueOf(project.findComponent(Enums.Components.DELIVERABLES_GROUP).getId());
		// Copy-on-write list because the callback runs on the client's thread while the test
		// thread polls the size.
		List<Object> pushes = new CopyOnWriteArrayList<>();
		Pubnub pubnub = PubNubPusher.createNewPubnubObject();
		pubnub.subscribe(channel, new Callback() {
			@Override
			public void successCallback(String channel, Object message) {
				pushes.add(message);
			}
		});
		// Waiting until the server sees the subscription keeps the first push from being sent
		// before anyone listens.
		TestSupport.waitFor(() -> server.isSubscribed(channel));

		// Post, mark as post-it, set dates, delete: four pushes, read by index below in that
		// order.
		ChatMessage posted = server.postMessage(ana, Long.parseLong(channel), "Entrega");
		server.markPostIt(posted.getId(), true);
		server.setDates(project.getId(), "2015-03-01", "2015-06-30");
		server.deleteMessage(posted.getId());
		TestSupport.waitFor(() -> pushes.size() == 4);
		pubnub.unsubscribeAll();

		ChatMessage message = PubNubPusher.parseResponse(pushes.get(0), ChatMessage.class, "pn_message");
		assertEquals("Entrega", message.getText());
		assertEquals(ana.getId(), message.getUser().getId());
		assertNull(PubNubPusher.parseResponse(pushes.get(0), ChatMessage.class, "pn_deliverable"));
		// A message push carries no deleted id.
		assertNull(PubNubPusher.parseDeletedMessageIdIfNeeded(pushes.get(0)));

		ChatMessage deliverable = PubNubPusher.parseResponse(pushes.get(1), ChatMessage.class, "pn_deliverable");
		assertTrue(deliverable.isPost_it());
		assertNotNull(deliverable.getDelivery());

		ProjectDetails dates = PubNubPusher.parseResponse(pushes.get(2), ProjectDetails.class, "pn_project");
		assertEquals("2015-03-01", dates.getStartDate());
		assertEquals("2015-06-30", dates.getEndDate());

		// Only the delete push yields an id, boxed to Long so it compares with the parser's
		// result.
		assertEquals(Long.valueOf(posted.getId()), PubNubPusher.parseDeletedMessageIdIfNeeded(pushes.get(3)));
		assertNull(PubNubPusher.parseResponse(pushes.get(3), ChatMessage.class, "pn_message"));
	}

	@Test
	public void ignoresAPushItDoesNotKnow() throws Exception {
		// Both an unknown key and a plain string give null from every parser.
		for (Object unknown : new Object[] { new JSONObject("{\"pn_other\":{\"id\":1}}"), "texto" }) {
			assertNull(PubNubPusher.parseDeletedMessageIdIfNeeded(unknown));
			assertNull(PubNubPusher.parseResponse(unknown, ChatMessage.class, "pn_message"));
			assertNull(PubNubPusher.parseResponse(unknown, ProjectDetails.class, "pn_project"));
		}
	}
}
