/*
 * Inflates the project_item layout into a ProjectItemView and supplies its connector. The
 * constructor registers this view on its own androidannotations notifier and fetches the connector
 * from Connector_.getInstance_. build calls onFinishInflate, which inflates and notifies.
 * onViewChanged then finds the front and back views, badge, text and canvas icon, hooks up the
 * finalize, quit and front click handlers, and calls init.
 */
package br.com.lansavel.gui.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lansavel.R;
import br.com.lansavel.conn.Connector_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProjectItemView_ extends ProjectItemView implements OnViewChangedListener {

    private boolean                     alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ProjectItemView_(Context context) {
        super(context);
        init_();
    }

    public static ProjectItemView build(Context context) {
        ProjectItemView_ instance = new ProjectItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag prevents a second inflation of the layout when onFinishInflate is called again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.project_item, this);
            onViewChangedNotifier_.notifyViewChanged(this::findViewById);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration happens while this instance's notifier is installed, and the previous
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        connector = Connector_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        back = hasViews.findViewById(R.id.back);
        badge = (TextView) hasViews.findViewById(R.id.badge);
        front = hasViews.findViewById(R.id.front);
        text = (TextView) hasViews.findViewById(R.id.text);
        imgCanvas = (ImageView) hasViews.findViewById(R.id.imgCanvas);
        btFinalizar = (Button) hasViews.findViewById(R.id.btFinalizar);
        // Each click handler is attached only when the layout contains that view, and each one
        // just forwards to the matching ProjectItemView method.
        if (btFinalizar != null) {
            btFinalizar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProjectItemView_.this.btFinalizar(view);
                }
            });
        }
        View view_btSair = hasViews.findViewById(R.id.btSair);
        if (view_btSair != null) {
            view_btSair.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProjectItemView_.this.btSair(view);
                }
            });
        }
        // A tap on front goes to front, which relays it to the swipe list's item click listener.
        if (front != null) {
            front.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProjectItemView_.this.front(view);
                }
            });
        }
        // init comes after the lookups because it sets the typeface on text.
        init();
    }

}
