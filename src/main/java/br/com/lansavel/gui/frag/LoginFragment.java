/*
 * Login screen in two steps. The first sends the typed name and e-mail to connector.login and, on
 * success, swaps the login form for the code form. The second sends the saved e-mail and the typed
 * code to validateLogin. On success the user is stored locally and its id, e-mail and token go
 * into preferences, then MainActivity_ opens and this activity closes.
 */
package br.com.lansavel.gui.frag;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lansavel.MyApplication;
import br.com.lansavel.R;
import br.com.lansavel.actv.MainActivity_;
import br.com.lansavel.conn.Connector;
import br.com.lansavel.model.BaseResponse;
import br.com.lansavel.model.PrefUser_;
import br.com.lansavel.model.User;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Two-phase login: name and e-mail ask the backend to mail a code, then e-mail and code sign in.
 */
@EFragment(R.layout.fragment_login)
public class LoginFragment extends Fragment {

	@Pref
	PrefUser_ prefUser;
	@Bean
	Connector connector;

	@ViewById
	View layoutLogin, layoutCode;
	@ViewById
	EditText editName, editEmail, editCode;
	@ViewById
	TextView textCodeSent;

	/**
	 * Set by btLogin; btValidate reuses it, so the code is checked against the address it was sent
	 * to.
	 */
	private String email;

	@Click
	void btLogin() {
		email = editEmail.getText().toString().trim();
		// An invalid e-mail stops here, before any request is made.
		if (!MyApplication.isValidEmail(email)) {
			editEmail.setError(getString(R.string.invalid_email));
			return;
		}
		// The name is sent trimmed but unchecked, so it may be empty.
		connector.login(editName.getText().toString().trim(), email, new Connector.APICallback() {
			public void onConnectionSuccess(Object response) {
				textCodeSent.setText(getString(R.string.code_sent, email));
				layoutLogin.setVisibility(View.GONE);
				layoutCode.setVisibility(View.VISIBLE);
			}

			public void onConnectionError(Object response) {
				Toast.makeText(getActivity(), R.string.erro, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Click
	void btValidate() {
		connector.validateLogin(email, editCode.getText().toString().trim(), new Connector.APICallback() {
			public void onConnectionSuccess(Object response) {
				BaseResponse login = (BaseResponse) response;
				User user = login.getUser();
				try {
					// createOrUpdate keys on the id, so a returning user with the same id
					// overwrites its old row.
					MyApplication.getDBHelper().getDao(User.class).createOrUpdate(user);
				} catch (Exception e) {
					// Another stored row has this e-mail.
					MyApplication.getDBHelper().updateByEmail(user);
				}
				// ChatFragment later compares message users against this id to tell one's own
				// messages apart.
				prefUser.id().put(user.getId());
				prefUser.email().put(user.getEmail());
				prefUser.token().put(login.getToken());
				startActivity(new Intent(getActivity(), MainActivity_.class));
				// Finishing after starting MainActivity_ keeps the login screen out of the back
				// stack.
				getActivity().finish();
			}

			// Connector also lands here when the answer carries no user.
			public void onConnectionError(Object response) {
				// Every failure, network errors included, shows up as a wrong code on the code
				// field.
				editCode.setError(getString(R.string.wrong_code));
			}
		});
	}
}
