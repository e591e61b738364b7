/*
 * Creates a ProjectAdapter and sets the context used to build each ProjectItemView.
 */
package br.com.lansavel.gui.adapter;

import android.content.Context;

public final class ProjectAdapter_ extends ProjectAdapter {
  private Context context_;

  private ProjectAdapter_(Context context) {
    context_ = context;
    init_();
  }

  public static ProjectAdapter_ getInstance_(Context context) {
    return new ProjectAdapter_(context);
  }

  private void init_() {
    context = context_;
  }

}
