package br.com.lansavel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import br.com.lansavel.model.PrefUser_;
import br.com.lansavel.model.User;

import backend.BackendServer;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Shared test helper: the backend replacement, a signed-in user, and waiting on the main looper. */
public final class TestSupport {

	private static BackendServer server;
	private static Application application;

	/**
	 * The backend replacement, started once on a free port; the app's settings point at it. First
	 * called in a test, it also drops the database helper that MyApplication keeps in a static field
	 * from an earlier test, so that each test starts with its application's empty database.
	 */
	public static synchronized BackendServer server() {
		if (application != RuntimeEnvironment.getApplication()) {
			application = RuntimeEnvironment.getApplication();
			try {
				java.lang.reflect.Field helper = MyApplication.class.getDeclaredField("openHelper");
				helper.setAccessible(true);
				helper.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		if (server == null) {
			server = new BackendServer(0);
			System.setProperty("lansavel.api.url", server.apiUrl());
			System.setProperty("lansavel.pubnub.origin", "127.0.0.1:" + server.port());
		}
		return server;
	}

	/** Makes the user on the server and signs the app in as that user (preferences and database). */
	public static User login(String name, String email) {
		User user = server().user(name, email);
		PrefUser_ prefs = new PrefUser_(RuntimeEnvironment.getApplication());
		prefs.id().put(user.getId());
		prefs.token().put(server.token(user));
		prefs.email().put(user.getEmail());
		try {
			MyApplication.getDBHelper().getDao(User.class).createOrUpdate(user);
		} catch (java.sql.SQLException e) {
			throw new AssertionError(e);
		}
		return user;
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("condition not met within 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
