/*
 * Lazily builds one shared ComponentHelper subclass bound to the application context and wires its
 * preference and date-helper fields in init_. Callers can only get it through getInstance_,
 * because the constructor is private.
 */
package br.com.lansavel.util;

import android.content.Context;

import br.com.lansavel.model.PrefUser_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ComponentHelper_
    extends ComponentHelper
{

    private Context context_;
    private static ComponentHelper_ instance_;

    private ComponentHelper_(Context context) {
        context_ = context;
    }

    public static ComponentHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            // Swaps out the current view-change notifier while the bean is built, then puts the
            // previous one back once init_ has run.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is used so the cached instance never keeps a shorter-lived
            // context alive.
            instance_ = new ComponentHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mPrefUser = new PrefUser_(context_);
        mDateHelper = DateHelper_.getInstance_(context_);
    }

}
