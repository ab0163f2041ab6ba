// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), written for this project.
package com.baoyz.swipemenulistview;

/** Builds the menu a row shows when it is swiped open. */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
