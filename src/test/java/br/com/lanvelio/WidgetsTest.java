/*
 * Robolectric tests that drive two adapters through real list and row views. The first test fills
 * a PinnedSectionListView from ComponentAdapter with headers and component rows. It scrolls the
 * list 50 px at a time, checks each visible row's type, text and badge, and then checks that rows
 * were reused. The second test builds one TimeLineAdapter row, drags its bar with synthetic touch
 * events, and checks the delivery's slots and the listener's reports.
 */
package br.com.lanvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.lansavel.R;
import br.com.lansavel.enums.Enums.Components;
import br.com.lansavel.gui.adapter.ComponentAdapter;
import br.com.lansavel.gui.adapter.ComponentAdapter_;
import br.com.lansavel.gui.adapter.TimeLineAdapter;
import br.com.lansavel.gui.adapter.TimeLineAdapter_;
import br.com.lansavel.gui.view.ComponentItemView;
import br.com.lansavel.model.ChatMessage;
import br.com.lansavel.model.Component;
import br.com.lansavel.model.ComponentWrapper;
import br.com.lansavel.model.Delivery;
import br.com.lansavel.model.ProjectDetails;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Measures at an exact width with the caller's height spec, then lays out at the measured
	 * height, so children have real sizes before the test reads them.
	 */
	private static void layout(View view, int width, int heightSpec) {
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		view.layout(0, 0, width, view.getMeasuredHeight());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void componentHeadersAndRowsAreBuiltAndRecycledPerViewType() {
		int[] groups = {R.string.group_layer1, R.string.group_layer2, R.string.group_layer3};
		Components[] comps = Components.values();
		List<ComponentWrapper> items = new ArrayList<ComponentWrapper>();
		for (int i = 0; i < 40; i++) {
			Component component = new Component();
			component.setUnreadMessages(i % 3);
			// Every fourth item (0, 4, 8...) is a header cycling through the three groups; the
			// rest cycle through the Components values with unread counts 0, 1, 2 from i % 3, e.g.
			// i = 5 gives a component row with 2 unread.
			items.add(i % 4 == 0 ? new ComponentWrapper(groups[i % 3])
					: new ComponentWrapper(comps[i % comps.length].getStringResId(), comps[i % comps.length].getImageResId(), component));
		}
		ComponentAdapter adapter = ComponentAdapter_.getInstance_(context);
		adapter.setList(items);
		PinnedSectionListView list = new PinnedSectionListView(context, null);
		list.setAdapter(adapter);
		layout(list, 480, MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));

		Set<View> built = new HashSet<View>();
		while (list.getLastVisiblePosition() < items.size() - 1) {
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				// A child's adapter position is the first visible position plus its index among
				// the children.
				ComponentWrapper item = items.get(list.getFirstVisiblePosition() + i);
				built.add(row);
				if (item.getComponent() == null) {
					// Headers carry their label in R.id.txt, while component rows use R.id.text.
					assertFalse(row instanceof ItemView);
					assertEquals(context.getString(item.getNameResId()), text(row, R.id.txt));
				} else {
					assertTrue(row instanceof ComponentItemView);
					assertEquals(context.getString(item.getNameResId()), text(row, R.id.text));
					int unread = item.getComponent().getUnreadMessages();
					// The badge shows only when the unread count is non-zero.
					assertEquals(unread == 0 ? View.GONE : View.VISIBLE, row.findViewById(R.id.badge).getVisibility());
				}
			}
			list.scrollListBy(50);
		}
		// All 40 items pass through the list, yet the distinct row objects must stay under the
		// visible count plus four, which holds only if scrolled-out rows are reused for their view
		// type.
		assertTrue("rows recycled: " + built.size(), built.size() < list.getChildCount() + 4);
	}

	private static void drag(View bar, float from, float to) {
		// Sends DOWN at from, one MOVE at the midpoint and UP at to, all at y = 10 and 10 ms
		// apart.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, 10, 0));
	}

	@Test
	public void draggingATimelineThumbReportsTheNewSlots() {
		ProjectDetails project = new ProjectDetails();
		project.setStartDate("2024-01-01");
		project.setEndDate("2024-09-01");
		Delivery delivery = new Delivery();
		delivery.setStart(1);
		delivery.setFinish(4);
		ChatMessage message = new ChatMessage();
		message.setText("Entrega");
		message.setDelivery(delivery);
		List<ChatMessage> messages = new ArrayList<ChatMessage>();
		messages.add(message);
		final List<ChatMessage> updated = new ArrayList<ChatMessage>();
		TimeLineAdapter adapter = TimeLineAdapter_.getInstance_(context);
		adapter.setTimeLineItemListener((m, view) -> updated.add(m));
		adapter.setList(project, messages);
		// A null convertView makes the adapter build a new row, with the FrameLayout as its
		// parent.
		View row = adapter.getView(0, null, new FrameLayout(context));
		layout(row, 824, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		View bar = ((ViewGroup) row.findViewById(R.id.container)).getChildAt(0);
		// Thumb radius is 12 dp in pixels, and the test puts slot k at radius + k * slot, with
		// eight slots (the months from January to September); e.g. an 824 px bar at density 1
		// gives slot = 100, so slot 3 sits at x = 312.
		float radius = 12 * context.getResources().getDisplayMetrics().density;
		float slot = (bar.getWidth() - 2 * radius) / 8;

		// the start thumb moves from slot 1 to 3
		drag(bar, radius + slot, radius + 3 * slot);
		// One drag that moves a thumb gives exactly one listener report and leaves the finish slot
		// as it was.
		assertEquals(1, updated.size());
		assertEquals(3, delivery.getStart());
		assertEquals(4, delivery.getFinish());
		// the end thumb stops at the start thumb
		drag(bar, radius + 4 * slot, radius);
		// The end thumb, dragged from slot 4 toward slot 0, is held at slot 3, so finish equals
		// start and a second report is made.
		assertEquals(2, updated.size());
		assertEquals(3, delivery.getStart());
		assertEquals(3, delivery.getFinish());
		// a press away from both thumbs moves nothing
		drag(bar, radius + 7 * slot, radius + 8 * slot);
		// With both thumbs at slot 3, a drag starting at slot 7 reports nothing and leaves finish
		// at 3.
		assertEquals(2, updated.size());
		assertEquals(3, delivery.getFinish());
	}
}
