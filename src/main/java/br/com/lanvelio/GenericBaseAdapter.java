package br.com.lanvelio;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over list whose rows are ItemViews. A null list counts as empty.
 */
public abstract class GenericBaseAdapter<T> extends BaseAdapter {

	protected List<T> list = new ArrayList<T>();

	public abstract ItemView<T> buildItemView();

	public void setList(List<T> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public List<T> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The list recycles rows per view type, so convertView is a row this adapter built for the same type.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView<T> view = convertView == null ? buildItemView() : (ItemView<T>) convertView;
		view.bind(getItem(position), position);
		return view;
	}
}
