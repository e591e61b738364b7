/*
 * Concrete subclass of TimeLineFragment, built on the AndroidAnnotations library, that supplies
 * what the base class expects. It injects preferences, helpers, the connector and the adapter in
 * onCreate and inflates the layout. Once the view exists it binds the widgets and buttons and then
 * calls init. It also wires the options menu to menuEnableDrag and runs updateList and setTextData
 * on the main thread, so network and push callbacks can call them from any thread.
 */
package br.com.lansavel.gui.frag;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.lansavel.R;
import br.com.lansavel.conn.Connector_;
import br.com.lansavel.gui.adapter.TimeLineAdapter_;
import br.com.lansavel.model.ChatMessage;
import br.com.lansavel.model.PrefUser_;
import br.com.lansavel.util.ComponentHelper_;

import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TimeLineFragment_ extends TimeLineFragment
        implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped only while init_ runs, so registerOnViewChangedListener attaches
        // this fragment to its own notifier; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups then find nothing.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base layout wins when super returns one; otherwise fragment_time_line is inflated
        // without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_time_line, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared so findViewById stops returning views from a destroyed layout.
        contentView_ = null;
        super.onDestroyView();
    }

    /**
     * Fills the base class's injected fields before any view exists; they must be set before init
     * uses connector and adapter.
     */
    private void init_(Bundle savedInstanceState) {
        prefUser = new PrefUser_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mComponentHelper = ComponentHelper_.getInstance_(getActivity());
        connector = Connector_.getInstance_(getActivity());
        adapter = TimeLineAdapter_.getInstance_(getActivity());
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the widgets and then calls init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        textQuarto4 = ((TextView) hasViews.findViewById(R.id.text_time_line_quarto4));
        textQuarto1 = ((TextView) hasViews.findViewById(R.id.text_time_line_quarto1));
        textDataFim = ((TextView) hasViews.findViewById(R.id.text_time_line_data_fim));
        textFim = ((TextView) hasViews.findViewById(R.id.text_time_line_fim));
        textInicio = ((TextView) hasViews.findViewById(R.id.text_time_line_inicio));
        textQuarto2 = ((TextView) hasViews.findViewById(R.id.text_time_line_quarto2));
        textDataInicio = ((TextView) hasViews.findViewById(R.id.text_time_line_data_inicio));
        list = ((DragSortListView) hasViews.findViewById(android.R.id.list));
        textQuarto3 = ((TextView) hasViews.findViewById(R.id.text_time_line_quarto3));
        {
            // Each button is wired only if the layout has it; a missing view is skipped without
            // error.
            View view = hasViews.findViewById(R.id.button_time_line_fim);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        TimeLineFragment_.this.btFim();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.button_time_line_inicio);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        TimeLineFragment_.this.btInicio();
                    }
                }
                );
            }
        }
        // Runs last, because init uses every widget bound above.
        init();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.time_line_actions, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drag item toggles dragging; any other item goes to the default handling.
        switch (item.getItemId()) {
            case R.id.time_line_action_drag:
                return menuEnableDrag(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Posts to the main looper, so updates from any thread reach views on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void updateList(final List<ChatMessage> messages) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                TimeLineFragment_.super.updateList(messages);
            }
        });
    }

    @Override
    public void setTextData(final TextView text, final String dateString) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                TimeLineFragment_.super.setTextData(text, dateString);
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, TimeLineFragment>
    {


        @Override
        public TimeLineFragment build() {
            TimeLineFragment_ fragment_ = new TimeLineFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
