/*
 * Subclass of MainActivity that sets the main layout, inflates the main menu, and sends the add
 * and about items to menuAdd and menuAbout.
 */
package br.com.lansavel.actv;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import br.com.lansavel.R;

public final class MainActivity_
    extends MainActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items the superclass handles stop here; unmatched ids return false so that normal menu
        // handling goes on elsewhere.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.menu_add) {
            menuAdd();
            return true;
        }
        if (itemId_ == R.id.menu_about) {
            menuAbout();
            return true;
        }
        return false;
    }

}
