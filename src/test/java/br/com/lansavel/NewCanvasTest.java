/*
 * Exercises the form that creates or edits a canvas: choosing members from stored users, adding
 * members by e-mail, picking the manager and saving through the local backend. JUnit builds a new
 * instance per test method, so the field initializers start the server, sign in a fresh user and
 * create Bia on the server. Each test then stores Bia locally so the form can list her. Rows are
 * clicked by having the form's adapter build a row view and clicking inside it, and selection is
 * read back from the adapter.
 */
package br.com.lansavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import br.com.lansavel.actv.ComponentsActivity_;
import br.com.lansavel.actv.NewCanvasActivity_;
import br.com.lansavel.gui.adapter.UserAdapter;
import br.com.lansavel.model.ProjectDetails;
import br.com.lansavel.model.User;

import backend.BackendServer;

import com.j256.ormlite.dao.Dao;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewCanvasTest {

	private final BackendServer server = TestSupport.server();
	private final User me = TestSupport.login("Ana", "ana@canvas.com");
	/**
	 * Exists only on the server until a test writes her to the local database.
	 */
	private final User bia = server.user("Bia", "bia@canvas.com");

	private static UserAdapter adapter(Activity form) {
		return (UserAdapter) ((ListView) form.findViewById(R.id.listUsers)).getAdapter();
	}

	/** Clicks a view of the row the form's own adapter builds for that position. */
	private static void clickRow(Activity form, int position, int id) {
		ListView list = form.findViewById(R.id.listUsers);
		// A null convertView makes the adapter build a new row; its listeners act on the shared
		// adapter state, so the click shows up in isSelected.
		list.getAdapter().getView(position, null, list).findViewById(id).performClick();
	}

	private static int row(UserAdapter users, User user) {
		// Precondition: the user is listed. The scan runs from the last row upwards until the ids
		// match.
		int position = users.getCount() - 1;
		while (users.getItem(position).getId() != user.getId()) {
			position--;
		}
		return position;
	}

	private static void type(Activity form, int id, String text) {
		((TextView) form.findViewById(id)).setText(text);
	}

	@Test
	public void newCanvasWithKnownAndTypedMembers() throws Exception {
		MyApplication.getDBHelper().getDao(User.class).createOrUpdate(bia);
		NewCanvasActivity_ form = Robolectric.buildActivity(NewCanvasActivity_.class).setup().get();
		UserAdapter users = adapter(form);
		int known = users.getCount();
		// The signed-in user is row 0 and starts selected; clicking their own check leaves them
		// selected.
		assertEquals(me.getId(), users.getItem(0).getId());
		assertTrue(users.isSelected(0) && !users.isSelected(row(users, bia)));
		clickRow(form, 0, R.id.check);
		assertTrue(users.isSelected(0));
		clickRow(form, row(users, bia), R.id.check);
		assertTrue(users.isSelected(row(users, bia)));

		// An incomplete address sets an error and adds no row; a valid one appends a selected row
		// at index known.
		type(form, R.id.editEmail, "caio@");
		form.findViewById(R.id.btAdd).performClick();
		assertNotNull(((TextView) form.findViewById(R.id.editEmail)).getError());
		assertEquals(known, users.getCount());
		type(form, R.id.editEmail, "caio@canvas.com");
		form.findViewById(R.id.btAdd).performClick();
		assertTrue(users.getCount() == known + 1 && users.isSelected(known));

		type(form, R.id.editPitch, "Feira de ciências");
		form.findViewById(R.id.btSave).performClick();
		TestSupport.waitFor(form::isFinishing);
		List<ProjectDetails> stored = MyApplication.getDBHelper().getDao(ProjectDetails.class)
				.queryForEq("pitch", "Feira de ciências");
		// Three members: the signed-in user, Bia and the typed address. The server records the
		// signed-in user as manager.
		assertEquals(3, stored.get(0).getUsers().size());
		assertEquals(me.getId(), server.project(stored.get(0).getId()).getProjectManager().getId());
	}

	@Test
	public void editCanvasChangesPitchAndManager() throws Exception {
		Dao<ProjectDetails, Integer> projects = MyApplication.getDBHelper().getDao(ProjectDetails.class);
		MyApplication.getDBHelper().getDao(User.class).createOrUpdate(bia);
		ProjectDetails canvas = server.createProject(me, "Horta", bia);
		projects.createOrUpdate(canvas);
		// Opens the canvas screen with the project id and pitch. Its settings menu item starts the
		// form for a result, and that same intent opens the form in edit mode.
		Intent open = new Intent().putExtra("ID", canvas.getId()).putExtra("PITCH", "Horta");
		ComponentsActivity_ screen = Robolectric.buildActivity(ComponentsActivity_.class, open).setup().get();
		shadowOf(screen).clickMenuItem(R.id.action_settings);
		Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;

		NewCanvasActivity_ form = Robolectric.buildActivity(NewCanvasActivity_.class, settings).setup().get();
		UserAdapter users = adapter(form);
		assertEquals("Horta", ((TextView) form.findViewById(R.id.editPitch)).getText().toString());
		int biaRow = row(users, bia);
		// Edit mode preloads the pitch, both members and the signed-in user as manager.
		assertTrue(users.isSelected(0) && users.isSelected(biaRow) && users.getGpIdUser() == me.getId());
		clickRow(form, biaRow, R.id.btGp);
		assertEquals(bia.getId(), users.getGpIdUser());
		// Unchecking the manager's row leaves her selected.
		clickRow(form, biaRow, R.id.check);
		assertTrue("the manager stays in the team", users.isSelected(biaRow));

		type(form, R.id.editPitch, "Horta comunitária");
		form.findViewById(R.id.btSave).performClick();
		TestSupport.waitFor(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals(bia.getId(), server.project(canvas.getId()).getProjectManager().getId());
		// Feeding RESULT_OK back to the canvas screen makes it show the edited pitch.
		shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
		assertEquals("Horta comunitária", ((TextView) screen.findViewById(R.id.textPitch)).getText().toString());
	}
}
