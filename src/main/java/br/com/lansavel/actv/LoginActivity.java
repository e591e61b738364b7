/*
 * Acts as the entry gate. If a user id is stored in preferences, it opens MainActivity and
 * finishes so that back does not return here. Otherwise it adds LoginFragment to the container.
 */
package br.com.lansavel.actv;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;

import br.com.lanvelio.BaseActivity;
import br.com.lansavel.R;
import br.com.lansavel.gui.frag.LoginFragment;
import br.com.lansavel.gui.frag.LoginFragment_;
import br.com.lansavel.model.PrefUser_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_login_container)
public class LoginActivity
    extends BaseActivity
{

    @Pref
    PrefUser_ prefUser;


    @AfterViews
    public void init() {
        // exists() checks only that the key is present, not what value it holds.
        if (prefUser.id().exists()) {
            Intent i = new Intent(this, MainActivity_.class);
            startActivity(i);
            finish();
        }
        else {
            showLoginFragment();
        }
    }

    private void showLoginFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        LoginFragment frag = LoginFragment_.builder().build();
        // The "LoginFrag" tag lets the fragment be found later with findFragmentByTag.
        transaction.add(R.id.login_container, frag, "LoginFrag");
        transaction.commit();
    }

}
