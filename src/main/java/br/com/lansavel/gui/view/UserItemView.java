package br.com.lansavel.gui.view;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.lanvelio.ItemView;
import br.com.lansavel.gui.adapter.UserAdapter;
import br.com.lansavel.model.User;

/**
 * Team member row: the check box selects the user, btGp makes the user the project manager.
 */
public class UserItemView extends ItemView<User> {

	CheckBox check;
	TextView text, text2;
	RadioButton btGp;

	private UserAdapter adapter;
	private int position;

	public UserItemView(Context context) {
		super(context);
	}

	public void setAdapter(UserAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void bind(User obj, int position) {
		this.position = position;
		text.setText(obj.getName());
		text2.setText(obj.getEmail());
		check.setChecked(adapter.isSelected(position));
		btGp.setChecked(adapter.getGpIdUser() == obj.getId());
	}

	public void check() {
		adapter.selectItem(check.isChecked(), position);
		// The adapter refuses to change some users; the box shows what it kept.
		check.setChecked(adapter.isSelected(position));
	}

	public void btGp() {
		adapter.setGP(position);
	}
}
