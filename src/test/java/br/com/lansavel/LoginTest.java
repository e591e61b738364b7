/*
 * Drives the login screen under Robolectric against the local backend replacement. A first visit
 * shows the empty form, a saved user is sent straight on to the main screen, and a mailed code
 * completes sign-in. Each test first gets the server from TestSupport, which also resets the app's
 * database helper for the test's application. It then runs the main looper until the screen has
 * settled.
 */
package br.com.lansavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.lansavel.actv.LoginActivity_;
import br.com.lansavel.actv.MainActivity_;
import br.com.lansavel.conn.Connector;
import br.com.lansavel.conn.Connector_;
import br.com.lansavel.model.BaseResponse;
import br.com.lansavel.model.PrefUser_;
import br.com.lansavel.model.User;

import backend.BackendServer;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Fetches the server before building the activity so the API settings and the fresh database
	 * are in place. The activity either inflates its form or, when a user is already signed in,
	 * finishes at once, and the wait covers both outcomes.
	 */
	private LoginActivity_ start() {
		TestSupport.server();
		LoginActivity_ activity = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		TestSupport.waitFor(() -> activity.findViewById(R.id.btLogin) != null || activity.isFinishing());
		return activity;
	}

	/** The texts and hints of the visible text views, one a line. */
	private static void shown(View view, StringBuilder out) {
		// INVISIBLE and GONE views are both skipped, together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field is written as its hint in brackets, so the blank form reads "[Nome]"
			// then "[E-mail]".
			out.append(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]").append('\n');
		}
		// The instanceof test in the loop condition ends the loop at once for leaves; children are
		// walked depth first in layout order.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			shown(((ViewGroup) view).getChildAt(i), out);
		}
	}

	private static TextView view(LoginActivity_ activity, int id) {
		return (TextView) activity.findViewById(id);
	}

	@Test
	public void startShowsTheLoginFormOrTheSavedUsersProjects() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication_);
		LoginActivity_ activity = start();
		StringBuilder screen = new StringBuilder();
		shown(activity.findViewById(R.id.login_container), screen);
		System.out.print("First screen:\n" + screen);
		assertEquals("[Nome]\n[E-mail]\nEntrar\n", screen.toString());

		TestSupport.login("Ana", "ana@example.com");
		LoginActivity_ again = start();
		// With the user saved by TestSupport.login, the second launch finishes itself and starts
		// MainActivity_ instead of showing the form.
		assertTrue(again.isFinishing());
		assertEquals(MainActivity_.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginWithTheMailedCode() throws Exception {
		BackendServer server = TestSupport.server();
		LoginActivity_ activity = start();
		view(activity, R.id.editEmail).setText("ana@");
		activity.findViewById(R.id.btLogin).performClick();
		// The error is set by the click itself, before any wait, so this check needs no server
		// answer.
		assertNotNull(view(activity, R.id.editEmail).getError());

		view(activity, R.id.editName).setText("Ana");
		// Mixed case on purpose: the code lookup and the saved e-mail below both use the
		// lower-case address.
		view(activity, R.id.editEmail).setText("Ana@Example.com");
		activity.findViewById(R.id.btLogin).performClick();
		// A valid form swaps the login layout for the code layout once the server answers.
		TestSupport.waitFor(() -> activity.findViewById(R.id.layoutCode).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.layoutLogin).getVisibility());

		TextView code = view(activity, R.id.editCode);
		code.setText("wrong");
		activity.findViewById(R.id.btValidate).performClick();
		// A rejected code only marks the field; the screen stays open.
		TestSupport.waitFor(() -> code.getError() != null);
		assertFalse(activity.isFinishing());

		code.setText(server.lastCode("ana@example.com"));
		activity.findViewById(R.id.btValidate).performClick();
		TestSupport.waitFor(activity::isFinishing);
		assertEquals(MainActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Sign-in leaves the user's id, e-mail and a non-empty token in preferences, and the user
		// row in the local database.
		PrefUser_ prefs = new PrefUser_(activity);
		Dao<User, Long> users = MyApplication.getDBHelper().getDao(User.class);
		assertEquals("Ana", users.queryForId(prefs.id().get()).getName());
		assertEquals("ana@example.com", prefs.email().get());
		assertFalse(prefs.token().get().isEmpty());
	}

	@Test
	public void facebookLoginAnswersTheUser() {
		TestSupport.server();
		// One-slot array so the anonymous callback can hand back its result; both callbacks fill
		// it, so the wait ends on success or error alike.
		Object[] answer = new Object[1];
		Connector_.getInstance_(RuntimeEnvironment.getApplication()).validateFacebookLogin("fb1", "Bia@Example.com", "fb-token",
				new Connector.APICallback() {
					public void onConnectionSuccess(Object response) {
						answer[0] = response;
					}

					public void onConnectionError(Object response) {
						answer[0] = response;
					}
				});
		TestSupport.waitFor(() -> answer[0] != null);
		BaseResponse response = (BaseResponse) answer[0];
		// The answer carries the e-mail in lower case and a token.
		assertEquals("bia@example.com", response.getUser().getEmail());
		assertNotNull(response.getToken());
	}
}
