// Stands in for androidannotations-api 3.3.2's HasViews: the same interface, with findViewById
// declared generic as View's and Activity's have been since API 26, so that the `_` views and
// activities that implement it compile against SDK 35. It comes before the library's copy on the
// class path.
package org.androidannotations.api.view;

import android.view.View;

public interface HasViews {

    <T extends View> T findViewById(int id);

}
