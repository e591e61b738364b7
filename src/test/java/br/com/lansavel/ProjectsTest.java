/*
 * Covers the project list on the main screen and the canvas screen it opens. Each test makes data
 * on the backend replacement, then reads what the app's adapters build. Per test, the server field
 * comes first; the test then signs a user in and calls openList, which builds MainActivity_ and
 * keeps its list. The lookup helpers find projects by id with a linear scan over the adapter's
 * current items and build row views afresh, so they are called again after each change rather than
 * holding old views.
 */
package br.com.lansavel;

import static br.com.lansavel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.lansavel.actv.ComponentsActivity_;
import br.com.lansavel.actv.MainActivity_;
import br.com.lansavel.enums.Enums;
import br.com.lansavel.model.ComponentWrapper;
import br.com.lansavel.model.PrefUser_;
import br.com.lansavel.model.ProjectDetails;
import br.com.lansavel.model.User;

import backend.BackendServer;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/** The project list and the canvas screen. */
@RunWith(RobolectricTestRunner.class)
public class ProjectsTest {

	private final BackendServer server = TestSupport.server();
	/**
	 * Replaced on each openList call; the helpers read whichever screen was opened last.
	 */
	private MainActivity_ main;
	private ListView list;

	private void openList() {
		main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		list = main.findViewById(android.R.id.list);
	}

