// Stands in for the refresh listener of the ActionBar-PullToRefresh library (uk.co.senab.actionbarpulltorefresh).
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {

	void onRefreshStarted(View view);
}
