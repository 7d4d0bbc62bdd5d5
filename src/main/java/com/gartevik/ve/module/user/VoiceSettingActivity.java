/*
 * Shows four on/off switches for sound-related reminders, loads their stored state from
 * DefaultPref when the screen opens, and writes each toggle straight back to DefaultPref. initView
 * must run before initData, because initData sets checked state and visibility on the views that
 * initView looks up. The listeners registered in initView write through defaultPref, which
 * initData assigns. An intent extra "mode" picks the navigation bar colour and whether the
 * translator row is shown.
 */
package com.gartevik.ve.module.user;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.gartevik.ve.R;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.persistence.preference.DefaultPref;
import com.gartevik.ve.common.view.SwitchView;

/**
 * 提示音设置(声音管理)
 * 
 */
public class VoiceSettingActivity extends HttpActivity implements View.OnClickListener, SwitchView.OnCheckedChangeListener {
    
    public static final int REQUEST_CODE = 1025;
    private SwitchView sw_loudspeaker;
    private SwitchView sw_voice;
    private SwitchView sw_shake;
    private SwitchView sw_order_voice;
    private DefaultPref defaultPref;
    /**
     * Intent extra "mode": 1, which is also the default when the extra is absent, gives the blue
     * navigation bar with the translator row hidden. Any other value gives the common bar colour
     * and leaves the row as laid out.
     */
    private int mode;
    private LinearLayout llt_tranlstaor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_voice_setting);
        initView();
        initData();
    }

    private void initView() {
        setTitle(getString(R.string.voice_manager_lable));
        sw_loudspeaker=(SwitchView) findViewById(R.id.sw_loudspeaker);
        sw_voice=(SwitchView) findViewById(R.id.sw_voice);
        sw_shake=(SwitchView) findViewById(R.id.sw_shake);
        sw_order_voice=(SwitchView) findViewById(R.id.sw_order_voice);
        sw_loudspeaker.setOnCheckedChangeListener(this);
        sw_voice.setOnCheckedChangeListener(this);
        sw_shake.setOnCheckedChangeListener(this);
        sw_order_voice.setOnCheckedChangeListener(this);
        llt_tranlstaor=(LinearLayout) findViewById(R.id.llt_translator);
    }

    private void initData() {
    	mode = getIntent().getIntExtra("mode", 1);
    	if(mode == 1){
    		setNavConBgColor(getResources().getColor(R.color.user_primary_blue));
    		llt_tranlstaor.setVisibility(View.GONE);
    	}else{
    		setNavConBgColor(getResources().getColor(R.color.common_navi_bg));
    	}
        defaultPref = DefaultPref.getInstance();
        boolean loudspeakerSetting = defaultPref.getLoudspeakerSetting();
        boolean voiceRemind = defaultPref.getVoiceRemind();
        boolean shakeRemind = defaultPref.getShakeRemind();
        boolean orderVoiceRemind = defaultPref.getOrderVoiceRemind();
        // Switches are only ever set to false here; a stored true leaves the switch in whatever
        // state the layout gives it, so the layout's initial checked state serves as the "on"
        // display.
        if (!loudspeakerSetting) {
            sw_loudspeaker.setChecked(false);
        }
        if (!voiceRemind) {
            sw_voice.setChecked(false);
        }
        if (!shakeRemind) {
            sw_shake.setChecked(false);
        }
        if (!orderVoiceRemind) {
            sw_order_voice.setChecked(false);
        }
    }

    @Override
    public void httpResponse(Response response) {
        
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCheckedChanged(View v,boolean checked) {
        // Dispatches by view id so one listener serves all four switches; each case persists only
        // its own preference, and unknown ids are ignored.
        switch (v.getId()) {
            case R.id.sw_loudspeaker:
                defaultPref.setLoudspeakerSetting(checked);
                break;
            case R.id.sw_voice:
                defaultPref.setVoiceRemind(checked);
                break;
            case R.id.sw_shake:
                defaultPref.setShakeRemind(checked);
                break;
            case R.id.sw_order_voice:
                defaultPref.setOrderVoiceRemind(checked);
                break;
            default:
                break;
        }
    }
}
