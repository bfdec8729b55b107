/*
 * Callback that receives how many gallery items are currently selected.
 */
package com.daltenia.garrilor.Adapter;

public interface GalleryItemSelectListener {
	void onItemSelected(int size);
}
