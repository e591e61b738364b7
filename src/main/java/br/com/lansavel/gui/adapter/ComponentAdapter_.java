/*
 * Creates a ComponentAdapter and sets the context used to build item views and inflate headers.
 */
package br.com.lansavel.gui.adapter;

import android.content.Context;

public final class ComponentAdapter_ extends ComponentAdapter {
  private Context context_;

  private ComponentAdapter_(Context context) {
    context_ = context;
    init_();
  }

  public static ComponentAdapter_ getInstance_(Context context) {
    return new ComponentAdapter_(context);
  }

  private void init_() {
    context = context_;
  }

}
