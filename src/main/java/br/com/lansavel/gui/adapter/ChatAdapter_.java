/*
 * Creates a ChatAdapter bound to a Context, assigning preferences and context before calling init
 * so the user id is loaded at construction.
 */
package br.com.lansavel.gui.adapter;

import android.content.Context;

import br.com.lansavel.model.PrefUser_;

public final class ChatAdapter_ extends ChatAdapter {
  private Context context_;

  private ChatAdapter_(Context context) {
    context_ = context;
    init_();
  }

  public static ChatAdapter_ getInstance_(Context context) {
    return new ChatAdapter_(context);
  }

  private void init_() {
    // prefs must be assigned before init(), because init reads the user id from it.
    prefs = new PrefUser_(context_);
    context = context_;
    init();
  }

}
