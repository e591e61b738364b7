/*
 * Lists the user's projects in a swipe list backed by the local database. Cached ProjectDetails
 * rows are shown when the views are bound. A resume, a pull-to-refresh, an empty-view tap or a
 * successful adapter action fetches the user's projects from the server. Results are written on a
 * background thread, then the table is queried again and the adapter is refreshed on the UI
 * thread. Tapping a row opens the components screen for that project.
 */
package br.com.lansavel.gui.frag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lansavel.DBOpenHelper;
import br.com.lansavel.MyApplication;
import br.com.lansavel.R;
import br.com.lansavel.actv.ComponentsActivity_;
import br.com.lansavel.conn.Connector;
import br.com.lansavel.gui.adapter.ProjectAdapter;
import br.com.lansavel.model.PrefUser_;
import br.com.lansavel.model.Project;
import br.com.lansavel.model.ProjectDetails;
import br.com.lansavel.model.User;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.j256.ormlite.dao.Dao;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.sql.SQLException;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@EFragment(R.layout.project_list_activity)
public class ProjectListFragment extends ListFragment implements AdapterView.OnItemClickListener, Connector.APICallback,
		OnRefreshListener {

	@Pref
	PrefUser_ prefUser;
	@Bean
	Connector connector;

	@ViewById
	SwipeListView list;
	@ViewById(R.id.empty_view)
	TextView emptyText;
	@ViewById(R.id.empty_view)
	View emptyView;
	@ViewById(R.id.ptr_layout)
	PullToRefreshLayout pullToRefresh;

	/**
	 * Rows as last read from the ProjectDetails table. List positions index into it when a row is
	 * clicked.
	 */
	private List<ProjectDetails> projectList;
	@Bean
	ProjectAdapter adapter;

	@AfterViews
	void init() {
		MyApplication.trackScreen(R.string.projects);
		MyApplication.setTypeface(this.emptyText, "Futura Medium Condensed BT.ttf");
		list.setAdapter(adapter);
		list.setEmptyView(emptyView);
		adapter.setSwipeListView(list);
		// Both adapter actions report back to this fragment: success fetches again, and an error
		// shows a toast.
		adapter.setCallbackFinalizar(this);
		adapter.setCallbackSair(this);
		ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable().listener(this)
				.setup(pullToRefresh);
		list.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				// A tap on a row's front view goes to onItemClick; the position is also passed as
				// the id, which onItemClick does not read.
				onItemClick(list, null, position, position);
			}
		});
		try {
			DBOpenHelper dbHelper = MyApplication.getDBHelper();
			Dao<ProjectDetails, ?> daoProject = dbHelper.getDao(ProjectDetails.class);
			this.projectList = daoProject.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		updateAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@UiThread
	void getData() {
		list.closeOpenedItems();
		pullToRefresh.setRefreshing(true);
		connector.getProjectsByUser(prefUser.id().get(), new Connector.APICallback() {
			public void onConnectionSuccess(Object response) {
				@SuppressWarnings("unchecked")
				List<Project> projectList = (List<Project>) response;
				pullToRefresh.setRefreshComplete();
				saveAllData(projectList);
			}

			public void onConnectionError(Object response) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.conn_error_get_data, Toast.LENGTH_SHORT).show();
				}
				pullToRefresh.setRefreshComplete();
			}
		});
	}

	@UiThread
	protected void updateAdapter() {
		adapter.setList(projectList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Runs off the UI thread. A failure on one project or user is logged and the loop goes on, so
	 * one bad row does not block the rest. The refreshed rows are handed to updateAdapter, which
	 * posts back to the UI thread.
	 */
	@Background
	void saveAllData(List<Project> projectList) {
		DBOpenHelper dbHelper = MyApplication.getDBHelper();
		Dao<User, ?> daoUser;
		Dao<ProjectDetails, ?> daoProject;
		try {
			daoUser = dbHelper.getDao(User.class);
			daoProject = dbHelper.getDao(ProjectDetails.class);
		} catch (SQLException e) {
			e.printStackTrace();
			return;
		}
		for (Project project : projectList) {
			ProjectDetails pd = project.getProjectDetails();
			// Only the details are stored, so the unread count is copied onto them from the
			// project.
			pd.setUnreadMessages(project.getUnreadMessages());
			try {
				daoProject.createOrUpdate(pd);
			} catch (Exception e) {
				e.printStackTrace();
			}
			List<User> users = pd.getUsers();
			for (User user : users) {
				try {
					daoUser.createOrUpdate(user);
				} catch (Exception e) {
					// If the user cannot be created or updated by key, it is matched and updated
					// by email instead.
					dbHelper.updateByEmail(user);
				}
			}
		}
		try {
			this.projectList = daoProject.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		updateAdapter();
	}

	@Override
	public void onResume() {
		// Fetches again every time the fragment becomes visible.
		super.onResume();
		getData();
	}

	@Override
	public void onRefreshStarted(View view) {
		getData();
	}

	@Override
	public void onConnectionSuccess(Object response) {
		getData();
	}

	@Override
	public void onConnectionError(Object response) {
		Toast.makeText(getActivity(), R.string.conn_error_get_data, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// The project's id and pitch go to the next screen as the extras "ID" and "PITCH".
		Intent intent = new Intent(getActivity(), ComponentsActivity_.class);
		intent.putExtra("ID", projectList.get(position).getId());
		intent.putExtra("PITCH", projectList.get(position).getPitch());
		startActivity(intent);
	}

	@Click
	public void emptyViewClick() {
		// Skips the tap while a refresh is running, so a second request is not started.
		if (!pullToRefresh.isRefreshing()) {
			getData();
		}
	}
}
