package com.gartevik.ve.common.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gartevik.ve.R;
import com.gartevik.ve.common.persistence.preference.DefaultPref;

/**
 * Voice message setting: one choice that switches playback between the loudspeaker and the
 * earpiece. It names the way not in use now; the caller's listener makes the switch.
 */
public class ChatSettingDialog extends ReuseDialog {

	private TextView tvSwitch;

	public ChatSettingDialog(Context context, int theme) {
		super(context, theme);
		initLayout(R.layout.chat_dialog_setting);
		tvSwitch = (TextView) findViewById(R.id.tv_switch_loudspeaker);
	}

	public void setListener(View.OnClickListener listener) {
		tvSwitch.setOnClickListener(listener);
	}

	@Override
	public void show() {
		// Read on every show, since the listener flips the setting after the dialog closes.
		tvSwitch.setText(DefaultPref.getInstance().getChatLoudspeakerSetting()
				? R.string.chat_setting_use_earpiece : R.string.chat_setting_use_loudspeaker);
		super.show();
	}
}
