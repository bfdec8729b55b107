package com.daltenia.AppLock;

import java.util.ArrayList;

/**
 * Callback of a list that loads in the background.
 */
public interface onListLoaded
{
	/**
	 * The element type depends on the list being loaded; the receiver casts.
	 */
	void gotList(ArrayList<?> list);

	void loadFailed();
}
