/*
 * Form that creates a canvas or edits the one passed to setCanvasProject. setCanvasProject fills
 * the adapter with every stored user and, when editing, marks the canvas's members and manager.
 * btAdd appends a typed e-mail as a new row, and btSave sends the pitch, the selected e-mails and
 * the manager's e-mail through Connector with this fragment as callback. Success stores the
 * returned ProjectDetails and finishes the activity with RESULT_OK; an error shows a toast.
 * setCanvasProject writes to editPitch, so it must be called after the views are bound.
 */
package br.com.lansavel.gui.frag;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import br.com.lansavel.MyApplication;
import br.com.lansavel.R;
import br.com.lansavel.conn.Connector;
import br.com.lansavel.gui.adapter.UserAdapter;
import br.com.lansavel.model.ProjectDetails;
import br.com.lansavel.model.User;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.sql.SQLException;
import java.util.List;

/**
 * Form of a new canvas (no canvas set) or of the stored canvas being edited: pitch, team and
 * project manager.
 */
@EFragment(R.layout.fragment_new_canvas)
public class NewCanvasFragment extends Fragment implements Connector.APICallback {

	@Bean
	Connector connector;
	@Bean
	UserAdapter adapter;

	@ViewById
	EditText editPitch, editEmail;
	@ViewById
	ListView listUsers;

	private ProjectDetails canvas;

	@AfterViews
	void init() {
		listUsers.setAdapter(adapter);
	}

	/**
	 * The team to choose from is every user stored; an edited canvas selects its own users and
	 * manager.
	 */
	public void setCanvasProject(ProjectDetails canvas) {
		this.canvas = canvas;
		try {
			// If the query throws, the trace is printed and the adapter keeps whatever list it
			// had.
			adapter.setList(MyApplication.getDBHelper().getDao(User.class).queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (canvas != null) {
			adapter.setEditMode(true);
			editPitch.setText(canvas.getPitch());
			for (User user : canvas.getUsers()) {
				adapter.selectItemById(user.getId());
			}
			// When editing, the canvas must have a project manager, since its id is read without a
			// null check.
			adapter.setGpIdUser(canvas.getProjectManager().getId());
			// Redraws the rows so they show the selections and the manager set above.
			adapter.notifyDataSetChanged();
		}
	}

	@Click
	void btAdd() {
		String email = editEmail.getText().toString().trim();
		if (!MyApplication.isValidEmail(email)) {
			editEmail.setError(getString(R.string.invalid_email));
			return;
		}
		User user = new User();
		// A member typed in has no server id yet; a negative one keeps it apart in the selection.
		user.setId(-1 - adapter.getCount());
		user.setEmail(email);
		adapter.getList().add(user);
		adapter.add(user);
		editEmail.setText("");
	}

	@Click
	void btSave() {
		// Member e-mails follow the order of the selected users; with none selected the array is
		// empty.
		List<User> selected = adapter.getSelectedUsers();
		String[] members = new String[selected.size()];
		for (int i = 0; i < members.length; i++) {
			members[i] = selected.get(i).getEmail();
		}
		String pitch = editPitch.getText().toString();
		// Saving needs a chosen manager, since getGpUser() is dereferenced directly.
		String pm = adapter.getGpUser().getEmail();
		// A null canvas means create; otherwise the same data edits the canvas by its id.
		if (canvas == null) {
			connector.createNewProject(pitch, members, pm, this);
		} else {
			connector.editProject(canvas.getId(), pitch, members, pm, this);
		}
	}

	@Override
	public void onConnectionSuccess(Object response) {
		try {
			// createOrUpdate writes the row by its id; a database failure is only printed, and the
			// activity still finishes.
			MyApplication.getDBHelper().getDao(ProjectDetails.class).createOrUpdate((ProjectDetails) response);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// RESULT_OK tells the calling activity that the canvas was saved.
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
	}

	@Override
	public void onConnectionError(Object response) {
		Toast.makeText(getActivity(), R.string.erro, Toast.LENGTH_SHORT).show();
	}
}
