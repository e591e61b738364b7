/*
 * Shows a project's schedule: editable start and end dates, and a list of deliveries for one
 * component that can be reordered. init loads the project from the local database, styles the
 * labels and attaches the adapter. It then calls fillData, which shows stored deliveries and then
 * refreshes them from the server through Connector. Server replies, push messages on the channel
 * opened by setComponent, and drag results are all written to the database, and the list is reread
 * through fillDataFromDatabase and updateList. pd holds the current dates and messages holds the
 * sorted rows; the date pickers, drop handler and adapter all share them. setComponent must run
 * before init, because fillDataFromDatabase reads compontent.
 */
package br.com.lansavel.gui.frag;

import android.app.DatePickerDialog;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanvelio.PubNubPusher;
import br.com.lansavel.DBOpenHelper;
import br.com.lansavel.MyApplication;
import br.com.lansavel.R;
import br.com.lansavel.conn.Connector;
import br.com.lansavel.events.ProjectDateChangedEvent;
import br.com.lansavel.gui.adapter.TimeLineAdapter;
import br.com.lansavel.gui.view.TimeLineItemView;
import br.com.lansavel.model.ChatMessage;
import br.com.lansavel.model.Component;
import br.com.lansavel.model.Delivery;
import br.com.lansavel.model.PrefUser_;
import br.com.lansavel.model.Project;
import br.com.lansavel.model.ProjectDetails;
import br.com.lansavel.util.ComponentHelper;

