/*
 * Drag-mode timeline row that shows a ChatMessage's text. init sets the MarkerFelt_Thin font once
 * text is bound, and bind copies the message text each time the row is reused.
 */
package br.com.lansavel.gui.view;

import android.content.Context;
import android.widget.TextView;

import br.com.lanvelio.ItemView;
import br.com.lansavel.MyApplication;
import br.com.lansavel.model.ChatMessage;

/**
 * Drag-mode timeline row: the delivery's text.
 */
public class TimeLineItemView2 extends ItemView<ChatMessage> {

    TextView text;

    public TimeLineItemView2(Context context) {
        super(context);
    }

    /**
     * Needs text to be bound first.
     */
    void init() {
        MyApplication.setTypeface(text, "MarkerFelt_Thin.ttf");
    }

    @Override
    public void bind(ChatMessage obj, int position) {
        text.setText(obj.getText());
    }
}
