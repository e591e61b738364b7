package br.com.lansavel.gui.adapter;

import android.content.Context;

import br.com.lanvelio.GenericBaseAdapter;
import br.com.lanvelio.ItemView;
import br.com.lansavel.MyApplication;
import br.com.lansavel.R;
import br.com.lansavel.gui.view.UserItemView;
import br.com.lansavel.gui.view.UserItemView_;
import br.com.lansavel.model.PrefUser_;
import br.com.lansavel.model.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Adapter for a list of users with a multi-selection kept as user ids in a TreeSet. The set has no
 * duplicates and iterates in ascending id order. gpIdUser is the id of the user set through setGP.
 */
public class UserAdapter extends GenericBaseAdapter<User> {

    Context context;

    private long gpIdUser;
    private boolean editMode = false;
    TreeSet<Long> selectedItems = new TreeSet<Long>();

    PrefUser_ prefs;

    public UserAdapter(Context c) {
    }

    public void init() {
        // prefs must already be assigned, or this throws NullPointerException; UserAdapter_
        // assigns it before calling init().
        gpIdUser = prefs.id().get();
    }

    @Override
    public ItemView<User> buildItemView() {
        UserItemView itemView = UserItemView_.build(context);
        itemView.setAdapter(this);
        return itemView;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setGP(int position) {
        MyApplication.trackEvent(R.string.cat_team_items, R.string.act_set_gp, R.string.lbl_set_gp_canvas);
        User user = getItem(position);
        gpIdUser = user.getId();
        // The user set through setGP is also added to the selection, so it is returned by
        // getSelectedUsers.
        selectedItems.add(gpIdUser);
        notifyDataSetChanged();
    }

    public long getGpIdUser() {
        return gpIdUser;
    }

    public void setGpIdUser(long gpIdUser) {
        this.gpIdUser = gpIdUser;
    }

    public void selectItemById(long idUser) {
        selectedItems.add(idUser);
    }

    public void selectItem(boolean checked, final int position) {
        // && binds tighter than ||: the gpIdUser user is never toggled, in any mode, and the
        // logged-in user is locked only outside edit mode.
        User user = getItem(position);
        // Não marcar logado (Activity mECanvas) e criador do canvas
        if (!isEditMode() && prefs.id().get() == user.getId()
                || user.getId() == gpIdUser) {
            return;
        }

        if (checked) {
            MyApplication.trackEvent(R.string.cat_team_items, R.string.act_set_team, R.string.lbl_set_team_canvas);
            selectedItems.add(user.getId());
        } else {
            MyApplication.trackEvent(R.string.cat_team_items, R.string.act_unset_team, R.string.lbl_unset_team_canvas);
            selectedItems.remove(user.getId());
        }
        notifyDataSetChanged();
    }

    @Override
    public void setList(List<User> list) {
        if (list != null) {
            long userId = prefs.id().get();

            for (int i = 0; i < list.size(); i++) {
                User user = list.get(i);
                if (user.getId() == userId) {
                    // Moves the logged-in user to index 0 of the caller's list, changing it in
                    // place. The break is needed because indices shift after the move.
                    list.remove(i);
                    list.add(0, user);
                    selectedItems.add(user.getId());
                    break;
                }
            }
        }
        // A null list is passed on unchanged.
        super.setList(list);
    }

    public boolean isSelected(int position) {
        User user = getItem(position);
        return selectedItems.contains(user.getId());
    }

    public List<User> getSelectedUsers() {
        List<User> ret = new ArrayList<User>();
        for (Long idUser : selectedItems) {
            // Ids with no matching user in the current list add null entries. Order follows
            // ascending id, not list position.
            ret.add(getUser(idUser));
        }
        return ret;
    }

    private User getUser(long idUser) {
        User user;
        List<User> listUsers = getList();
        for (Iterator<User> iterator = listUsers.iterator(); iterator
                .hasNext();) {
            user = iterator.next();
            if (user.getId() == idUser) {
                return user;
            }
        }
        // Null when no user in the list has this id.
        return null;
    }

    public User getGpUser() {
        return getUser(gpIdUser);
    }

    public void add(User user) {
        MyApplication.trackEvent(R.string.cat_team_items, R.string.act_set_team, R.string.lbl_set_team_canvas);
        selectedItems.add(user.getId());
        notifyDataSetChanged();
    }

}
