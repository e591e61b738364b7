/*
 * Subclass of ChatActivity that sets the container layout and then calls init on creation, and
 * inflates the chat menu before letting the superclass return the menu result.
 */
package br.com.lansavel.actv;

import android.os.Bundle;
import android.view.Menu;

import br.com.lansavel.R;

public final class ChatActivity_
    extends ChatActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat, menu);
        return super.onCreateOptionsMenu(menu);
    }

}
