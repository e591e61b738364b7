package br.com.lansavel.gui.frag;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import br.com.lanvelio.PinnedSectionListView;
import br.com.lansavel.MyApplication;
import br.com.lansavel.R;
import br.com.lansavel.actv.ChatActivity_;
import br.com.lansavel.conn.Connector;
import br.com.lansavel.enums.Enums.Components;
import br.com.lansavel.gui.adapter.ComponentAdapter;
import br.com.lansavel.model.Component;
import br.com.lansavel.model.ComponentWrapper;
import br.com.lansavel.model.PrefUser_;
import br.com.lansavel.model.ProjectDetails;

import java.util.ArrayList;
import java.util.Map;

/**
 * Shows a project's components in grouped sections. Tapping one opens its chat; a finalized
 * project shows a fixed layout instead.
 */
public class ComponentsListFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	LinearLayout root;
	TextView textPitch;
	TextView textTitlePitch;
	PinnedSectionListView list;
	TextView textVerCanvas;

	ComponentAdapter adapter;

	PrefUser_ prefUser;

	Connector connector;

	protected ProjectDetails canvas;

	boolean mGetUnreadMessagesIsRunning = false;

	/**
	 * The view fields must be bound before this runs, or the calls below throw
	 * NullPointerException.
	 */
	void init() {
		MyApplication.trackScreen(R.string.scr_task_list);
		textPitch.setText(getActivity().getIntent().getStringExtra("PITCH"));

		MyApplication.setTypeface(textTitlePitch,
				"Futura Medium Condensed BT.ttf");
		MyApplication.setTypeface(textVerCanvas,
				"Futura Medium BT.ttf");
		MyApplication.setTypeface(textPitch, "Futura Medium BT.ttf");
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Unread counts are refreshed on each resume, only for a loaded project that is not
		// finalized.
		if (canvas != null && !canvas.isFinalized()) {
			getUnreadMessages();
		}
	}

	void getUnreadMessages() {
		// The flag prevents overlapping requests. It is cleared on both success and error; if
		// neither callback runs, no further fetch starts.
		if (!mGetUnreadMessagesIsRunning) {
			mGetUnreadMessagesIsRunning = true;
			connector.getTotalUnreadByProject(canvas,
					new Connector.APICallback() {

						@Override
						public void onConnectionSuccess(Object response) {
							mGetUnreadMessagesIsRunning = false;
							// Unchecked cast: the success response is expected to be a map passed
							// as is to the adapter.
							Map<String, Integer> unreadMessagesMap = (Map<String, Integer>) response;
							adapter.updateUnreadMessagesStatus(unreadMessagesMap);
						}

						@Override
						public void onConnectionError(Object response) {
							mGetUnreadMessagesIsRunning = false;
						}
					});
		}
	}

	public void setCanvasProject(ProjectDetails canvas) {
		this.canvas = canvas;
		// canvas must not be null; it is dereferenced here.
		if (canvas.isFinalized()) {
			showCanvasFinalized();
		} else {
			fillData();
			getUnreadMessages();
		}
	}

	private void fillData() {
		ArrayList<ComponentWrapper> arrayList = new ArrayList<ComponentWrapper>();
		// Each null marks a group header and takes the next entry of groups. The count of nulls
		// must not exceed groups.length, or groups[j] throws ArrayIndexOutOfBoundsException.
		Components[] comps = {
				null,
				Components.JUSTIFICATIONS,
				Components.SMART_OBJ,
				Components.BENEFITS,
				null,
				Components.PRODUCTS,
				Components.REQUIREMENTS,
				null,
				Components.EXTERNAL_STAKEHOLDERS,
				Components.TEAM,
				null,
				Components.PREMISES,
				Components.DELIVERABLES_GROUP,
				Components.RESTRICTIONS,
				null,
				Components.RISKS,
				Components.TIMELINE,
				Components.COSTS
		};

		int[] groups = {
				R.string.group_layer1, R.string.group_layer2,
				R.string.group_layer3, R.string.group_layer4,
				R.string.group_layer5
		};

		int j = 0;
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] == null) {
				arrayList.add(new ComponentWrapper(groups[j]));
				j++;
			} else {
				arrayList.add(new ComponentWrapper(comps[i].getStringResId(),
						comps[i].getImageResId(), canvas.findComponent(comps[i])));
			}
		}
		adapter.setList(arrayList);
	}

	public void update() {
		textPitch.setText(canvas.getPitch());
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		Component item = adapter.getItem(position).getComponent();
		// Rows whose component is null are ignored on click.
		if (item != null) {
			// The unread count is cleared locally before the chat opens, so the badge disappears
			// at once.
			item.setUnreadMessages(0);
			adapter.notifyDataSetChanged();

			Intent i = new Intent(getActivity(), ChatActivity_.class);
			i.putExtra("COMPONENT", item);
			// Forwards the host intent's "ID" extra; 0 when it is absent.
			i.putExtra("PROJECT_ID", getActivity().getIntent().getIntExtra("ID", 0));
			String type = item.getComponent_type();
			// Costs and timeline chats also receive the deliverables group component.
			if (type.equalsIgnoreCase(Components.COSTS.name())
					|| type.equalsIgnoreCase(Components.TIMELINE.name())) {
				i.putExtra("COMPONENT_DELIVERABLES",
						canvas.findComponent(Components.DELIVERABLES_GROUP));
			}
			startActivity(i);
		}
	}

	public void btVerCanvas() {

		final FragmentActivity activity = getActivity();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.lbl_ver_canvas_title);
		final String[] options = activity.getResources().getStringArray(
				R.array.options_canvas);
		final ListAdapter adapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, options);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				// The URL is rebuilt on each click from the project's current hashed code.
				String urlCanvas = "https://board-api.example/"
						+ getString(R.string.url_canvas_issd,
								canvas.getHashedCode());

				// which indexes options_canvas: 0 opens the URL in a browser, 1 copies it to the
				// clipboard, and any other value does nothing.
				switch (which) {
				case 0:
					MyApplication.trackEvent(R.string.cat_canvas,
							R.string.act_select, R.string.lbl_ver_canvas);
					// Inicia intent para acessar navegaodor
					Intent viewIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(urlCanvas));
					startActivity(viewIntent);
					break;

				case 1:
					ClipboardManager clipboard = (ClipboardManager) getActivity()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData
							.newPlainText(getActivity().getString(R.string.lbl_mecanvas), urlCanvas);
					clipboard.setPrimaryClip(clip);

					break;
				default:
					break;
				}
			}

		});

		builder.setNegativeButton(R.string.lbl_cancelar, null);

		builder.show();
	}

	private void showCanvasFinalized() {
		// The whole content of root is replaced, including the list.
		root.removeAllViews();
		View view = View.inflate(getActivity(), R.layout.canvas_finalized, null);
		TextView textLogin = (TextView) view.findViewById(R.id.label_login);
		MyApplication.setTypeface(textLogin, "Futura Medium Condensed BT.ttf");
		root.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

}
