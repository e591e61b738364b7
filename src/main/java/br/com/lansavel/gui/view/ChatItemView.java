/*
 * Renders one chat message row. bind stores the message and position, dims rows with a negative
 * id, picks one of four backgrounds from the adapter's view type and the post-it flag, and fills
 * in the like count, the text, the upper-cased author name and the like icon. Clicks reach
 * btPostIt and btLike, which hand the message and this view to the adapter's chat item listener.
 * setAdapter must run before bind or setEnabled, since both query the adapter, and bind must come
 * before setEnabled, which reads the stored message.
 */
package br.com.lansavel.gui.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanvelio.ItemView;
import br.com.lansavel.MyApplication;
import br.com.lansavel.R;
import br.com.lansavel.gui.adapter.ChatAdapter;
import br.com.lansavel.model.ChatMessage;
import br.com.lansavel.model.PrefUser_;

public class ChatItemView extends ItemView<ChatMessage> {

    ImageView btPostIt, icLikes;

    TextView likes, text, text2;

    private ChatAdapter adapter;
    private ChatMessage message;
    private int          position;

    PrefUser_ mPrefUser;

    public ChatItemView(Context context) {
        super(context);
    }

    void init() {
        MyApplication.setTypeface(text, "MarkerFelt_Thin.ttf");

        MyApplication.setTypeface(text2, "Futura Medium Condensed BT.ttf");
        MyApplication.setTypeface(likes, "Futura Medium Condensed BT.ttf");
    }

    @Override
    public void bind(ChatMessage obj, int position) {
        message = obj;
        this.position = position;

        // Messages not yet confirmed by the server have a negative id
        if (obj.getId() < 0)
            setAlpha(0.5f);
        else
            setAlpha(1f);

            // View type 1 selects the own-message backgrounds and any other type selects the
            // others' backgrounds, each with a post-it variant.
            if (adapter.getItemViewType(position) == 1){
                setBackgroundResource(message.isPost_it() ? R.drawable.chat_own_postit : R.drawable.chat_own);
            }
            else
                setBackgroundResource(message.isPost_it() ? R.drawable.chat_others_postit : R.drawable.chat_others);

        btPostIt.setSelected(obj.isPost_it());
        likes.setText("" + obj.getQtdLikes());
        text.setText(obj.getText());
        text2.setText(obj.getUser().getName().toUpperCase());

        updateLikeStatus();
    }

    public void setAdapter(ChatAdapter chatAdapter) {
        adapter = chatAdapter;
    }

    public void btPostIt() {
        adapter.getChatItemListener().onPostItButtonClick(message, this);
    }

    /**
     * A like is forwarded only while the like icon is enabled; setEnabled switches it together
     * with the post-it button.
     */
    public void btLike() {
        if (icLikes.isEnabled())
            adapter.getChatItemListener().onLikeButtonClick(message, this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        btPostIt.setEnabled(enabled);
        icLikes.setEnabled(enabled);
        super.setEnabled(enabled);
        
        if (adapter.getItemViewType(position) == 1){
            setBackgroundResource(message.isPost_it() ? R.drawable.chat_own_postit : R.drawable.chat_own);
        }
        else
            setBackgroundResource(message.isPost_it() ? R.drawable.chat_others_postit : R.drawable.chat_others);
        
        invalidate();
    }

    private void updateLikeStatus() {
        // When no user id is stored, -1 is used when asking the message whether this user liked
        // it.
        icLikes.setSelected(message.isLikedByUser(mPrefUser.id().getOr(-1l)));
    }

    public int getPosition() {
        return position;
    }
}
