/*
 * Subclass of ProjectListFragment that supplies prefUser, connector and adapter, inflates
 * project_list_activity as a fallback, and binds the swipe list, the empty view and the
 * pull-to-refresh layout before calling init. It also moves three methods onto other threads:
 * getData and updateAdapter are posted to the main looper, and saveAllData runs on
 * BackgroundExecutor. Each of these overrides returns at once and the superclass's work happens
 * later, so callers must not expect its results when the call returns.
 */
package br.com.lansavel.gui.frag;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.lansavel.R;
import br.com.lansavel.conn.Connector_;
import br.com.lansavel.gui.adapter.ProjectAdapter_;
import br.com.lansavel.model.PrefUser_;
import br.com.lansavel.model.Project;

import com.fortysevendeg.swipelistview.SwipeListView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public final class ProjectListFragment_
    extends ProjectListFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Tied to the main looper whatever thread builds the fragment, so posted work always runs on
     * the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null before onCreateView and after onDestroyView, like the other lookups.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // fallback layout when the superclass gives no view; attachToRoot false because the
            // fragment manager adds it.
            contentView_ = inflater.inflate(R.layout.project_list_activity, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // The listener registration below lands on this instance's notifier because onCreate
        // swapped it in first.
        prefUser = new PrefUser_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        connector = Connector_.getInstance_(getActivity());
        adapter = ProjectAdapter_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // ListFragment's own setup finds @android:id/list first; the fields are bound after it.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looked up by android.R.id.list, the id a ListFragment uses for its list, and cast to
        // SwipeListView; another view type there throws ClassCastException.
        list = ((SwipeListView) hasViews.findViewById(android.R.id.list));
        emptyText = ((TextView) hasViews.findViewById(R.id.empty_view));
        // emptyText and emptyView are the same view, one typed as TextView and one as View; the
        // click goes through emptyView.
        emptyView = hasViews.findViewById(R.id.empty_view);
        pullToRefresh = ((PullToRefreshLayout) hasViews.findViewById(R.id.ptr_layout));
        if (emptyView!= null) {
            emptyView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ProjectListFragment_.this.emptyViewClick();
                }
            }
            );
        }
        // Called after every field above is bound, since init may use them.
        init();
    }

    @Override
    void getData() {
        // Posted even when already on the main thread, so the work is always deferred to a later
        // message and never runs inline.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                // The explicit super call runs the superclass's body, not this override, so the
                // post does not repeat forever.
                ProjectListFragment_.super.getData();
            }
        }
        );
    }

    @Override
    protected void updateAdapter() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ProjectListFragment_.super.updateAdapter();
            }
        }
        );
    }

    @Override
    void saveAllData(final List<Project> projectList) {
        // A task with a delay of 0 on the executor's worker threads; saveAllData returns before
        // anything is saved.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    // The worker reads the same list object the caller passed, at a later time.
                    ProjectListFragment_.super.saveAllData(projectList);
                } catch (Throwable e) {
                    // Any Throwable, errors included, goes to the default uncaught-exception
                    // handler instead of being dropped by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

}