import com.j256.ormlite.dao.Dao;
import com.mobeta.android.dslv.DragSortListView;
import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubException;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TimeLineFragment extends Fragment implements Connector.APICallback, TimeLineAdapter.TimeLineItemListener {
    TextView textQuarto4;
    TextView textQuarto1;
    TextView textDataFim;
    TextView textFim;
    TextView textInicio;
    TextView textQuarto2;
    TextView textDataInicio;
    DragSortListView list;
    TextView textQuarto3;

    PrefUser_ prefUser;
    ComponentHelper mComponentHelper;
    Connector connector;
    TimeLineAdapter adapter;

    /**
     * Current project dates, shared by both date pickers, the adapter and callbackDates; loaded in
     * init and replaced by each server reply or pushed project.
     */
    ProjectDetails pd;
    /**
     * Comes from the activity's "PROJECT_ID" extra and is 0 when the extra is absent.
     */
    int project_id;
    Component compontent;

    private Pubnub pubnubObject;

    /**
     * Handles the server's reply to a date change and also pushed project updates; it stores the
     * returned ProjectDetails and shows its dates.
     */
    Connector.APICallback callbackDates = new Connector.APICallback() {
        @Override
        public void onConnectionSuccess(Object response) {
            // Any failure here, such as a response that is not ProjectDetails or a database error,
            // is swallowed, so the previous dates stay on screen.
            try {
                Dao<ProjectDetails, Integer> dao = MyApplication.getDBHelper().getDao(ProjectDetails.class);
                pd = (ProjectDetails) response;
                dao.createOrUpdate(pd);
                setTextData(textDataInicio, pd.getStartDate());
                setTextData(textDataFim, pd.getEndDate());
            } catch (Exception e) {
            }
        }

        @Override
        public void onConnectionError(Object response) {
            Toast.makeText(getActivity(), R.string.erro, Toast.LENGTH_SHORT).show();
        }
    };

    public void init() {
        MyApplication.trackScreen(R.string.traking_screen_cronograma);

        project_id = getActivity().getIntent().getIntExtra("PROJECT_ID", 0);

        try {
            Dao<ProjectDetails, Integer> dao = MyApplication.getDBHelper().getDao(ProjectDetails.class);
            pd = dao.queryForId(project_id);
            setTextData(textDataInicio, pd.getStartDate());
            setTextData(textDataFim, pd.getEndDate());

            // Subscribers get the stored dates at start-up, the same event the pickers and pushes
            // post later.
            EventBus.getDefault().post(new ProjectDateChangedEvent(pd.getStartDate(), pd.getEndDate()));
        } catch (SQLException e) {
            e.printStackTrace();
        }

        MyApplication.setTypeface(textInicio, "Futura Medium Condensed BT.ttf");
        MyApplication.setTypeface(textDataInicio, "MarkerFelt_Thin.ttf");
        MyApplication.setTypeface(textFim, "Futura Medium Condensed BT.ttf");
        MyApplication.setTypeface(textDataFim, "MarkerFelt_Thin.ttf");
        MyApplication.setTypeface(textQuarto1, "Futura Medium Condensed BT.ttf");
        MyApplication.setTypeface(textQuarto2, "Futura Medium Condensed BT.ttf");
        MyApplication.setTypeface(textQuarto3, "Futura Medium Condensed BT.ttf");
        MyApplication.setTypeface(textQuarto4, "Futura Medium Condensed BT.ttf");

        list.setAdapter(adapter);
        // The list starts with dragging off; menuEnableDrag switches it on and off.
        list.setDragEnabled(false);
        list.setDragSortListener(new MyDragSortListener());

        fillData();
    }

    /**
     * Parses "yyyy-MM-dd" and shows the date in the device's short date format; null or
     * unparseable text shows the "--/--/--" placeholder instead.
     */
    public void setTextData(TextView text, String dateString) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf.parse(dateString);
            java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(getActivity());
            text.setText(df.format(date));
        } catch (Exception e) {
            text.setText("--/--/--");
        }
    }

    /**
     * Flips dragging: the list, its divider (removed when dragging turns off) and the adapter all
     * get the new state, and the icon changes to match.
     */
    public boolean menuEnableDrag(MenuItem item) {
        boolean dragEnabled = list.isDragEnabled();
        item.setIcon(dragEnabled ? R.drawable.ic_action_move_off : R.drawable.ic_action_move);
        list.setDragEnabled(!dragEnabled);
        list.setDivider(dragEnabled ? null : getResources().getDrawable(R.drawable.my_abc_list_divider));
        adapter.setDragEnabled(!dragEnabled);
        return true;
    }

    public void btInicio() {
        String startDate = pd.getStartDate();

        int year;
        int monthOfYear;
        int dayOfMonth;

        try {
            // For a stored month part of "03", the picker gets month 2, because DatePicker months
            // start at 0; a null or malformed date opens the picker on today instead.
            String[] split = startDate.split("-");
            year = Integer.parseInt(split[0]);
            monthOfYear = Integer.parseInt(split[1]) - 1;
            dayOfMonth = Integer.parseInt(split[2]);
        } catch (Exception e) {
            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            monthOfYear = c.get(Calendar.MONTH);
            dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        }

        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Turns the zero-based month back into "yyyy-MM-dd", so picked month 2 is
                        // stored as "03".
                        String date = String.format("%02d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
                        setTextData(textDataInicio, date);
                        // pd, the display and the event change before the server replies, so a
                        // later end date change sends this start date; callbackDates stores the response.
                        pd.setStartDate(date);
                        EventBus.getDefault().post(new ProjectDateChangedEvent(date, pd.getEndDate()));
                        connector.setProjectDates(project_id, date, pd.getEndDate(), callbackDates);
                    }
                }, year, monthOfYear, dayOfMonth);
        dialog.show();
    }

    /**
     * Mirrors btInicio for the end date; it sends pd's current start date, which may already hold
     * a picked start that the server has not yet confirmed.
     */
    public void btFim() {
        String endDate = pd.getEndDate();

        int year;
        int monthOfYear;
        int dayOfMonth;

        try {
            String[] split = endDate.split("-");
            year = Integer.parseInt(split[0]);
            monthOfYear = Integer.parseInt(split[1]) - 1;
            dayOfMonth = Integer.parseInt(split[2]);
        } catch (Exception e) {
            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            monthOfYear = c.get(Calendar.MONTH);
            dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        }
        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String date = String.format("%02d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
                        setTextData(textDataFim, date);
                        pd.setEndDate(date);
                        EventBus.getDefault().post(new ProjectDateChangedEvent(pd.getStartDate(), date));
                        connector.setProjectDates(project_id, pd.getStartDate(), date, callbackDates);
                    }
                }, year, monthOfYear, dayOfMonth);
        dialog.show();
    }

    /**
     * Reacts to drops while dragging is on and receives the server's reply to the moved delivery.
     */
    private final class MyDragSortListener implements Connector.APICallback, DragSortListView.DragSortListener {
        @Override
        public void remove(int which) {
        }

        @Override
        public void drag(int from, int to) {
        }

        @Override
        public void drop(int from, int to) {
            // Dropping a row back in its own place changes nothing and sends no request.
            if (from != to) {
                Delivery delivery = adapter.getItem(from).getDelivery();
                // Positions are set to list indexes, which assumes messages is sorted so that
                // index i is row i, as updateList leaves it.
                delivery.setPosition(to);

                // Moving up, for example from=4 and to=1: the moved delivery gets position 1, and
                // rows 1, 2 and 3 get positions 2, 3 and 4. Moving down from=1 to=3 gives rows 2
                // and 3 positions 1 and 2, and the moved delivery gets 3.
                if (from > to) {
                    for (int i = to; i < from; i++) {
                        messages.get(i).getDelivery().setPosition(i + 1);
                    }
                } else {
                    for (int i = from + 1; i <= to; i++) {
                        messages.get(i).getDelivery().setPosition(i - 1);
                    }
                }
                // Re-sorting by the new positions puts the moved row in its new place before the
                // server answers.
                updateList(messages);
                MyApplication.trackEvent(R.string.traking_category_canvas, R.string.traking_action_deslocar, R.string.traking_label_timeline);
                // Only the moved delivery is sent; the shifted positions reach the database only
                // in onConnectionSuccess.
                connector.updateDeliveryTimeline(delivery, this);
            }
        }

        @Override
        public void onConnectionSuccess(Object response) {
            // Saves every row's shifted position once the server accepts the move. On an error,
            // onConnectionError rereads the database, so the old order comes back.
            for (ChatMessage message : messages) {
                createOrUpdateMessage(message);
            }
            TimeLineFragment.this.onConnectionSuccess(response);
        }

        @Override
        public void onConnectionError(Object response) {
            TimeLineFragment.this.onConnectionError(response);
        }

    }

    /**
     * Rows read from the database for compontent, sorted in place by updateList.
     */
    private List<ChatMessage> messages;


    /**
     * Shows stored rows first so the list fills without waiting for the network, then replaces
     * them with the server's deliveries once they arrive.
     */
    private void fillData() {
        adapter.setTimeLineItemListener(this);
        fillDataFromDatabase();
        connector.getDeliveriesByProject(project_id, new Connector.APICallback() {

            @Override
            public void onConnectionSuccess(Object response) {
                Project proj = (Project) response;
                List<ChatMessage> deliveries = proj.getDeliveries();
                // With a null delivery list nothing is stored and the list is not reread, but the
                // component's last update time is still set.
                if (deliveries != null) {
                    for (ChatMessage chatMessage : deliveries) {
                        TimeLineFragment.this.createOrUpdateMessage(chatMessage);
                    }
                    fillDataFromDatabase();
                }
                mComponentHelper.setLastUpdateToNow(compontent);
            }

            @Override
            public void onConnectionError(Object response) {
            }
        });
    }

    /**
     * The list is always rebuilt from storage, so anything changed in memory but not saved is
     * dropped here.
     */
    protected void fillDataFromDatabase() {
        DBOpenHelper dbHelper = MyApplication.getDBHelper();
        messages = dbHelper.getDeliveries(compontent.getId());
        updateList(messages);
    }

    protected void updateList(List<ChatMessage> messages) {
        Collections.sort(messages, new Comparator<ChatMessage>() {
            @Override
            public int compare(ChatMessage lhs, ChatMessage rhs) {
                Delivery dLeft = lhs.getDelivery();
                Delivery dRight = rhs.getDelivery();
                // Rows without a delivery sort first; the others sort ascending by position.
                return dLeft == null ? -1 : dRight == null ? 1 : dLeft.getPosition() - dRight.getPosition();
            }
        });
        adapter.setList(pd, messages);
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps a Delivery row only for post-it messages that carry one; any other message has its
     * delivery deleted and cleared before the message itself is stored.
     */
    final void createOrUpdateMessage(ChatMessage chatMessage) {
        DBOpenHelper dbHelper = MyApplication.getDBHelper();
        try {
            if (chatMessage.getDelivery() != null && chatMessage.isPost_it()) {
                dbHelper.getDao(Delivery.class).createOrUpdate(chatMessage.getDelivery());
            } else {
                dbHelper.deleteDelivery(chatMessage);
                chatMessage.setDelivery(null);
            }
            // An id of 0 marks a message that is not stored yet, so it goes through
            // saveChatMessage rather than a plain createOrUpdate.
            if (chatMessage.getId() == 0) {
                dbHelper.saveChatMessage(chatMessage);
            } else {
                dbHelper.getDao(ChatMessage.class).createOrUpdate(chatMessage);
            }
        } catch (SQLException e) {
            // On a database error the message is stored through updateByHashCode instead.
            dbHelper.updateByHashCode(chatMessage);
            e.printStackTrace();
        }
    }

    /**
     * Sets the component whose deliveries are shown and subscribes to a push channel named after
     * its id; each message updates storage, and the list is reread when a delivery or message
     * changes.
     */
    public void setComponent(Component comp) {
        this.compontent = comp;
        try {
            pubnubObject = PubNubPusher.createNewPubnubObject();
            pubnubObject.subscribe(String.valueOf(comp.getId()), new Callback() {

                @Override
                public void successCallback(String channel, final Object message) {
                    // The push library calls back on its own thread; the work runs on the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // A push that reports a deleted message removes it by id alone, which
                            // is why an otherwise empty ChatMessage is built.
                            Long deletedMessageId = PubNubPusher.parseDeletedMessageIdIfNeeded(message);
                            if (deletedMessageId != null) {
                                ChatMessage chatMessage = new ChatMessage();
                                chatMessage.setId(deletedMessageId);
                                MyApplication.getDBHelper().deleteChatMessage(chatMessage);
                                fillDataFromDatabase();
                                mComponentHelper.setLastUpdateToNow(compontent);
                            } else {
                                //PUSB NUB MESSAGE
                                ChatMessage chatMessage = PubNubPusher.parseResponse(message, ChatMessage.class, "pn_deliverable");
                                // The payload is tried first as "pn_deliverable", then as
                                // "pn_message", and last as a "pn_project" carrying new dates.
                                if (chatMessage == null) {
                                    chatMessage = PubNubPusher.parseResponse(message, ChatMessage.class, "pn_message");
                                }
                                if (chatMessage == null) {
                                    ProjectDetails response = PubNubPusher.parseResponse(message, ProjectDetails.class, "pn_project");
                                    if (response != null) {
                                        // Pushed project dates are saved and shown the same way as a
                                        // server reply to a date change, and handed on to the rows.
                                        callbackDates.onConnectionSuccess(response);
                                        EventBus.getDefault().post(new ProjectDateChangedEvent(response.getStartDate(), response.getEndDate()));
                                    }
                                } else {
                                    createOrUpdateMessage(chatMessage);
                                    fillDataFromDatabase();
                                }
                                mComponentHelper.setLastUpdateToNow(compontent);
                            }
                        }
                    });
                }
            });
        } catch (PubnubException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        // Ends every subscription made in setComponent so pushes stop once the fragment leaves its
        // activity.
        pubnubObject.unsubscribeAll();
        super.onDetach();
    }

    @Override
    public void onConnectionSuccess(Object response) {
        DBOpenHelper dbHelper = MyApplication.getDBHelper();
        try {
            dbHelper.getDao(Delivery.class).createOrUpdate((Delivery) response);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionError(Object response) {
        Toast.makeText(getActivity(), R.string.erro, Toast.LENGTH_SHORT).show();
        // Rereading storage drops positions and values that the failed request did not save.
        fillDataFromDatabase();
    }

    @Override
    public void onValueUpdated(ChatMessage message, TimeLineItemView itemView) {
        updateList(messages);
        MyApplication.trackEvent(R.string.traking_category_canvas, R.string.traking_action_update, R.string.traking_label_timeline);
        connector.updateDeliveryTimeline(message.getDelivery(), this);
    }
}
