// Stands in for the setup entry point of the ActionBar-PullToRefresh library (uk.co.senab.actionbarpulltorefresh).
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

	public static SetupWizard from(Activity activity) {
		return new SetupWizard();
	}

	public static class SetupWizard {

		private OnRefreshListener listener;

		/**
		 * Every child of the layout can be pulled, which is all this stand-in knows.
		 */
		public SetupWizard allChildrenArePullable() {
			return this;
		}

		public SetupWizard listener(OnRefreshListener listener) {
			this.listener = listener;
			return this;
		}

		public void setup(PullToRefreshLayout layout) {
			layout.setOnRefreshListener(listener);
		}
	}
}
