/*
 * Shows one component entry with its name and image resources and a badge holding its unread
 * message count.
 */
package br.com.lansavel.gui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanvelio.ItemView;
import br.com.lansavel.MyApplication;
import br.com.lansavel.model.ComponentWrapper;

public class ComponentItemView extends ItemView<ComponentWrapper> {

    ImageView img;

    TextView text, badge;

    public ComponentItemView(Context context) {
        super(context);
    }

    void init() {
        MyApplication.setTypeface(text, "Futura Medium BT.ttf");
    }

    @Override
    public void bind(ComponentWrapper obj, int position) {
        int unread = obj.getComponent().getUnreadMessages();        
        // Any non-zero count shows the badge with the plain number, so 150 displays as 150; zero
        // hides the badge without keeping its space.
        if (unread != 0){
            badge.setVisibility(View.VISIBLE);
            badge.setText(unread + "");
        }
        else
            badge.setVisibility(View.GONE);
        
        text.setText(obj.getNameResId());
        img.setImageResource(obj.getImageResId());
    }

}
