/*
 * Inflates the costs_item layout into a CostsItemView. The constructor registers the view on its
 * own androidannotations notifier, and build calls onFinishInflate to inflate and notify.
 * onViewChanged then finds the two labels, the two edit fields and the text before calling init.
 */
package br.com.lansavel.gui.view;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import br.com.lansavel.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CostsItemView_ extends CostsItemView implements OnViewChangedListener {

    private boolean                     alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CostsItemView_(Context context) {
        super(context);
        init_();
    }

    public static CostsItemView build(Context context) {
        CostsItemView_ instance = new CostsItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes sure the layout is inflated into this view only once, however often
        // onFinishInflate runs.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.costs_item, this);
            onViewChangedNotifier_.notifyViewChanged(this::findViewById);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The previous static notifier is restored right after registering, so only this
        // instance's notifier holds the listener.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        textInsumos = (TextView) hasViews.findViewById(R.id.textInsumos);
        editMaoDeObra = (EditText) hasViews.findViewById(R.id.editMaoDeObra);
        textMaodeobra = (TextView) hasViews.findViewById(R.id.textMaodeobra);
        text = (TextView) hasViews.findViewById(R.id.text);
        editInsumos = (EditText) hasViews.findViewById(R.id.editInsumos);
        // init needs the edit fields found above because it attaches the focus and editor handlers
        // to them.
        init();
    }

}
