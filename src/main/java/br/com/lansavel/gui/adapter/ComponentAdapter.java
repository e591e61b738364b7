/*
 * Adapter for a sectioned component list. Wrappers with no component are section headers, which
 * stay pinned, and the rest are component rows built as ComponentItemView. Header text comes from
 * the wrapper's name resource. updateUnreadMessagesStatus copies per-type unread counts from a map
 * onto each component and then refreshes once.
 */
package br.com.lansavel.gui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.lanvelio.GenericBaseAdapter;
import br.com.lanvelio.ItemView;
import br.com.lanvelio.PinnedSectionListView;
import br.com.lansavel.MyApplication;
import br.com.lansavel.R;
import br.com.lansavel.gui.view.ComponentItemView_;
import br.com.lansavel.model.ComponentWrapper;

import java.util.Map;

public class ComponentAdapter extends GenericBaseAdapter<ComponentWrapper> implements PinnedSectionListView.PinnedSectionListAdapter {

	Context context;

	@Override
	public ItemView<ComponentWrapper> buildItemView() {

		return ComponentItemView_.build(context);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		ComponentWrapper wrapper = getItem(position);
		// A null component marks a header row (type 0), which isItemViewTypePinned makes sticky.
		return wrapper.getComponent() == null ? 0 : 1;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		return getItemViewType(position) == 1 ? super.getView(position, convertView, parent) : getHeader(position, convertView, parent);
	}

	private View getHeader(int position, View header, ViewGroup parent) {

		if (header == null) {
			header = View.inflate(context, R.layout.component_header, null);
		}

		// Unlike the inflation step, the text is rebound on every call, because a recycled header
		// may have shown another section.
		TextView txt = (TextView) header.findViewById(R.id.txt);
		txt.setText(getItem(position).getNameResId());
		MyApplication.setTypeface(txt, "Futura Medium Condensed BT.ttf");
		
		return header;
	}

	
	public void updateUnreadMessagesStatus(final Map<String, Integer> unreadMessagesMap) {
		
		for(ComponentWrapper wrapper : list) {
			if(wrapper.getComponent() != null) {
				// Keys are component_type strings, and a type missing from the map resets the
				// count to 0. For example, a map holding only "x" → 3 gives the component of type
				// "x" 3 and every other component 0.
				Integer unreadMessages = unreadMessagesMap.get(wrapper.getComponent().getComponent_type());
				wrapper.getComponent().setUnreadMessages(unreadMessages == null ? 0 : unreadMessages.intValue());
			}
		}
		
		// One refresh after all counts are set, instead of one per component.
		notifyDataSetChanged();
	}
}
