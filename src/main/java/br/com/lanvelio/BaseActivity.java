package br.com.lanvelio;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit();
		setupActionBar(getActionBar());
	}

	/**
	 * Setup shared by every screen; subclasses add their own after calling super.
	 */
	protected void baseInit() {
	}

	/**
	 * Screens opened from another one show the up arrow, which goes back.
	 */
	public void setupActionBar(ActionBar actionBar) {
		actionBar.setDisplayHomeAsUpEnabled(!isTaskRoot());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}
}
