/*
 * Shows one project row in a swipe list. The front view holds the pitch, an unread badge and a
 * canvas icon, and the back view holds finalize and quit buttons. bind records the project id,
 * position and finalized flag, which the button handlers later pass to the connector together with
 * the stored callbacks. setupSwipeListView supplies the list that onMeasure configures and that
 * front forwards clicks to, so front needs it set.
 */
package br.com.lansavel.gui.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanvelio.ItemView;
import br.com.lansavel.MyApplication;
import br.com.lansavel.R;
import br.com.lansavel.conn.Connector;
import br.com.lansavel.model.ProjectDetails;

import com.fortysevendeg.swipelistview.SwipeListView;

public class ProjectItemView extends ItemView<ProjectDetails> {
    private long project_id;
    private Connector.APICallback callback, callbackSair;
    private SwipeListView swipeListView;
    private int position;
    private boolean finalized;
    
    Connector connector;
    
    TextView text, badge;

    ImageView imgCanvas;
    
    Button btFinalizar;
    
    View back, front;
    
    public ProjectItemView(Context context) {
        super(context);
    }

    void init() {
        MyApplication.setTypeface(text, "Futura Medium BT.ttf");
    }

    @Override
    public void bind(ProjectDetails obj, int position) {
        this.position = position;

        project_id = obj.getId();
        text.setText(obj.getPitch());
        int unread =  obj.getUnreadMessages();        
        if (unread != 0){
            badge.setVisibility(View.VISIBLE);
            // Counts above 99 collapse to "*", so 42 shows as 42 and 150 shows as *.
            badge.setText(unread > 99 ? "*" : String.valueOf(unread));
        }
        else
            badge.setVisibility(View.GONE);
        
        finalized = obj.isFinalized();
        // A finalized project always offers reopening; otherwise the icon depends on whether
        // MyApplication.isProjectManager accepts the project.
        if (finalized){
            btFinalizar.setText(R.string.reopen_project);
            imgCanvas.setImageResource(R.drawable.ic_canvas_finalized);
        }
        else if (MyApplication.isProjectManager(obj)){
            btFinalizar.setText(R.string.finalize_project);
            imgCanvas.setImageResource(R.drawable.ic_canvas_gp);
        }
        else{
            btFinalizar.setText(R.string.finalize_project);
            imgCanvas.setImageResource(R.drawable.ic_canvas);
        }
            
    }

    public void setupSwipeListView(SwipeListView swipeListView) {
        this.swipeListView = swipeListView;
    }
    
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (swipeListView != null) {
            // Swiping left stops where the back view is fully revealed
            int val = front.getMeasuredWidth() - back.getMeasuredWidth();
            
            // For example, a front 480 pixels wide and a back 160 wide give the list a left offset
            // of 320.
            swipeListView.setOffsetLeft(val); 
        }
    }

    public void setCallback(Connector.APICallback callback) {
        this.callback = callback;
    }

    public void setCallbackSair(Connector.APICallback callback) {
        callbackSair = callback;
    }
    
    public void btFinalizar(View v) {
        // The negation of the bound state is passed, so a finalized project is asked to reopen and
        // an open one to finalize.
        connector.finalizeProject(project_id, !finalized, callback);   
    }
    
    public void btSair(View v) {
        connector.quitProject(project_id, callbackSair);   
    }
    
    public void front(View v) {        
        // Replays a tap on the front view as an item click on the list, using the bound position
        // as both the position and the id.
        swipeListView.getOnItemClickListener().onItemClick(swipeListView, v, position, position);
    }
}
