/*
 * Reads the canvas id from the "ID" extra, which is 0 when absent as from MainActivity's add item.
 * It loads that ProjectDetails row and passes it to the NewCanvasFragment declared in the layout.
 * The fragment receives null when no row matches.
 */
package br.com.lansavel.actv;

import br.com.lanvelio.BaseActivity;
import br.com.lansavel.MyApplication;
import br.com.lansavel.R;
import br.com.lansavel.gui.frag.NewCanvasFragment;
import br.com.lansavel.model.ProjectDetails;

import com.j256.ormlite.dao.Dao;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

import java.sql.SQLException;

@EActivity(R.layout.activity_new_canvas)
public class NewCanvasActivity
    extends BaseActivity
{

    @AfterViews
    public void init() {
        int id_canvas = getIntent().getIntExtra("ID", 0);
        ProjectDetails canvas = null;
        try {
            Dao<ProjectDetails, Integer> dao = MyApplication.getDBHelper().getDao(ProjectDetails.class);
            canvas = dao.queryForId(id_canvas);
        }
        catch (SQLException e) {
            // On SQLException canvas stays null, and the fragment still receives it.
            e.printStackTrace();
        }
        NewCanvasFragment frag = (NewCanvasFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_new_canvas);
        frag.setCanvasProject(canvas);
    }

}
