/*
 * Loads the ProjectDetails row named by the "ID" extra from the ORMLite database and hands it to
 * the ComponentsListFragment declared in the layout. The settings item opens NewCanvasActivity for
 * a result with request code 100. When that returns, the row is reloaded and the fragment is
 * updated, so edits show without recreating the screen. The share item builds a URL from the
 * canvas's hashed code and offers it through a chooser.
 */
package br.com.lansavel.actv;

import android.content.Intent;

import br.com.lanvelio.BaseActivity;
import br.com.lansavel.MyApplication;
import br.com.lansavel.R;
import br.com.lansavel.gui.frag.ComponentsListFragment;
import br.com.lansavel.model.ProjectDetails;

import com.j256.ormlite.dao.Dao;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;

import java.sql.SQLException;

@EActivity(R.layout.activity_components)
@OptionsMenu(R.menu.components)
public class ComponentsActivity
    extends BaseActivity
{

    private ComponentsListFragment frag;
    ProjectDetails canvas;

    @AfterViews
    public void init() {
        // The row must be loaded before setCanvasProject so the fragment receives it; if the query
        // throws, canvas keeps its previous value, which is null on the first load.
        getCanvasFromDatabase();
        frag = (ComponentsListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_components);
        frag.setCanvasProject(canvas);
    }

    private void getCanvasFromDatabase() {
        // A missing extra gives id 0, and queryForId returns null when no row has that id.
        int id_canvas = getIntent().getIntExtra("ID", 0);
        try {
            Dao<ProjectDetails, Integer> dao = MyApplication.getDBHelper().getDao(ProjectDetails.class);
            canvas = dao.queryForId(id_canvas);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }


    @OptionsItem(R.id.action_settings)
    void menuSettings() {
        MyApplication.trackEvent(R.string.category_canvas, R.string.action_settings, R.string.label_edit);
        Intent intent = new Intent(this, NewCanvasActivity_.class);
        intent.putExtra("ID", canvas.getId());
        startActivityForResult(intent, 100);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 matches the request code used in menuSettings; any other code goes to super so
        // fragment results are still delivered.
        if (requestCode == 100) {
            //atualiza dados do canvas
            getCanvasFromDatabase();
            frag.setCanvasProject(canvas);
            frag.update();
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @OptionsItem(R.id.action_share)
    void menuShare() {
        //hashedCode
        MyApplication.trackEvent(R.string.category_canvas, R.string.action_share, R.string.label_share);
        // url_visualizacao is a format string that receives the hashed code.
        String urlCanvas = "https://share-host.example/" + getString(R.string.url_visualizacao, canvas.getHashedCode());
        //Configura e chama intent para compartilhar url do Canvas
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.text_share_url, urlCanvas));
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getText(R.string.send_url)));
    }


}
