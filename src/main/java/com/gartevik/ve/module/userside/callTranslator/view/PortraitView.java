/*
 * Groups two Portrait views and a translator info text into one layout and takes the first
 * portrait through the call stages. initCallTranslator and incomingCall both show only portrait1
 * with the given name and image, and incomingCall also starts the ripple. callTranslator,
 * connectTranslator and playCallingAnimation stop and then restart portrait1's ripple.
 */
package com.gartevik.ve.module.userside.callTranslator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartevik.ve.R;

public class PortraitView extends RelativeLayout {
	private Portrait portrait1;
	private Portrait portrait2;

	private TextView tvTranslatorInfo;

	private PortaitListener listener;

	public void setListener(PortaitListener listener) {
		this.listener = listener;
	}

	private Context mContext;

	public PortraitView(Context context) {
		super(context);
		initView(context);
	}

	public PortraitView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	public PortraitView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.common_view_portraitview, this);

		mContext = context;

		portrait1 = findViewById(R.id.portrait1);

		// The listener is cleared before clickable is set to false, in this order, because setting
		// a listener can turn clickability back on; Portrait's overrides also keep its inner image
		// unclickable.
		portrait1.setOnClickListener(null);
		portrait1.setClickable(false);

		portrait2 = findViewById(R.id.portrait2);

		portrait2.setOnClickListener(null);
		portrait2.setClickable(false);

		tvTranslatorInfo = (TextView) findViewById(R.id.tvTranslatorInfo);

	}

	public Portrait getPortrait1() {
		return portrait1;
	}

	public Portrait getPortrait2() {
		return portrait2;
	}

	//发起翻译
	public void initCallTranslator(String portraitUrl, String name) {
		portrait1.setVisibility(View.VISIBLE);
		portrait2.setVisibility(View.GONE);

		portrait1.setNumberOrName(name);
		portrait1.setImageURL(portraitUrl);
	}

	//呼叫译员
	public void callTranslator() {
		// Stopping first removes ring starts still pending from an earlier call, so the rings of
		// two calls don't overlap.
		portrait1.stopAnimation();
		portrait1.playAnimation();
	}

	//连接译员
	public void connectTranslator() {
		portrait1.stopAnimation();
		portrait1.playCallingAnimation();
	}

	//来电
	public void incomingCall(String url, String name) {
		// portrait2 is hidden here so that only the caller's portrait shows during an incoming
		// call.
		portrait1.setVisibility(View.VISIBLE);
		portrait2.setVisibility(View.GONE);

		portrait1.setNumberOrName(name);
		portrait1.setImageURL(url);
		portrait1.playAnimation();
	}

	public void playCallingAnimation() {
		portrait1.stopAnimation();
		portrait1.playCallingAnimation();
	}

	public void stopAllAnimation() {
		// Stops portrait2 too, so an animation started on it through getPortrait2 also ends.
		portrait1.stopAnimation();
		portrait2.stopAnimation();
	}

	public interface PortaitListener {
		public void onTranslatorClick();

		public void onContactClick();
	}


}
