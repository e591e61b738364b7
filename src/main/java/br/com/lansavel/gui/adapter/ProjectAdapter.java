/*
 * Adapter for ProjectDetails rows. Each ProjectItemView, when built, receives the SwipeListView
 * and two callbacks, one set through setCallbackFinalizar and one through setCallbackSair.
 */
package br.com.lansavel.gui.adapter;

import android.content.Context;

import br.com.lanvelio.GenericBaseAdapter;
import br.com.lanvelio.ItemView;
import br.com.lansavel.conn.Connector;
import br.com.lansavel.gui.view.ProjectItemView;
import br.com.lansavel.gui.view.ProjectItemView_;
import br.com.lansavel.model.ProjectDetails;

import com.fortysevendeg.swipelistview.SwipeListView;

public class ProjectAdapter extends GenericBaseAdapter<ProjectDetails> {

	private Connector.APICallback callback, callbackSair;

	Context context;

	SwipeListView swipeListView;

	@Override
	public ItemView<ProjectDetails> buildItemView() {
		ProjectItemView projectItem = ProjectItemView_.build(context);
		// The setters only affect rows built afterwards. Call setSwipeListView and both callback
		// setters before the list first draws, or early rows get nulls.
		projectItem.setupSwipeListView(swipeListView);
		projectItem.setCallback(callback);
		projectItem.setCallbackSair(callbackSair);
		return projectItem;
	}

	public void setSwipeListView(SwipeListView swipeListView) {
		this.swipeListView = swipeListView;
	}

	/**
	 * Stored in the callback field, which rows receive through setCallback.
	 */
	public void setCallbackFinalizar(Connector.APICallback callback) {
		this.callback = callback;
	}

	public void setCallbackSair(Connector.APICallback callback) {
		this.callbackSair = callback;
	}
}
