/*
 * Stand-in for JumpingBeans (net.frakbot.jumpingbeans), which no registry serves: a small
 * replacement of the calls FindTranslatorActivity makes. Each character of the chosen range
 * jumps once per loop; in a wave the jumps start one after another across the range. The
 * animation stops when the TextView leaves the window.
 */
package net.frakbot.jumpingbeans;

import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

public class JumpingBeans {

	/** Share of the loop that one character's jump lasts. */
	private static final float JUMP_SHARE = 0.5f;

	private JumpingBeans() {
	}

	public static Builder with(TextView textView) {
		return new Builder(textView);
	}

	public static class Builder {

		private final TextView textView;
		private int start;
		private int end;
		private boolean wave;
		private int loopDuration = 1300;

		Builder(TextView textView) {
			this.textView = textView;
			this.end = textView.getText().length();
		}

		public Builder makeTextJump(int start, int end) {
			this.start = start;
			this.end = end;
			return this;
		}

		public Builder setIsWave(boolean wave) {
			this.wave = wave;
			return this;
		}

		public Builder setLoopDuration(int loopDuration) {
			this.loopDuration = loopDuration;
			return this;
		}

		public JumpingBeans build() {
			CharSequence text = textView.getText();
			int from = Math.max(0, Math.min(start, text.length()));
			int to = Math.max(from, Math.min(end, text.length()));
			int count = to - from;
			final Bean[] beans = new Bean[count];
			SpannableStringBuilder jumping = new SpannableStringBuilder(text);
			for (int i = 0; i < count; i++) {
				// In a wave the characters start their jumps spread over the rest of the loop.
				float delay = wave && count > 1 ? (1 - JUMP_SHARE) * i / (count - 1) : 0;
				beans[i] = new Bean(delay);
				jumping.setSpan(beans[i], from + i, from + i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			textView.setText(jumping);
			final int height = (int) (textView.getTextSize() / 3);
			final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
			animator.setDuration(loopDuration);
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.setInterpolator(new LinearInterpolator());
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float loop = (Float) animation.getAnimatedValue();
					for (Bean bean : beans) {
						bean.jump(loop, height);
					}
					textView.invalidate();
				}
			});
			textView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					animator.cancel();
				}
			});
			animator.start();
			return new JumpingBeans();
		}
	}

	/**
	 * Lifts one character by its current jump height.
	 */
	private static class Bean extends CharacterStyle {

		private final float delay;
		private int shift;

		Bean(float delay) {
			this.delay = delay;
		}

		void jump(float loop, int height) {
			float t = (loop - delay) / JUMP_SHARE;
			shift = t > 0 && t < 1 ? (int) (height * Math.sin(Math.PI * t)) : 0;
		}

		@Override
		public void updateDrawState(TextPaint tp) {
			tp.baselineShift -= shift;
		}
	}
}
