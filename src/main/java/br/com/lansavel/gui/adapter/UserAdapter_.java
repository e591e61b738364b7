package br.com.lansavel.gui.adapter;

import android.content.Context;

import br.com.lansavel.model.PrefUser_;

public final class UserAdapter_ extends UserAdapter {
  private Context context_;

  private UserAdapter_(Context context) {
    super(context);
    context_ = context;
    init_();
  }

  public static UserAdapter_ getInstance_(Context context) {
    return new UserAdapter_(context);
  }

  /**
   * prefs and context must be set before init(), which reads prefs.
   */
  private void init_() {
    prefs = new PrefUser_(context_);
    context = context_;
    init();
  }

}
