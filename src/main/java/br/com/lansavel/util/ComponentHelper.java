package br.com.lansavel.util;

import android.content.SharedPreferences;

import br.com.lansavel.model.Component;
import br.com.lansavel.model.PrefUser_;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class ComponentHelper {

    /** User shared preferences */
    @Pref
    PrefUser_ mPrefUser;
    
    @Bean
    DateHelper mDateHelper;

    /**
     * Stores the current date, in RSS pattern, as the last update of the given component.
     */
    public void setLastUpdateToNow(Component component) {
        // The default is null, so if formatting fails the stored value is null rather than a date
        // string.
        String date = mDateHelper.parseDateToRssPattern(mDateHelper.getCurrentDate(), null);

        SharedPreferences.Editor prefEditor = mPrefUser.getSharedPreferences().edit();
        // One key per component id; each call overwrites that component's earlier value.
        prefEditor.putString("PREF_PREFIX_COMPONENT_LAST_UPDATE_" + component.getId(), date);
        prefEditor.commit();
    }

}
