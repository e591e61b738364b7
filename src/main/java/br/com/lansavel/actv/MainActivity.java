/*
 * Main screen whose content comes from activity_main. On startup it sets up rating prompts.
 * setupActionBar is left empty, so the action bar stays as it is. The menu opens the new-canvas
 * and info screens.
 */
package br.com.lansavel.actv;

import android.app.ActionBar;
import android.content.Intent;

import br.com.lanvelio.BaseActivity;
import br.com.lansavel.R;

import hotchemi.android.rate.AppRate;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;

@EActivity(R.layout.activity_main)
@OptionsMenu(R.menu.main)
public class MainActivity
    extends BaseActivity
{

    /* (non-Javadoc)
     * @see br.com.lanvelio.BaseActivity#baseInit()
     */
    @Override
    protected void baseInit() {
        // Base setup runs first. With install days 0, only the three-launch count and the 2-unit
        // remind interval decide when the rate dialog appears.
        super.baseInit();
        // Monitor launch times and interval from installation
        AppRate.with(this)
            .setInstallDays(0)
            .setLaunchTimes(3)
            .setRemindInterval(2)
            .setShowLaterButton(true)
            .monitor();

        // Show a dialog if meets conditions
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        //Nao faz nada

    }

    @OptionsItem(R.id.menu_add)
    void menuAdd() {
        // No "ID" extra is passed, so NewCanvasActivity reads id 0.
        startActivity(new Intent(this, NewCanvasActivity_.class));
    }

    @OptionsItem(R.id.menu_about)
    void menuAbout() {
        startActivity(new Intent(this, InfoActivity_.class));
    }

}
