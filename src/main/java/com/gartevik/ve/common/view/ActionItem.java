/*
 * Holds one popup menu entry: a caller-chosen index, a title and an icon drawable. The title and
 * icon are either passed in directly or looked up from resource ids through the given context's
 * resources.
 */
package com.gartevik.ve.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ActionItem {

	/**
	 * Identifier that TitlePopup compares against its selected index; it is not the entry's
	 * position in the list.
	 */
	public int index;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Drawable mDrawable;
	public CharSequence mTitle;

	public ActionItem(int index, CharSequence title, Drawable img) {
		this.index = index;
		this.mDrawable = img;
		this.mTitle = title;
	}

	public ActionItem(Context context, int index, int titleId, int drawableId) {
		this.index = index;
		this.mTitle = context.getResources().getText(titleId);
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}

	public ActionItem(Context context, int index, CharSequence title, int drawableId) {
		this.index = index;
		this.mTitle = title;
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}
}
