/*
 * Edits the input and labor costs of the delivery attached to a chat message. bind copies both
 * costs into the edit fields. When either field loses focus or an editor action fires,
 * updateDelivery parses both fields back into the delivery and reports the message to the costs
 * listener. init installs the "$" prefixes and the focus and editor handlers, so it must run
 * before bind, and the listener must be set before the first edit.
 */
package br.com.lansavel.gui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.lanvelio.ItemView;
import br.com.lanvelio.TextDrawable;
import br.com.lansavel.MyApplication;
import br.com.lansavel.gui.adapter.CostsAdapter;
import br.com.lansavel.model.ChatMessage;
import br.com.lansavel.model.Delivery;

public class CostsItemView extends ItemView<ChatMessage> implements View.OnFocusChangeListener, TextView.OnEditorActionListener {

    TextView text, textInsumos, textMaodeobra;

    EditText editMaoDeObra, editInsumos;

    private Delivery delivery;
    private ChatMessage message;
    private CostsAdapter.CostsItemListener listener;

    public CostsItemView(Context context) {
        super(context);
    }

    void init() {
        MyApplication.setTypeface(text, "MarkerFelt_Thin.ttf");
        MyApplication.setTypeface(editInsumos, "MarkerFelt_Thin.ttf");
        MyApplication.setTypeface(editMaoDeObra, "MarkerFelt_Thin.ttf");
        
        MyApplication.setTypeface(textInsumos, "Futura Medium Condensed BT.ttf");
        MyApplication.setTypeface(textMaodeobra, "Futura Medium Condensed BT.ttf");

        // Each field gets a drawn "$" on its left, 30 pixels from the text.
        editInsumos.setCompoundDrawablePadding(30);
        editInsumos.setCompoundDrawables(
                new TextDrawable("$", Color.BLACK, "fonts/MarkerFelt_Thin.ttf", getContext()), null,
                null, null);
        editInsumos.setOnFocusChangeListener(this);
        editInsumos.setOnEditorActionListener(this);
        editMaoDeObra.setCompoundDrawablePadding(30);
        editMaoDeObra.setCompoundDrawables(
                new TextDrawable("$", Color.BLACK, "fonts/MarkerFelt_Thin.ttf", getContext()), null,
                null, null);
        editMaoDeObra.setOnFocusChangeListener(this);
        editMaoDeObra.setOnEditorActionListener(this);
        
    }

    @Override
    public void bind(ChatMessage obj, int position) {
        message = obj;
        delivery = obj.getDelivery();
        text.setText(obj.getText());
        long l = delivery.getCost_of_input();
        // A zero cost shows as an empty field, and updateDelivery turns an empty field back into
        // 0, so 0 survives the round trip.
        editInsumos.setText(l == 0 ? "" : String.valueOf(l));
        l = delivery.getCost_of_labor();
        editMaoDeObra.setText(l == 0 ? "" : String.valueOf(l));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only losing focus saves; gaining focus does nothing.
        if (hasFocus == false)
            updateDelivery();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        updateDelivery();
        // Returning true marks the editor action as handled.
        return true;
    }

    private void updateDelivery(){
        String str = editInsumos.getText().toString();
        // Both fields are read on every save, not only the one that changed; text that is not a
        // whole number makes Long.valueOf throw NumberFormatException.
        delivery.setCost_of_input(str.length() == 0 ? 0 : Long.valueOf(str));
        str = editMaoDeObra.getText().toString();
        delivery.setCost_of_labor(str.length() == 0 ? 0 : Long.valueOf(str));
        listener.onValueUpdated(message, this);
    }
    
    /**
     * This takes a CostsItemListener rather than a View.OnClickListener, so it overloads the View
     * method instead of overriding it.
     */
    public void setOnClickListener(CostsAdapter.CostsItemListener onClickListener) {
        listener = onClickListener;
    }

}
