/*
 * Checks the local database helper, the date formatter and the REST connection directly, without
 * opening any screen. Messages and users are built from JSON with Gson, whose lenient reader
 * accepts the single quotes and bare names used here. They are written either through the helper's
 * own methods or straight through its ORMLite DAOs. The connection test signs in through
 * TestSupport so that the saved token goes to the backend replacement.
 */
package br.com.lansavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.lansavel.conn.RestConnection_;
import br.com.lansavel.model.ChatMessage;
import br.com.lansavel.model.Delivery;
import br.com.lansavel.model.PrefUser_;
import br.com.lansavel.model.ProjectDetails;
import br.com.lansavel.model.User;
import br.com.lansavel.util.DateHelper_;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.HttpClientErrorException;

@RunWith(RobolectricTestRunner.class)
public class StorageAndConnectionTest {

	/**
	 * A new helper on each test's application.
	 */
	private final DBOpenHelper db = new DBOpenHelper(RuntimeEnvironment.getApplication());

	private static ChatMessage message(String json) {
		return new Gson().fromJson(json, ChatMessage.class);
	}

	@Test
	public void pendingMessageIsConfirmedByHashCode() throws Exception {
		ChatMessage sent = message("{text:'oi',component_id:7,hash_code:'h1',user:{id:1,name:'Ana'}}");
		db.saveChatMessage(sent);
		ChatMessage other = message("{text:'b',component_id:7,hash_code:'h2'}");
		db.saveChatMessage(other);
		// Unsent messages get negative ids, each one lower than the one before.
		assertTrue(sent.getId() < 0 && other.getId() < sent.getId());

		// The server's copy with id 42 and the same hash_code replaces the pending row: two rows
		// remain and the negative id is gone.
		db.updateByHashCode(message("{id:42,text:'oi',component_id:7,hash_code:'h1',user:{id:1,name:'Ana'}}"));
		List<ChatMessage> stored = db.getChatMessages(7);
		assertEquals(2, stored.size());
		assertTrue(stored.get(0).getId() == 42 || stored.get(1).getId() == 42);
		Dao<ChatMessage, Long> dao = db.getDao(ChatMessage.class);
		assertEquals(null, dao.queryForId(sent.getId()));
	}

	@Test
	public void deliveriesAreTheComponentsMessagesWithADelivery() throws Exception {
		Dao<ChatMessage, Long> messages = db.getDao(ChatMessage.class);
		Dao<Delivery, Long> deliveries = db.getDao(Delivery.class);
		// Component 5 has one message with a delivery and one without; component 6 holds the other
		// delivery.
		for (String json : new String[] { "{id:1,component_id:5,post_it:true,delivery:{id:10,cost_of_input:3}}",
				"{id:2,component_id:5}", "{id:3,component_id:6,post_it:true,delivery:{id:11}}" }) {
			ChatMessage m = message(json);
			if (m.getDelivery() != null) {
				deliveries.createOrUpdate(m.getDelivery());
			}
			messages.createOrUpdate(m);
		}
		List<ChatMessage> found = db.getDeliveries(5);
		assertEquals(1, found.size());
		assertEquals(3, found.get(0).getDelivery().getCost_of_input());

		// Only the id is needed to drop the message's delivery, which leaves the one of component
		// 6.
		db.deleteDelivery(message("{id:1}"));
		assertEquals(1, deliveries.countOf());
	}

	@Test
	public void userWithTheSameEmailIsReplaced() throws Exception {
		Dao<User, Long> users = db.getDao(User.class);
		Gson gson = new Gson();
		users.create(gson.fromJson("{id:1,name:'Ana',email:'a@b.c'}", User.class));
		User again = gson.fromJson("{id:2,name:'Ana B',email:'a@b.c'}", User.class);
		try {
			// E-mail is a unique column, so a new id with an address already in use cannot be
			// inserted.
			users.createOrUpdate(again);
			fail("e-mail is unique");
		} catch (java.sql.SQLException expected) {
		}
		// Replacing by e-mail leaves a single row with the newer name.
		db.updateByEmail(again);
		List<User> all = users.queryForAll();
		assertEquals(1, all.size());
		assertEquals("Ana B", all.get(0).getName());
	}

	@Test
	public void dateInRssPatternOrFallback() {
		DateHelper_ helper = DateHelper_.getInstance_(RuntimeEnvironment.getApplication());
		// 123456000 ms is one day plus 10 h 17 min 36 s after the epoch, printed in GMT; a null
		// date yields the fallback text.
		assertEquals("Fri, 02 Jan 1970 10:17:36 GMT", helper.parseDateToRssPattern(new Date(123456000L), "x"));
		assertEquals("x", helper.parseDateToRssPattern(null, "x"));
	}

	@Test
	public void everyCallCarriesTheSavedToken() {
		User user = TestSupport.login("Ana", "ana@b.c");
		RestConnection_ connection = new RestConnection_(RuntimeEnvironment.getApplication());
		LinkedMultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
		// The create form; the same map is then sent again with a changed pitch to edit the
		// project.
		form.add("current_user_id", "" + user.getId());
		form.add("pitch", "P");
		form.add("members[]", "");
		form.add("pm", "ana@b.c");
		ProjectDetails project = connection.newProject(form);
		form.set("pitch", "Q");
		assertEquals("Q", connection.editProject(form, project.getId()).getPitch());
		assertEquals("Q", connection.getProjectsByUser(user.getId()).get(0).getProjectDetails().getPitch());

		// With a token the server never issued, the call fails with a 4xx client error.
		new PrefUser_(RuntimeEnvironment.getApplication()).token().put("wrong");
		try {
			connection.getProjectsByUser(user.getId());
			fail("refused without the saved token");
		} catch (HttpClientErrorException expected) {
		}
	}
}
