/*
 * Creates a CostsAdapter with preferences and context assigned, then calls init, which does
 * nothing here.
 */
package br.com.lansavel.gui.adapter;

import android.content.Context;

import br.com.lansavel.model.PrefUser_;

public final class CostsAdapter_ extends CostsAdapter {
  private Context context_;

  private CostsAdapter_(Context context) {
    context_ = context;
    init_();
  }

  public static CostsAdapter_ getInstance_(Context context) {
    return new CostsAdapter_(context);
  }

  private void init_() {
    prefs = new PrefUser_(context_);
    context = context_;
    init();
  }

}
