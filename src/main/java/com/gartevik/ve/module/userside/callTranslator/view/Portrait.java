/*
 * Draws a portrait image with a name or number label, an online marker and three ripple rings. On
 * creation it inflates its layout, loads five animations and starts the root animation on itself.
 * playRipple starts the inner ring at once and posts the middle and outer rings to a Handler at
 * 700 ms and 1400 ms. stopAnimation removes those posts, hides and clears the rings and cancels
 * the animations. The click setters keep the inner image from taking clicks so that taps reach
 * this frame.
 */
package com.gartevik.ve.module.userside.callTranslator.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartevik.ve.R;
import com.gartevik.ve.common.view.RDImageView;

public class Portrait extends FrameLayout {
	private RDImageView ivPortrait;
	private ImageView ivCircle1;
	private ImageView ivCircle2;
	private ImageView ivCircle3;
	private ImageView ivOnline;
	private TextView tvNumOrName;

	/**
	 * Used only for the delayed ring starts, which lets stopAnimation drop them all with one
	 * removeCallbacksAndMessages(null).
	 */
	private Handler handler;
	private Animation rippleInside;
	private Animation rippleMiddle;
	private Animation rippleOutside;
	private Animation arrowAnimation;
	private Animation rootAnimation;

	public Portrait(Context context) {
		super(context);
		initView(context, null);
	}

	public Portrait(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public Portrait(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	private void initAnimation(Context context) {
		rippleInside = AnimationUtils.loadAnimation(context, R.anim.ripple_animation_1);
		rippleMiddle = AnimationUtils.loadAnimation(context, R.anim.ripple_animation_2);
		rippleOutside = AnimationUtils.loadAnimation(context, R.anim.ripple_animation_3);

		arrowAnimation = AnimationUtils.loadAnimation(context, R.anim.arrow_animation);
		rootAnimation = AnimationUtils.loadAnimation(context, R.anim.portrait_animation);
	}

	private void initView(Context context, AttributeSet attrs) {
		handler = new Handler();
		LayoutInflater.from(context).inflate(R.layout.common_view_portrait, this);

		ivCircle1 = findViewById(R.id.ivCircle1);
		ivCircle2 = findViewById(R.id.ivCircle2);
		ivCircle3 = findViewById(R.id.ivCircle3);
		ivPortrait = findViewById(R.id.ivPortrait);
		tvNumOrName = findViewById(R.id.tvNumOrName);
		ivOnline = findViewById(R.id.ivOnline);

		initAnimation(context);
		startAnimation(rootAnimation);
	}

	public void showChangeBtn(boolean isShow) {
	}

	public void setOnline(boolean isOnline) {
		// The marker is shown in both states; only the icon changes with the flag.
		if (isOnline) {
			ivOnline.setVisibility(View.VISIBLE);
			ivOnline.setImageResource(R.drawable.translator_icon_online);
		} else {
			ivOnline.setVisibility(View.VISIBLE);
			ivOnline.setImageResource(R.drawable.translator_icon_offline);
		}
	}

	public void setNumberOrName(String numberOrName) {
		tvNumOrName.setText(numberOrName);
	}

	public void setTextSize(float size) {
		tvNumOrName.setTextSize(size);
	}

	public void showArrow(boolean isShow) {
	}

	public void playRipple() {
		ivCircle1.startAnimation(rippleInside);
		ivCircle1.setVisibility(View.VISIBLE);

		// A call at time 0 shows ring 1 at once, ring 2 at 700 ms and ring 3 at 1400 ms, giving
		// evenly spaced waves.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				ivCircle2.startAnimation(rippleMiddle);
				ivCircle2.setVisibility(View.VISIBLE);
			}
		}, 700);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				ivCircle3.startAnimation(rippleOutside);
				ivCircle3.setVisibility(View.VISIBLE);
			}
		}, 1400);
	}

	public void playAnimation() {
		playRipple();
	}

	public void playCallingAnimation() {
		playRipple();
	}

	public void stopAnimation() {
		// Pending posts are removed first, so a stop within 1400 ms of playRipple keeps the later
		// rings from appearing after they were hidden.
		handler.removeCallbacksAndMessages(null);
		ivCircle1.setVisibility(View.GONE);
		ivCircle2.setVisibility(View.GONE);
		ivCircle3.setVisibility(View.GONE);

		ivCircle1.clearAnimation();
		ivCircle2.clearAnimation();
		ivCircle3.clearAnimation();

		// The shared Animation objects are cancelled as well as cleared from the views, because
		// playRipple reuses these same instances.
		rippleInside.cancel();
		rippleMiddle.cancel();
		rippleOutside.cancel();

		arrowAnimation.cancel();
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Setting a listener makes this frame clickable, and the portrait image is then made
		// non-clickable so it doesn't take the touch first.
		super.setOnClickListener(l);

		ivPortrait.setClickable(false);
	}

	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);

		ivPortrait.setClickable(false);
	}

	public void setImageURL(String url) {
		ivPortrait.setImageURL(url);
		ivPortrait.setVisibility(View.VISIBLE);
		// Setting an image also makes the whole frame visible, so callers don't need a separate
		// visibility call.
		setVisibility(View.VISIBLE);
	}

	public void setImageRes(int resId) {
		ivPortrait.setImageResource(resId);
		ivPortrait.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);
	}

	public void setImageBorder(int borderColor, float borderWidth, boolean isDash) {
		ivPortrait.setBorder(borderColor, borderWidth, isDash);
	}

	public TextView getTvNumOrName() {
		return tvNumOrName;
	}
}
