/*
 * Subclass of ComponentsListFragment that creates its preferences, adapter and connector in
 * onCreate. It inflates the components layout if the superclass supplies no view. After the view
 * exists it binds the title, pitch, list and canvas views, then calls init. findViewById searches
 * only the view this fragment created, and returns null before onCreateView and after
 * onDestroyView.
 */
package br.com.lansavel.gui.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanvelio.PinnedSectionListView;
import br.com.lansavel.R;
import br.com.lansavel.conn.Connector_;
import br.com.lansavel.gui.adapter.ComponentAdapter_;
import br.com.lansavel.model.PrefUser_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ComponentsListFragment_
    extends ComponentsListFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap around init_ sends the registration made there to this fragment's own notifier,
        // which onViewCreated fires later; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass's view takes precedence; the layout is inflated only when that is null,
        // and is not attached to the container, since the fragment manager attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_components, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing the reference makes findViewById return null instead of searching a destroyed
        // view.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        prefUser = new PrefUser_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        adapter = ComponentAdapter_.getInstance_(getActivity());
        connector = Connector_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up only now, through this fragment's own findViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        root = ((LinearLayout) hasViews.findViewById(R.id.root));
        textTitlePitch = ((TextView) hasViews.findViewById(R.id.textTitlePitch));
        textPitch = ((TextView) hasViews.findViewById(R.id.textPitch));
        list = ((PinnedSectionListView) hasViews.findViewById(android.R.id.list));
        textVerCanvas = ((TextView) hasViews.findViewById(R.id.textVerCanvas));
        // The click handler is attached only when the layout has textVerCanvas.
        if (textVerCanvas!= null) {
            textVerCanvas.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ComponentsListFragment_.this.btVerCanvas();
                }
            }
            );
        }
        // init runs last, after every field has been bound.
        init();
    }

}
