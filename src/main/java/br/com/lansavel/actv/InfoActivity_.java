/*
 * Subclass of InfoActivity that binds its views and click handlers. During onCreate its own
 * notifier is installed so that init_ can register the activity as a listener. Once the layout is
 * set, that notifier calls onViewChanged, which looks up the views, attaches the four button
 * clicks and finally calls init. So init runs after the views are bound, and not inside
 * super.onCreate.
 */
package br.com.lansavel.actv;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.lansavel.R;
import br.com.lansavel.model.PrefUser_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InfoActivity_
    extends InfoActivity
    implements OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap wraps init_ so that the registration made there goes to this activity's
        // notifier; the previous notifier is put back right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_info);
        // The views exist only after setContentView, so the listener is fired here and not
        // earlier.
        onViewChangedNotifier_.notifyViewChanged(this::findViewById);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        prefUser = new PrefUser_(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        userEmailTextView = ((TextView) hasViews.findViewById(R.id.txt_userEmail));
        btComponentes = hasViews.findViewById(R.id.layout_btComponentes);
        btAvalie = hasViews.findViewById(R.id.layout_btAvalie);
        btFaleConosco = hasViews.findViewById(R.id.layout_btFaleConosco);
        btPlanoCorp = hasViews.findViewById(R.id.layout_btPlanoCorp);
        textVersion = ((TextView) hasViews.findViewById(R.id.textVersion));
        // Each listener is attached only if the layout holds that view, so a layout without one of
        // the buttons does not throw.
        if (btComponentes!= null) {
            btComponentes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    InfoActivity_.this.btComponentes();
                }
            }
            );
        }
        if (btAvalie!= null) {
            btAvalie.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    InfoActivity_.this.btAvalie();
                }
            }
            );
        }
        if (btFaleConosco!= null) {
            btFaleConosco.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    InfoActivity_.this.btFaleConosco();
                }
            }
            );
        }
        if (btPlanoCorp!= null) {
            btPlanoCorp.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    InfoActivity_.this.btPlanoCorp();
                }
            }
            );
        }
        init();
    }

}