	private int position(int id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((ProjectDetails) list.getAdapter().getItem(i)).getId() == id) {
				return i;
			}
		}
		// -1 means not listed yet; item turns that into null, which the waits poll on.
		return -1;
	}

	/** The listed project, or null while it is not listed. */
	private ProjectDetails item(int id) {
		return position(id) < 0 ? null : (ProjectDetails) list.getAdapter().getItem(position(id));
	}

	/** The row the list's own adapter builds for the project. */
	private View row(int id) {
		// Precondition: the project is listed. A new row is built on each call, so read it again
		// after the data changes.
		return list.getAdapter().getView(position(id), null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private ComponentsActivity_ openCanvas(int id) {
		waitFor(() -> item(id) != null);
		// Clicking the row's front view starts the canvas screen with the project id as the ID
		// extra; that started intent is then used to build the screen.
		row(id).findViewById(R.id.front).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(id, intent.getIntExtra("ID", 0));
		return Robolectric.buildActivity(ComponentsActivity_.class, intent).setup().get();
	}

	@Test
	public void listLoadsRefreshesAndKeepsTheCacheOnError() {
		// Bia owns Horta with the signed-in user as member; her one message on the first component
		// shows as badge 1.
		User me = TestSupport.login("Ana", "ana@lista.com");
		User bia = server.user("Bia", "bia@lista.com");
		ProjectDetails horta = server.createProject(bia, "Horta", me);
		server.postMessage(bia, horta.getComponents().get(0).getId(), "Bom dia");
		openList();
		waitFor(() -> item(horta.getId()) != null);
		assertEquals("Horta", text(row(horta.getId()), R.id.text));
		assertEquals("1", text(row(horta.getId()), R.id.badge));

		ProjectDetails feira = server.createProject(me, "Feira");
		PullToRefreshLayout ptr = main.findViewById(R.id.ptr_layout);
		long t = SystemClock.uptimeMillis();
		// A drag from y 10 down to y 600 at x 50 pulls the list to refresh.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50, action == MotionEvent.ACTION_DOWN ? 10 : 600, 0));
		}
		// Waits for the new project and for the refresh to stop, so the next step starts from an
		// idle layout.
		waitFor(() -> item(feira.getId()) != null && !ptr.isRefreshing());

		ProjectDetails mural = server.createProject(me, "Mural");
		// Clicking the empty view also reloads and brings in Mural.
		main.findViewById(R.id.empty_view).performClick();
		waitFor(() -> item(mural.getId()) != null);

		// The server refuses a token it did not give; the stored projects stay listed.
		new PrefUser_(main).token().put("wrong");
		openList();
		// The refused load shows the get-data error toast, while the list still holds the locally
		// stored projects.
		waitFor(() -> main.getString(R.string.conn_error_get_data).equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(item(horta.getId()));
	}

	@Test
	public void unreadBadgeCollapsesOver99() {
		User me = TestSupport.login("Lia", "lia@lista.com");
		User bia = server.user("Bia", "bia@lista.com");
		ProjectDetails p = server.createProject(bia, "Rifa", me);
		// One hundred unread messages go past two digits, so the badge shows an asterisk.
		for (int i = 0; i < 100; i++) {
			server.postMessage(bia, p.getComponents().get(1).getId(), "m" + i);
		}
		openList();
		waitFor(() -> item(p.getId()) != null);
		assertEquals("*", text(row(p.getId()), R.id.badge));
	}

	@Test
	public void finalizeShowsTheFinalizedCanvasThenReopen() {
		User me = TestSupport.login("Caio", "caio@lista.com");
		int id = server.createProject(me, "Gincana").getId();
		openList();
		waitFor(() -> item(id) != null);
		// Finalizing turns the row's button to the reopen label and its icon to the finalized
		// drawable. Reopening below restores the finalize label and the manager icon, since the
		// signed-in user created the project.
		row(id).findViewById(R.id.btFinalizar).performClick();
		waitFor(() -> item(id).isFinalized());
		assertEquals(main.getString(R.string.reopen_project), text(row(id), R.id.btFinalizar));
		ImageView icon = row(id).findViewById(R.id.imgCanvas);
		assertEquals(R.drawable.ic_canvas_finalized, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// A finalized canvas opens into a layout with label_login and no component list.
		ComponentsActivity_ canvas = openCanvas(id);
		assertNotNull(canvas.findViewById(R.id.label_login));
		assertNull(canvas.findViewById(android.R.id.list));

		row(id).findViewById(R.id.btFinalizar).performClick();
		waitFor(() -> !item(id).isFinalized());
		assertEquals(main.getString(R.string.finalize_project), text(row(id), R.id.btFinalizar));
		icon = row(id).findViewById(R.id.imgCanvas);
		assertEquals(R.drawable.ic_canvas_gp, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void leaveRemovesTheProject() throws Exception {
		User me = TestSupport.login("Rui", "rui@lista.com");
		ProjectDetails p = server.createProject(server.user("Bia", "bia@lista.com"), "Coral", me);
		openList();
		waitFor(() -> item(p.getId()) != null);
		// Leaving drops the project from the list, removes the user from the server's team and
		// deletes the local row.
		row(p.getId()).findViewById(R.id.btSair).performClick();
		waitFor(() -> item(p.getId()) == null);
		assertFalse(server.project(p.getId()).getUsers().contains(me));
		Dao<ProjectDetails, Integer> stored = MyApplication.getDBHelper().getDao(ProjectDetails.class);
		assertNull(stored.queryForId(p.getId()));
	}

	@Test
	public void canvasShowsComponentsAndUnreadCounts() {
		User me = TestSupport.login("Duda", "duda@canvas.com");
		User bia = server.user("Bia", "bia@canvas.com");
		ProjectDetails p = server.createProject(me, "Robótica", bia);
		long risks = p.findComponent(Enums.Components.RISKS).getId();
		server.postMessage(bia, risks, "a");
		server.postMessage(bia, risks, "b");
		openList();
		ComponentsActivity_ canvas = openCanvas(p.getId());
		assertEquals("Robótica", text(canvas.findViewById(R.id.root), R.id.textPitch));
		ListView comps = canvas.findViewById(android.R.id.list);
		// Items without a component are section headers; this canvas has five sections and
		// thirteen components.
		int headers = 0, rows = 0, risksAt = -1;
		for (int i = 0; i < comps.getAdapter().getCount(); i++) {
			ComponentWrapper w = (ComponentWrapper) comps.getAdapter().getItem(i);
			if (w.getComponent() == null) {
				headers++;
			} else {
				rows++;
				risksAt = w.getComponent().getId() == risks ? i : risksAt;
			}
		}
		assertEquals(5, headers);
		assertEquals(13, rows);
		// Copied into a final local so the lambda can use it. The unread count may reach the row
		// only after the list is shown, hence the wait.
		int at = risksAt;
		waitFor(() -> ((ComponentWrapper) comps.getAdapter().getItem(at)).getComponent().getUnreadMessages() == 2);
		View row = comps.getAdapter().getView(at, null, comps);
		assertEquals("2", text(row, R.id.badge));
		assertEquals(canvas.getString(R.string.risks), text(row, R.id.text));
	}

	/** The canvas screen of the stored project, opened with its ID extra. */
	private static ComponentsActivity_ canvasScreen(ProjectDetails p) throws Exception {
		// Stores the project locally first, so a screen given only the ID extra has the project to
		// show.
		MyApplication.getDBHelper().getDao(ProjectDetails.class).createOrUpdate(p);
		return Robolectric.buildActivity(ComponentsActivity_.class, new Intent().putExtra("ID", p.getId())).setup().get();
	}

	@Test
	public void canvasLinkOpensInABrowserOrIsCopied() throws Exception {
		ProjectDetails p = server.createProject(TestSupport.login("Gil", "gil@canvas.com"), "Jornal");
		ComponentsActivity_ canvas = canvasScreen(p);
		String url = "https://board-api.example/canvas/" + p.getHashedCode();
		canvas.findViewById(R.id.textVerCanvas).performClick();
		// The dialog's first item opens the canvas URL with ACTION_VIEW; the second copies the
		// same URL to the clipboard.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent view = shadowOf(canvas).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());
		canvas.findViewById(R.id.textVerCanvas).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(url, canvas.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
	}

	@Test
	public void shareSendsTheCanvasUrl() throws Exception {
		ProjectDetails p = server.createProject(TestSupport.login("Gil", "gil@canvas.com"), "Rádio");
		ComponentsActivity_ canvas = canvasScreen(p);
		// Sharing wraps an ACTION_SEND intent in a chooser. Its text is text_share_url formatted
		// with the view address and the project's hashed code.
		shadowOf(canvas).clickMenuItem(R.id.action_share);
		Intent chooser = shadowOf(canvas).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(canvas.getString(R.string.text_share_url, "https://share-host.example/visualizar/" + p.getHashedCode()),
				send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
