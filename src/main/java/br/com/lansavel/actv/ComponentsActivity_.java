/*
 * Subclass of ComponentsActivity that sets the components layout, calls init, inflates the
 * components menu, and sends the settings and share items to menuSettings and menuShare.
 */
package br.com.lansavel.actv;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import br.com.lansavel.R;

public final class ComponentsActivity_
    extends ComponentsActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_components);
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.components, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass gets the first chance at each item; only items it does not handle reach
        // the id checks, and an unknown id returns false.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.action_settings) {
            menuSettings();
            return true;
        }
        if (itemId_ == R.id.action_share) {
            menuShare();
            return true;
        }
        return false;
    }

}
