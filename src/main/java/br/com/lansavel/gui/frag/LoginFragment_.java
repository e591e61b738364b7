/*
 * Subclass of LoginFragment that supplies its preferences, connector and views. onCreate fills
 * prefUser and connector and registers this fragment on its own notifier. onCreateView keeps the
 * root view. onViewCreated then fires the notifier, so onViewChanged looks up the fields and sends
 * btLogin and btValidate clicks to the superclass's methods. builder() returns a FragmentBuilder_
 * whose build makes this subclass with the collected arguments.
 */
package br.com.lansavel.gui.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import br.com.lansavel.R;
import br.com.lansavel.conn.Connector_;
import br.com.lansavel.model.PrefUser_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginFragment_
    extends LoginFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered while this instance runs onCreate; onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the current one and returns the old one,
        // so the registration inside init_ lands here; the old one is put back once onCreate is
        // done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so prefUser and connector are already set when the
        // superclass's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // There is no view before onCreateView or after onDestroyView, so lookups then give null;
        // onViewChanged skips buttons that come back null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins; fragment_login is inflated only when it returns
        // null, with attachToRoot false because the fragment manager adds it to container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_login, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super.onDestroyView, so findViewById gives null from then on.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity is set here because onCreate runs after the fragment is attached.
        prefUser = new PrefUser_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        connector = Connector_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated and passes this as HasViews, so each lookup in
        // onViewChanged goes through findViewById on contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LoginFragment_.FragmentBuilder_ builder() {
        return new LoginFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs again each time the view is recreated; an id missing from the layout leaves its
        // field null.
        layoutLogin = hasViews.findViewById(R.id.layoutLogin);
        layoutCode = hasViews.findViewById(R.id.layoutCode);
        editName = ((EditText) hasViews.findViewById(R.id.editName));
        editEmail = ((EditText) hasViews.findViewById(R.id.editEmail));
        editCode = ((EditText) hasViews.findViewById(R.id.editCode));
        textCodeSent = ((TextView) hasViews.findViewById(R.id.textCodeSent));
        {
            View view = hasViews.findViewById(R.id.btLogin);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LoginFragment_.this.btLogin();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btValidate);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LoginFragment_.this.btValidate();
                    }
                });
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<LoginFragment_.FragmentBuilder_, LoginFragment> {


        public LoginFragment build() {
            // The caller gets the wired subclass, typed as LoginFragment, with the builder's args
            // bundle as its arguments.
            LoginFragment_ fragment_ = new LoginFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
