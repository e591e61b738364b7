/*
 * Subclass that builds the normal timeline row. The constructor registers the view on its own
 * notifier. The first onFinishInflate, whether called from build or by the framework, inflates
 * time_line_item into this view, looks up text, date and container, and then calls init. Later
 * calls skip the inflation and only reach the superclass.
 */
package br.com.lansavel.gui.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.lansavel.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TimeLineItemView_ extends TimeLineItemView implements OnViewChangedListener {

    /**
     * Set on the first pass so a second onFinishInflate does not inflate the layout again.
     */
    private boolean                     alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TimeLineItemView_(Context context) {
        super(context);
        init_();
    }

    public static TimeLineItemView build(Context context) {
        // Views made in code never get onFinishInflate from the framework, so build calls it to
        // inflate and bind.
        TimeLineItemView_ instance = new TimeLineItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.time_line_item, this);
            // Binds through this view's own findViewById, after the children exist.
            onViewChangedNotifier_.notifyViewChanged(this::findViewById);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration lands on this instance's notifier; the previous global one is restored
        // right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        text = (TextView) hasViews.findViewById(R.id.text);
        date = (TextView) hasViews.findViewById(R.id.date);
        container = (FrameLayout) hasViews.findViewById(R.id.container);
        // Called last because it may use any of the three fields bound above.
        init();
    }

}
