/*
 * Contract for adapters that track checked rows by position.
 */
package com.gartevik.ve.module.common.adapter;

import java.util.List;

public interface ListMultiCheckable {
	
	public List<Integer> getCheckedPositionList();

	void checkAll();

	void uncheckAll();
	
}
