/*
 * Subclass of CostsFragment that sets up its preferences, connector, component helper and adapter
 * in onCreate. It inflates the costs layout unless the superclass returns a view, and binds the
 * list, empty, total and text views before calling init. updateList is moved onto the main thread,
 * so callers on any thread can hand it messages. builder makes new instances that carry an
 * argument bundle.
 */
package br.com.lansavel.gui.frag;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lansavel.R;
import br.com.lansavel.conn.Connector_;
import br.com.lansavel.gui.adapter.CostsAdapter_;
import br.com.lansavel.model.ChatMessage;
import br.com.lansavel.model.PrefUser_;
import br.com.lansavel.util.ComponentHelper_;

import java.util.List;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CostsFragment_
    extends CostsFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Bound to the main looper, so every updateList call runs there, whichever thread makes it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped around init_ so that its registration reaches this fragment's notifier; the
        // previous notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null before onCreateView and after onDestroyView, so lookups outside the view's life
        // find nothing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An inflated costs layout is used only when the superclass returns no view; it is not
        // attached to the container here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.costs, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropped so that findViewById stops searching the old view.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        prefUser = new PrefUser_(getActivity());
        // This registration goes to the notifier installed in onCreate, which fires from
        // onViewCreated.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        connector = Connector_.getInstance_(getActivity());
        mComponentHelper = ComponentHelper_.getInstance_(getActivity());
        adapter = CostsAdapter_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CostsFragment_.FragmentBuilder_ builder() {
        return new CostsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        list = ((LinearLayout) hasViews.findViewById(android.R.id.list));
        empty = ((TextView) hasViews.findViewById(android.R.id.empty));
        textCustoTotal = ((TextView) hasViews.findViewById(R.id.textCustoTotal));
        text = ((TextView) hasViews.findViewById(R.id.text));
        // init runs only after all four views are assigned.
        init();
    }

    @Override
    public void updateList(final List<ChatMessage> messages) {
        // The call is always posted, even from the main thread, so the superclass's updateList
        // runs on a later turn of the main loop and reads the list as it is at that time.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                CostsFragment_.super.updateList(messages);
            }
        });
    }

    /**
     * Builder that collects args through FragmentBuilder and hands them to a new CostsFragment_ in
     * build, returned as a CostsFragment.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<CostsFragment_.FragmentBuilder_, CostsFragment> {


        public CostsFragment build() {
            CostsFragment_ fragment_ = new CostsFragment_();
            // Arguments are set on the new instance before it is returned, that is, before anyone
            // can add it.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
