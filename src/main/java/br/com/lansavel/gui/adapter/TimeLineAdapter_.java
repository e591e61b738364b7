/*
 * Creates a TimeLineAdapter with preferences and context assigned, then calls init, which does
 * nothing here.
 */
package br.com.lansavel.gui.adapter;

import android.content.Context;

import br.com.lansavel.model.PrefUser_;

public final class TimeLineAdapter_ extends TimeLineAdapter {
  private Context context_;

  private TimeLineAdapter_(Context context) {
    context_ = context;
    init_();
  }

  public static TimeLineAdapter_ getInstance_(Context context) {
    return new TimeLineAdapter_(context);
  }

  private void init_() {
    prefs = new PrefUser_(context_);
    context = context_;
    init();
  }

}
