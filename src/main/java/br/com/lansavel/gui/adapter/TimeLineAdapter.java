/*
 * Timeline adapter for ChatMessage items that switches between two row classes. With drag enabled
 * it builds TimeLineItemView2_; otherwise it builds TimeLineItemView, which also receives the
 * project details and the value-change listener. Data must be loaded with setList(ProjectDetails,
 * List), because the one-argument setList always throws.
 */
package br.com.lansavel.gui.adapter;

import android.content.Context;

import br.com.lanvelio.GenericBaseAdapter;
import br.com.lanvelio.ItemView;
import br.com.lansavel.gui.view.TimeLineItemView;
import br.com.lansavel.gui.view.TimeLineItemView2_;
import br.com.lansavel.gui.view.TimeLineItemView_;
import br.com.lansavel.model.ChatMessage;
import br.com.lansavel.model.PrefUser_;
import br.com.lansavel.model.ProjectDetails;

import java.util.List;

public class TimeLineAdapter extends GenericBaseAdapter<ChatMessage> {

	Context context;

	PrefUser_ prefs;

	private boolean dragEnabled;
	private ProjectDetails mProjectDetails;

	public void init() {}

	@Override
	public ItemView<ChatMessage> buildItemView() {
		
		ItemView<ChatMessage> timeLineItemView;

		// The drag row gets neither project details nor listener; only the non-drag row is wired
		// to them.
		if(dragEnabled) {
			timeLineItemView = TimeLineItemView2_.build(context);
		} else {
			timeLineItemView = TimeLineItemView_.build(context);
			((TimeLineItemView) timeLineItemView).setProjectDetails(mProjectDetails);
			((TimeLineItemView) timeLineItemView).setOnClickListener(listener);
		}

		return timeLineItemView;
	}

	/********************* TIMELINE ITEM LISTENER **********************/

	private TimeLineItemListener listener;

	public interface TimeLineItemListener {
		public void onValueUpdated(ChatMessage chatMessage, TimeLineItemView view);
	}

	public void setTimeLineItemListener(TimeLineItemListener listener) {
		this.listener = listener;
	}

	public void setDragEnabled(boolean dragEnabled) {
		this.dragEnabled = dragEnabled;
		// The refresh redraws visible rows so they are rebuilt with the class for the new mode.
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// All rows share one type at a time. Changing the mode changes the type, so ListView does
		// not reuse a recycled row of the other class.
		return dragEnabled ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public void setList(List<ChatMessage> list) {
		throw new IllegalArgumentException("You should use setList(ProjectDetails, List<ChatMessage>)");
	}
	
	public void setList(ProjectDetails projectDetails, List<ChatMessage> list) {
		this.mProjectDetails = projectDetails;
		// Details are stored before the list reaches the base class, so rows built from then on
		// use them.
		super.setList(list);
	}
}
