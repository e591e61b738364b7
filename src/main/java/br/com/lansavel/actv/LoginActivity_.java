/*
 * Subclass of LoginActivity that creates prefUser before super.onCreate, so the field is already
 * set while the superclass's onCreate runs, then sets the login container layout and calls init.
 */
package br.com.lansavel.actv;

import android.os.Bundle;

import br.com.lansavel.R;
import br.com.lansavel.model.PrefUser_;

public final class LoginActivity_
    extends LoginActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        prefUser = new PrefUser_(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_container);
        init();
    }

}
