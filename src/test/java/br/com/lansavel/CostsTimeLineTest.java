/*
 * Exercises the costs and timeline views of the component screen under Robolectric. Deliverables
 * here are messages posted to the project's deliverables group and marked as post-its at the test
 * backend. open copies the target component and the deliverables group into the intent and starts
 * the screen, closing any earlier one first; close also runs after each test so that live
 * subscriptions end. Tests edit cost fields and check the server, the store and the total. They
 * also pick timeline dates, drag a row's range bar, reorder rows in drag mode, and follow changes
 * pushed from the server.
 */
package br.com.lansavel;

import static br.com.lansavel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.lansavel.actv.ChatActivity_;
import br.com.lansavel.enums.Enums.Components;
import br.com.lansavel.model.ChatMessage;
import br.com.lansavel.model.Component;
import br.com.lansavel.model.Delivery;
import br.com.lansavel.model.ProjectDetails;
import br.com.lansavel.model.User;

import backend.BackendServer;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CostsTimeLineTest {

	private final BackendServer server = TestSupport.server();
	private final User me = TestSupport.login("Eu", "eu@prazos.com");
	private final ProjectDetails pd = server.createProject(me, "Prazos");
	/**
	 * Id of the deliverables group component; in these tests, stored deliveries and live-update
	 * channels are keyed by it.
	 */
	private final long group = pd.findComponent(Components.DELIVERABLES_GROUP).getId();
	private ActivityController<ChatActivity_> controller;
	private ChatActivity_ activity;

	private ChatMessage deliverable(String text) {
		return server.markPostIt(server.postMessage(me, group, text).getId(), true);
	}

	/** The component screen as the canvas opens it (extras copied, as an intent would). */
	private ViewGroup open(Components type) {
		Gson gson = new Gson();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity_.class);
		intent.putExtra("COMPONENT", gson.fromJson(gson.toJson(pd.findComponent(type)), Component.class));
		intent.putExtra("COMPONENT_DELIVERABLES", gson.fromJson(gson.toJson(pd.findComponent(Components.DELIVERABLES_GROUP)), Component.class));
		intent.putExtra("PROJECT_ID", pd.getId());
		// Destroys a screen from an earlier open in the same test before building the next one.
		close();
		controller = Robolectric.buildActivity(ChatActivity_.class, intent).setup();
		activity = controller.get();
		return activity.findViewById(android.R.id.list);
	}

	/** Leaving the screen ends its live-update subscription. */
	@After
	public void close() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * The row is a child index, not an adapter position; the test relies on the DONE editor action
	 * to make the screen take the typed value.
	 */
	private void edit(ViewGroup list, int row, int field, String value) {
		EditText edit = list.getChildAt(row).findViewById(field);
		edit.setText(value);
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	@Test
	public void costsListDeliverablesAndAnEditedCostIsStoredAndTotalled() throws Exception {
		ChatMessage first = deliverable("Protótipo");
		deliverable("Manual");
		ViewGroup list = open(Components.COSTS);
		// There is one row per deliverable; with nothing edited, the total outside the list reads
		// $ 0 and the empty view stays hidden.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("Protótipo", text(list.getChildAt(0), R.id.text));
		assertEquals("$ 0", decor(R.id.textCustoTotal));
		assertEquals(View.GONE, activity.findViewById(android.R.id.empty).getVisibility());

		edit(list, 0, R.id.editInsumos, "100");
		waitFor(() -> server.message(first.getId()).getDelivery().getCost_of_input() == 100);
		edit(list, 1, R.id.editMaoDeObra, "50");
		// The total sums both rows: 100 input on the first plus 50 labor on the second gives $
		// 150.
		waitFor(() -> "$ 150".equals(decor(R.id.textCustoTotal)));
		Dao<Delivery, Long> stored = MyApplication.getDBHelper().getDao(Delivery.class);
		// The edited cost also lands in the local Delivery table under the same delivery id.
		assertEquals(100, stored.queryForId(first.getDelivery().getId()).getCost_of_input());
	}

	private void pickDate(int button, int year, int month, int day) {
		activity.findViewById(button).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based, as in DatePicker and Calendar, so 8 means September.
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private String shown(int year, int month, int day) {
		// Formats with the device's short date pattern, which is what the screen's date texts are
		// compared against.
		return android.text.format.DateFormat.getDateFormat(activity).format(new GregorianCalendar(year, month, day).getTime());
	}

	private String decor(int id) {
		// Looks in the whole window, since the total and date texts sit outside the list.
		return text(activity.getWindow().getDecorView(), id);
	}

	@Test
	public void timelineDatesAndBarsReachTheServer() throws Exception {
		ChatMessage first = deliverable("Protótipo");
		MyApplication.getDBHelper().getDao(ProjectDetails.class).createOrUpdate(pd);
		ViewGroup list = open(Components.TIMELINE);
		waitFor(() -> list.getChildCount() == 1);
		// Before the project has dates, the row shows only the separator.
		assertEquals(" - ", text(list.getChildAt(0), R.id.date));

		pickDate(R.id.button_time_line_inicio, 2024, 0, 1);
		// pd is the object the server returned for the project, and its dates change once the pick
		// reaches the server.
		waitFor(() -> "2024-01-01".equals(pd.getStartDate()) && shown(2024, 0, 1).equals(decor(R.id.text_time_line_data_inicio)));
		pickDate(R.id.button_time_line_fim, 2024, 8, 1);
		waitFor(() -> "2024-09-01".equals(pd.getEndDate()) && shown(2024, 8, 1).equals(decor(R.id.text_time_line_data_fim)));
		assertEquals("JAN/2024 - JAN/2024", text(list.getChildAt(0), R.id.date));

		// Drag the end thumb from slot 1 to slot 4: the delivery ends in the 4th slot (4 x 30.5 days)
		View bar = ((FrameLayout) list.getChildAt(0).findViewById(R.id.container)).getChildAt(0);
		// Dividing the track by 8 puts x = radius + k * slot on step k, as in
		// RangeSeekBar.toValue, for a bar spanning eight steps.
		float radius = 12 * activity.getResources().getDisplayMetrics().density, slot = (bar.getWidth() - 2 * radius) / 8;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, radius + slot, 5, 0));
		// No MOVE is needed, because the bar applies the UP position to the pressed thumb; the
		// down lands on the end thumb, so that thumb goes to step 4.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, radius + 4 * slot, 5, 0));
		waitFor(() -> server.message(first.getId()).getDelivery().getFinish() == 4);
		// The row label follows: a finish of 4 moves the end month from JAN to MAY.
		waitFor(() -> "JAN/2024 - MAY/2024".equals(text(list.getChildAt(0), R.id.date)));
	}

	private void drag(ListView list, int from, int to) {
		// Aims at the vertical centres of both rows; x stays at 10 for the whole gesture.
		float y = (list.getChildAt(from).getTop() + list.getChildAt(from).getBottom()) / 2f;
		float toY = (list.getChildAt(to).getTop() + list.getChildAt(to).getBottom()) / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	/** The rows' texts, then the stored deliveries by position with their positions. */
	private String order(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			s.append(((ChatMessage) list.getAdapter().getItem(i)).getText());
		}
		List<ChatMessage> stored = MyApplication.getDBHelper().getDeliveries(group);
		// Sorting by stored position lets the string show the saved order, for example C0 A1 B2
		// after C is dragged to the top.
		stored.sort(Comparator.comparingInt(m -> m.getDelivery().getPosition()));
		for (ChatMessage m : stored) {
			s.append(' ').append(m.getText()).append(m.getDelivery().getPosition());
		}
		return s.toString();
	}

	/** Deliverables A, B and C on the timeline in drag mode: row from is dragged onto row to. */
	private void dragAndDrop(int from, int to, String expected) throws Exception {
		ChatMessage[] deliverables = { deliverable("A"), deliverable("B"), deliverable("C") };
		MyApplication.getDBHelper().getDao(ProjectDetails.class).createOrUpdate(pd);
		ListView list = (ListView) open(Components.TIMELINE);
		waitFor(() -> list.getChildCount() == 3);
		shadowOf(activity).clickMenuItem(R.id.time_line_action_drag);
		// Rows in drag mode have no range-bar container, which shows that the mode has switched.
		waitFor(() -> list.getChildAt(0).findViewById(R.id.container) == null);
		assertEquals("A", text(list.getChildAt(0), R.id.text));
		drag(list, from, to);
		// Waits for the dragged item's position at the server, and for the list and the store to
		// match expected.
		waitFor(() -> server.message(deliverables[from].getId()).getDelivery().getPosition() == to && order(list).equals(expected));
	}

	@Test
	public void dragModeMovesADeliverableUpAndSavesThePositions() throws Exception {
		// C moves from 2 to 0; A and B each shift down one place.
		dragAndDrop(2, 0, "CAB C0 A1 B2");
	}

	@Test
	public void aDeliverableDroppedLowerShiftsTheOnesPassedUp() throws Exception {
		// A moves from 0 to 2; B and C each move up one place.
		dragAndDrop(0, 2, "BCA B0 C1 A2");
	}

	@Test
	public void costsFollowDeliverablesChangedElsewhere() {
		ChatMessage first = deliverable("Protótipo");
		ViewGroup costs = open(Components.COSTS);
		waitFor(() -> costs.getChildCount() == 1 && server.isSubscribed(String.valueOf(group)));
		deliverable("Manual");
		// This changes only the server's copy; the test relies on the following markPostIt to push
		// the changed deliverable.
		server.message(first.getId()).getDelivery().setCost_of_labor(70);
		server.markPostIt(first.getId(), true);
		// The new deliverable and the 70 labor cost both arrive without reopening the screen.
		waitFor(() -> costs.getChildCount() == 2 && "$ 70".equals(decor(R.id.textCustoTotal)));
	}

	@Test
	public void timelineFollowsDatesSetElsewhere() throws Exception {
		deliverable("Protótipo");
		MyApplication.getDBHelper().getDao(ProjectDetails.class).createOrUpdate(pd);
		ViewGroup list = open(Components.TIMELINE);
		waitFor(() -> list.getChildCount() == 1 && server.isSubscribed(String.valueOf(group)));
		// A thread-safe list, since the watcher runs on whatever thread changes the text.
		List<Thread> writers = new java.util.concurrent.CopyOnWriteArrayList<>();
		((TextView) list.getChildAt(0).findViewById(R.id.date)).addTextChangedListener(new android.text.TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(android.text.Editable s) {
				writers.add(Thread.currentThread());
			}
		});
		server.setDates(pd.getId(), "2025-03-01", "2025-12-31");
		waitFor(() -> shown(2025, 2, 1).equals(decor(R.id.text_time_line_data_inicio)));
		waitFor(() -> text(list.getChildAt(0), R.id.date).startsWith("MAR/2025"));
		// Every change to the row date, including the one caused by the pushed dates, must come
		// from the main thread.
		assertEquals("the row is changed on the UI thread only", Collections.singleton(Looper.getMainLooper().getThread()), new HashSet<>(writers));
	}

	@Test
	public void theComponentScreenIsRebuiltOnceAfterRecreation() {
		deliverable("Protótipo");
		ViewGroup list = open(Components.COSTS);
		waitFor(() -> list.getChildCount() == 1);
		controller.recreate();
		activity = controller.get();
		ViewGroup rebuilt = activity.findViewById(android.R.id.list);
		waitFor(() -> rebuilt.getChildCount() == 1);
		// Recreation leaves exactly one child in the fragment container, so the screen is not
		// built twice.
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.frag_container)).getChildCount());
	}
}
