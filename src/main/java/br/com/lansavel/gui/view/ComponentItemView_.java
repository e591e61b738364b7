/*
 * Inflates the component_item layout into a ComponentItemView. The constructor registers this view
 * on its own androidannotations notifier, and build calls onFinishInflate, which inflates the
 * layout and notifies. onViewChanged then fills badge, img and text and calls init.
 */
package br.com.lansavel.gui.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lansavel.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ComponentItemView_ extends ComponentItemView implements OnViewChangedListener {

    private boolean                     alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public ComponentItemView_(Context context) {
        super(context);
        init_();
    }

    public static ComponentItemView build(Context context) {
        ComponentItemView_ instance = new ComponentItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag limits inflation to once per instance, even if onFinishInflate is called again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.component_item, this);
            onViewChangedNotifier_.notifyViewChanged(this::findViewById);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installing this instance's notifier and then restoring the previous one confines the
        // listener registration to this view.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        badge = (TextView) hasViews.findViewById(R.id.badge);
        img = (ImageView) hasViews.findViewById(R.id.img);
        text = (TextView) hasViews.findViewById(R.id.text);
        // init must follow the lookups because it sets the typeface on text.
        init();
    }

}
