/*
 * Draws the animated microphone: a ripple sized by volume behind a microphone bitmap, with either
 * a pulsing breath overlay or a spinning ring on top, depending on the mode. startAnimation sets
 * the mode, duration and repeat count, then starts scheduleRedraw. scheduleRedraw invalidates and
 * re-posts itself every 40 ms while the mode is 5, 6 or 8, and clears the handler for any other
 * mode. onDraw turns elapsed time into a 0–100 progress value, and drawRipple sizes the ripple
 * from the smoothed decibel level that updateVolume keeps. onMeasure must run before drawing,
 * because it sets the centre, the radii and the decibel bounds.
 */
package com.baidu.android.speech.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class MikeButton extends ImageView {

	private Handler handler = new Handler();
	private Context context;
	private Bitmap mikeBitmap;
	private Bitmap mikeBitmapCopy;
	private Bitmap breathBitmap;
	private Bitmap recogBitmap;
	private Paint paint;
	private RadialGradient radialGradient;

	private int baseRadius;

	private int innerRadius;
	private int volumeLevel;
	private int maxVolumeDb;
	private int quietThreshold;
	private int mode;
	private long animStartTime;
	private long animDuration;
	private int repeatCount;
	private int rotation;
	private boolean animating = false;
	private float targetX = -1;
	private float targetY = -1;

	private int halfSize;
	private int centerX;
	private int centerY;

	/**
	 * Percent of the measured width and of the height at which the microphone centre is placed.
	 * init sets 64 and 49; out-of-range values leave the centre at half the width on both axes.
	 */
	private int presetXPercent = -1;
	private int presetYPercent = -1;

	public MikeButton(Context context) {
		super(context);
		init(context);
	}

	public MikeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MikeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		this.presetXPercent = 64;
		this.presetYPercent = 49;

		invalidate();
		requestLayout();

		paint = new Paint();
		// The second lookup of "bdspeech_mike" is answered by ResourceLoader's cache, so
		// mikeBitmapCopy is the same Bitmap as mikeBitmap.
		Drawable micImg = ResourceLoader.getDrawable(context, "bdspeech_mike");
		if (micImg != null) {
			mikeBitmap = ((BitmapDrawable) micImg).getBitmap();
			mikeBitmapCopy = ((BitmapDrawable) ResourceLoader.getDrawable(
					context, "bdspeech_mike")).getBitmap();
			breathBitmap = ((BitmapDrawable) ResourceLoader.getDrawable(context,
					"bdspeech_mike_anim_breath")).getBitmap();
			recogBitmap = ((BitmapDrawable) ResourceLoader.getDrawable(context,
					"bdspeech_mike_anim_recog")).getBitmap();
		}
	}

	protected void onMeasure(int paramInt1, int paramInt2) {
		super.onMeasure(paramInt1, paramInt2);

		// halfSize is the offset that centres each bitmap on (centerX, centerY). innerRadius, 80%
		// of it, is the ripple radius at zero volume before the 0.93 factor.
		halfSize = breathBitmap.getWidth() / 2;
		innerRadius = (int) (halfSize * 0.8);
		baseRadius = centerX;

		// 10·log10(32767) truncates to 45 and 10·log10(8000) truncates to 39. Levels at or above
		// 39 switch the ripple to its second colour.
		maxVolumeDb = (int) (10 * Math.log10(Short.MAX_VALUE));
		quietThreshold = (int) (10 * Math.log10(8000));

		centerX = View.MeasureSpec.getSize(paramInt1) / 2;
		centerY = centerX;
		int h = centerY + halfSize;
		setMinimumWidth(centerX << 1);
		setMinimumHeight(h);

		// With the presets and a 400 px spec, the centre moves to x 256 and to y at 49% of
		// getHeight() from the last layout. baseRadius then takes that y and caps the ripple.
		if (presetXPercent >= 0 && presetXPercent <= 100 && presetYPercent >= 0
				&& presetYPercent <= 100) {
			targetX = ((float) presetXPercent / 100)
					* View.MeasureSpec.getSize(paramInt1);
			targetY = ((float) presetYPercent / 100) * getHeight();

			centerX = (int) targetX;
			centerY = (int) targetY;
			baseRadius = centerY;
		}
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (false == animating || animDuration <= 0) {
			return;
		}

		long currentTime = System.currentTimeMillis();
		// Example: 600 ms into a 1200 ms cycle gives 50.
		int progressPercentage = (int) (100L * (currentTime - animStartTime) / animDuration);

		// At the end of each cycle the clock restarts. A positive repeatCount is spent one cycle
		// at a time, and zero stops the animation after this frame.
		if (progressPercentage >= 100) {
			progressPercentage = 100;
			animStartTime = currentTime;
			// a negative repeat count loops forever
			if (repeatCount >= 0) {
				if (repeatCount > 0) {
					--repeatCount;
				} else {
					animating = false;
				}
			}
		}
		paint.setShader(null);

		switch (mode) {
		case 5:
			drawRipple(canvas, true);

			paint.reset();
			canvas.drawBitmap(mikeBitmapCopy, centerX - halfSize, centerY
					- halfSize, null);

			paint.reset();
			// Triangle over the cycle: 255 at progress 0 and 100, 0 at 50. It is then scaled by
			// 0.6 for the breath overlay.
			int alpha = (int) (Math.abs(100 - (progressPercentage << 1)) * 2.55);
			paint.setAlpha((int) (alpha * 0.6));
			canvas.drawBitmap(breathBitmap, centerX - halfSize, centerY
					- halfSize, paint);
			break;

		case 6:
			drawRipple(canvas, false);
			canvas.drawBitmap(mikeBitmapCopy, centerX - halfSize, centerY
					- halfSize, null);
			break;

		case 8:
			// The level decays by 1.1 per frame (40 becomes 36) and is kept at 1 or more, so the
			// ripple shrinks between volume updates.
			volumeLevel = (int) (volumeLevel / 1.1);
			if (volumeLevel <= 0) {
				volumeLevel = 1;
			}
			drawRipple(canvas, false);

			// The ring turns 10 degrees per frame about its own centre before it is moved to the
			// microphone position.
			rotation += 10;
			final Matrix matrix = new Matrix();
			matrix.preRotate(rotation, halfSize, halfSize);
			matrix.postTranslate(centerX - halfSize, centerY - halfSize);
			canvas.drawBitmap(recogBitmap, matrix, paint);
			canvas.drawBitmap(mikeBitmap, centerX - halfSize, centerY
					- halfSize, null);
			break;

		default:
			break;
		}
	}

	private void drawRipple(Canvas canvas, boolean hollow) {
		int rippleRadius = 0;
		int rippleColor = 0;
		if (volumeLevel >= quietThreshold) {
			rippleColor = 0x33FF8E56;
		} else {
			rippleColor = 0x3342C017;
		}

		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);

		// The radius grows with the square of the level. With baseRadius 200, innerRadius 80 and
		// level 45: (120·1.5 + 80)·0.93 gives 241, which is then capped at 200.
		rippleRadius = (int) (((baseRadius - innerRadius) * volumeLevel
				* volumeLevel * 1.5 / maxVolumeDb / maxVolumeDb + innerRadius) * 0.93);
		if (rippleRadius > baseRadius) {
			rippleRadius = baseRadius;
		}

		if (rippleRadius <= 0) {
			return;
		}

		// All four stops share one colour, so the circle is filled flat; the gradient is rebuilt
		// on every draw.
		radialGradient = new RadialGradient(centerX, centerY * 0.999F,
				rippleRadius, new int[] { rippleColor, rippleColor,
						rippleColor, rippleColor }, null, Shader.TileMode.REPEAT);

		paint.setShader(radialGradient);
		canvas.drawCircle(centerX, centerY * 0.999F, rippleRadius,
				paint);
	}

	/**
	 * Energy 10000 gives 40 dB, and a previous level of 30 averages to 35. Energy 0 gives negative
	 * infinity, which casts to the minimum int, so the sum goes negative and the level resets to
	 * 1.
	 */
	public final void updateVolume(long energy) {
		int volumeDb = (int) (10 * Math.log10(energy));
		volumeLevel = (volumeLevel + volumeDb) / 2;
		if (volumeLevel <= 0) {
			volumeLevel = 1;
		}
	}

	public final void scheduleRedraw() {
		invalidate();
		if (mode == 5 || mode == 6 || mode == 8) {
			handler.postDelayed(new Runnable() {
				@Override
				public final void run() {
					scheduleRedraw();
				}
			}, 40);

		} else {
			// Any other mode, such as 4 from the dialog's reset, ends the loop, and onDraw then
			// draws only the base image.
			handler.removeCallbacksAndMessages(null);
		}
	}

	public final void startAnimation(int animMode, int duration, int repeat) {
		// Repeating a mode that is already running is ignored, so the cycle keeps its timing.
		// Otherwise pending redraws are removed before a new chain starts, leaving a single 40 ms
		// loop.
		if (animMode == mode && animating) {
			return;
		}

		mode = animMode;
		animDuration = duration;
		repeatCount = repeat;
		animStartTime = System.currentTimeMillis();
		rotation = 0;

		animating = true;
		handler.removeCallbacksAndMessages(null);

		scheduleRedraw();
	}

	/**
	 * -1 until onMeasure applies the presets; the dialog polls this to place its own button.
	 */
	public final float getTargetX() {
		return targetX;
	}

	public final float getTargetY() {
		return targetY;
	}
}
