package com.gartevik.ve.common.view;

import android.content.Context;

import com.gartevik.ve.common.view.dialog.VEDialog;

/**
 * Confirmation dialog with a single button: a VEDialog whose cancel side stays hidden.
 */
public class VEConfirmDialog extends VEDialog {

	public VEConfirmDialog(Context context, int theme) {
		super(context, theme);
		// The cancel button stays hidden because it never gets a title; this hides the divider
		// that would stand beside it.
		hideView();
	}
}
