/*
 * Typed access to the SharedPreferences file "PrefUser". The stored user id, token and e-mail are
 * each exposed as a field bound to one key with its default.
 */
package br.com.lansavel.model;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class PrefUser_
    extends SharedPreferencesHelper
{

    public PrefUser_(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        super(context.getSharedPreferences("PrefUser", 0));
    }

    public LongPrefField id() {
        // Gives 0L when no id has been stored.
        return longField("id", 0L);
    }

    public StringPrefField token() {
        return stringField("token", "");
    }

    public StringPrefField email() {
        return stringField("email", "");
    }

}
