package br.com.lansavel.gui.frag;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.lansavel.R;
import br.com.lansavel.conn.Connector_;
import br.com.lansavel.gui.adapter.ChatAdapter_;
import br.com.lansavel.model.ChatMessage;
import br.com.lansavel.model.Component;
import br.com.lansavel.model.PrefUser_;
import br.com.lansavel.util.ComponentHelper_;

import java.util.List;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatFragment_
    extends ChatFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration inside init_ attaches to it. The
        // previous notifier is restored after super.onCreate so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private View contentView_;

    /**
     * Returns null before onCreateView and after onDestroyView, so callers must null-check.
     */
    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragment_chat is inflated only when the superclass supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_chat, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping the reference keeps the destroyed view hierarchy from being held and makes
        // findViewById return null until the next onCreateView.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        prefUser = new PrefUser_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity() is non-null here because onCreate runs after the fragment is attached.
        mClipboardManager = ((ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE));
        adapter = ChatAdapter_.getInstance_(getActivity());
        connector = Connector_.getInstance_(getActivity());
        mComponentHelper = ComponentHelper_.getInstance_(getActivity());
        setHasOptionsMenu(true);
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated so the views are bound and init() is called once the view
        // exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ChatFragment_.FragmentBuilder_ builder() {
        return new ChatFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        btSend = hasViews.findViewById(R.id.btSend);
        editChat = ((EditText) hasViews.findViewById(R.id.editChat));
        empty = ((TextView) hasViews.findViewById(android.R.id.empty));
        list = ((ListView) hasViews.findViewById(android.R.id.list));
        // The click listener is wired only if the layout contains btSend; init() runs either way.
        if (btSend!= null) {
            btSend.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    btSend();
                }
            });
        }
        // init() runs after every field above is bound; any of them may be null if its id is
        // absent from the layout.
        init();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_sort, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue_;
        if (item.getItemId() == R.id.action_filter) {
            menuFilter(item);
            returnValue_ = true;
        } else {
            returnValue_ = super.onOptionsItemSelected(item);
        }
        return returnValue_;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // The key "compontent" must match the one read in restoreSavedInstanceState_.
        bundle_.putSerializable("compontent", compontent);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A null bundle means a first creation, so nothing is restored.
        if (savedInstanceState == null) {
            return ;
        }
        compontent = ((Component) savedInstanceState.getSerializable("compontent"));
    }

    @Override
    public void scrollBack(final int lastListSize) {
        // Posted to the main looper so this can be called from any thread. The work always runs
        // later, never inside this call.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ChatFragment_.super.scrollBack(lastListSize);
            }
        });
    }

    @Override
    public void updateList(final List<ChatMessage> messages) {
        // lastListSize and messages are captured as they are at call time.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ChatFragment_.super.updateList(messages);
            }
        });
    }

    public static class FragmentBuilder_ extends FragmentBuilder<ChatFragment_.FragmentBuilder_, ChatFragment> {


        public ChatFragment build() {
            ChatFragment_ fragment_ = new ChatFragment_();
            // args holds whatever was set on the builder before build().
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
