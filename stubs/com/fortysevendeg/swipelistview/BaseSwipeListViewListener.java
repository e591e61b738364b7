// Stands in for the listener base class of the SwipeListView library (com.fortysevendeg.swipelistview).
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {

	public void onClickFrontView(int position) {
	}
}
