/*
 * Callback interface that receives an int item index on selection.
 */
package com.gartevik.ve.common.view.pickerview;

public interface LoopListener {
	void onItemSelect(int item);
}
