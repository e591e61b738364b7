/*
 * Inflates the chat_item layout into a ChatItemView and wires it up through the androidannotations
 * notifier. The constructor creates the user preferences and registers this view as a listener on
 * its own notifier. build then calls onFinishInflate, which inflates the layout once and notifies.
 * That makes onViewChanged look up the child views, attach the like and post-it click handlers and
 * finally run init to set the typefaces.
 */
package br.com.lansavel.gui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lansavel.R;
import br.com.lansavel.model.PrefUser_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatItemView_ extends ChatItemView implements OnViewChangedListener {

    private boolean                     alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public ChatItemView_(Context context) {
        super(context);
        init_();
    }

    public static ChatItemView build(Context context) {
        ChatItemView_ instance = new ChatItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps the layout from being inflated a second time if onFinishInflate runs
        // again, since build already calls it directly.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.chat_item, this);
            onViewChangedNotifier_.notifyViewChanged(this::findViewById);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier replaces the static one only while the listener is registered
        // and is then swapped back, so the registration reaches this view's notifier alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        mPrefUser = new PrefUser_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        btPostIt = (ImageView) hasViews.findViewById(R.id.btPostIt);
        likes = (TextView) hasViews.findViewById(R.id.likes);
        text = (TextView) hasViews.findViewById(R.id.text);
        text2 = (TextView) hasViews.findViewById(R.id.text2);
        icLikes = (ImageView) hasViews.findViewById(R.id.icLikes);
        View view_btLike = hasViews.findViewById(R.id.btLike);
        if (view_btLike != null) {
            view_btLike.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatItemView_.this.btLike();
                }
            });
        }
        if (btPostIt != null) {
            btPostIt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatItemView_.this.btPostIt();
                }
            });
        }
        // init runs last because it sets typefaces on the text views found above.
        init();
    }

}
