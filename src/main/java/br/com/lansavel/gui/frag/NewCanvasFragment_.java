/*
 * Subclass of NewCanvasFragment that supplies connector and adapter in onCreate and inflates
 * fragment_new_canvas when the superclass returns no view. When the view is created it looks up
 * editPitch, editEmail and listUsers, and sends btAdd and btSave clicks to the superclass's
 * methods. Only then does it call init. findViewById searches only the kept root view, so lookups
 * give null before onCreateView and after onDestroyView.
 */
package br.com.lansavel.gui.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import br.com.lansavel.R;
import br.com.lansavel.conn.Connector_;
import br.com.lansavel.gui.adapter.UserAdapter_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewCanvasFragment_
    extends NewCanvasFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this instance's notifier so that init_'s registration goes to
        // it; the previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so connector and adapter are already set when the
        // superclass's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass takes precedence; inflation with attachToRoot false is the
        // fallback, since the fragment manager attaches the view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_new_canvas, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the superclass tears down, so later lookups return null rather than views
        // of the destroyed layout.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        connector = Connector_.getInstance_(getActivity());
        // Both beans are obtained with the activity as context.
        adapter = UserAdapter_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged with this as HasViews, after the superclass's own onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        editPitch = ((EditText) hasViews.findViewById(R.id.editPitch));
        editEmail = ((EditText) hasViews.findViewById(R.id.editEmail));
        listUsers = ((ListView) hasViews.findViewById(R.id.listUsers));
        {
            View view = hasViews.findViewById(R.id.btAdd);
            // A button missing from the layout is skipped, so no listener is set and nothing
            // throws.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        NewCanvasFragment_.this.btAdd();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btSave);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        NewCanvasFragment_.this.btSave();
                    }
                });
            }
        }
        // Runs last because init uses the views bound above.
        init();
    }

}
