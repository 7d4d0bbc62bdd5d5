/*
 * Dispatches message codes to the LoopView on this handler's thread: 1000 redraws it, 2000
 * advances its smooth scroll, and 3000 reports the selection.
 */
package com.gartevik.ve.common.view.pickerview;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {
	final LoopView loopview;

	MessageHandler(LoopView loopview1) {
		super();
		loopview = loopview1;
	}

	public final void handleMessage(Message msg) {
		if (msg.what == 1000) {
			loopview.invalidate();
		}
		// This check is separate from the 1000 check.
		if (msg.what == 2000) {
			LoopView.smoothScroll(loopview);
		} else if (msg.what == 3000) {
			loopview.itemSelected();
		}
		super.handleMessage(msg);
	}
}
