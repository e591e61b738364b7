/*
 * Creates the prefUser preferences and records the instance before the base onCreate runs, so
 * MyApplication's static helpers can read prefUser.
 */
package br.com.lansavel;

import br.com.lansavel.model.PrefUser_;

public final class MyApplication_
    extends MyApplication
{

    private static MyApplication INSTANCE_;

    @Override
    public void onCreate() {
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
        prefUser = new PrefUser_(this);
    }

}
