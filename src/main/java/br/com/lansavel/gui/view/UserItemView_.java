/*
 * Subclass that builds the team-member row. The constructor registers the view on its own
 * notifier, and the first onFinishInflate inflates user_item into this view. Binding looks up
 * check, text, text2 and btGp, and routes their clicks to UserItemView's check() and btGp(), which
 * talk to the adapter. Unlike the timeline rows, no init step follows the binding.
 */
package br.com.lansavel.gui.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.lansavel.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserItemView_ extends UserItemView implements OnViewChangedListener {

    /**
     * Ensures user_item is inflated only once even if onFinishInflate runs from both build and the
     * framework.
     */
    private boolean                     alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public UserItemView_(Context context) {
        super(context);
        init_();
    }

    public static UserItemView build(Context context) {
        // A row built in code needs this call, otherwise its fields stay null and bind would
        // throw.
        UserItemView_ instance = new UserItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.user_item, this);
            // The lookups go through this::findViewById, so they search the freshly inflated
            // children.
            onViewChangedNotifier_.notifyViewChanged(this::findViewById);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is current only during registration, so the listener is
        // attached to this row alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        check = (CheckBox) hasViews.findViewById(R.id.check);
        text = (TextView) hasViews.findViewById(R.id.text);
        text2 = (TextView) hasViews.findViewById(R.id.text2);
        btGp = (RadioButton) hasViews.findViewById(R.id.btGp);
        // The click reads the box state after the toggle, and UserItemView.check() then resets it
        // to what the adapter kept.
        if (check != null) {
            check.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserItemView_.this.check();
                }
            });
        }
        // A missing radio button is skipped instead of throwing.
        if (btGp != null) {
            btGp.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserItemView_.this.btGp();
                }
            });
        }
    }

}
