/*
 * Runs a recognition session in a title-less dialog built from an asset layout whose views are
 * found by tag. show registers RecognizerCallback on the shared SpeechRecognizer, starts listening
 * with the stored mode and params, and starts the breathing animation. The recognizer callbacks
 * switch the MikeButton animation and call setState. setState sets the tip text, resets the
 * microphone on INIT, ERROR and SUCCESS, and updates the cancelable and restartable flags.
 * ButtonClickListener reads the same state to decide whether a microphone tap starts, cancels,
 * stops or restarts listening. Final results close the dialog and are forwarded to the
 * DialogRecognitionListener.
 */
package com.baidu.android.speech.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.speech.RecognitionListener;
import com.baidu.android.speech.SpeechRecognizer;

public class SpeechDialogBase extends Dialog {
	private ImageButton micButton;
	private TextView logoText;
	private TextView advertiseText;
	private TextView tipsText;
	private ImageButton cancelButton;
	private Drawable pressedDrawable = null;
	private Drawable normalDrawable = null;
	private Context context = null;
	/**
	 * Defaults to 2, the value BaiduSpeechDialog names VOICE_TO_COMMAND.
	 */
	private int recognitionMode = 2;
	/**
	 * Filled by onError just before setState(ERROR), which shows it and then clears it. Unknown
	 * error codes leave it empty.
	 */
	private String errorText = "";

	private MikeButton animMike;
	private DialogRecognitionListener listener = null;

	private Handler handler = new Handler();

	private Runnable positionRunnable = new PositionRunnable();

	private Bundle recognizerParams;
	private boolean cancelable;
	private boolean restartable;
	/**
	 * Distinct bit values, but state only ever holds one of them at a time.
	 */
	private static final int INIT = 0X01;
	private static final int LISTENING = 0X02;
	private static final int SPEECH_INPUT = 0X04;
	private static final int RECOGNITION = 0X08;
	private static final int ERROR = 0X10;
	private static final int SUCCESS = 0X20;
	private int state = INIT;

	private RecognizerCallback callback = null;

	private View contentView = null;

	public SpeechDialogBase(Context context) {
		super(context);
		this.context = context;
		callback = new RecognizerCallback();

		contentView = ResourceLoader.inflateLayout(this.context,
				"bdspeech_layout", null);

		normalDrawable = ResourceLoader.getDrawable(this.context,
				"bdspeech_mike");
		pressedDrawable = ResourceLoader.getDrawable(this.context,
				"bdspeech_mike_pressed");
		micButton = (ImageButton) contentView.findViewWithTag("btn_mike_top");
		ButtonClickListener clickListener = new ButtonClickListener();
		micButton.setOnClickListener(clickListener);
		micButton.setBackgroundDrawable(normalDrawable);
		// Shows the pressed image on touch-down and the normal image on touch-up. Returning false
		// lets the click listener still receive the tap.
		micButton.setOnTouchListener(new View.OnTouchListener() {
			public final boolean onTouch(final View v, final MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_UP) {
					micButton.setBackgroundDrawable(normalDrawable);
				} else if (e.getAction() == MotionEvent.ACTION_DOWN) {
					micButton.setBackgroundDrawable(pressedDrawable);
				}
				return false;
			}
		});

		cancelButton = (ImageButton) contentView.findViewWithTag("btn_cancel");
		cancelButton.setOnClickListener(clickListener);
		Drawable cancelBtnImg = ResourceLoader.getDrawable(this.context,
				"bdspeech_close");
		cancelButton.setImageDrawable(cancelBtnImg);

		animMike = (MikeButton) contentView.findViewWithTag("btn_mike_anim");
		advertiseText = (TextView) contentView.findViewWithTag("txt_advertise");
		tipsText = (TextView) contentView.findViewWithTag("txt_tips");
		logoText = (TextView) contentView.findViewWithTag("txt_logo");

		Drawable panelBg = ResourceLoader.getDrawable(this.context,
				"bdspeech_mike_bg.9");
		contentView.setBackgroundDrawable(panelBg);

		// Must come before setContentView, or Android throws. The transparent window background
		// leaves only the nine-patch panel visible.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(contentView);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}

	final void setLogoText(String logoTextStr) {
		if (!TextUtils.isEmpty(logoTextStr))
			this.logoText.setText(logoTextStr);
	}

	public void setDialogRecognitionListener(
			final DialogRecognitionListener listener) {
		this.listener = listener;
	}

	public void setParams(int mode, final Bundle params) {
		this.recognitionMode = mode;
		this.recognizerParams = params;
	}

	public void show() {
		super.show();

		SpeechRecognizer.getInstance(this.context).setRecognitionListener(
				callback);
		SpeechRecognizer.getInstance(this.context).startListening(
				recognitionMode, recognizerParams);

		micButton.setVisibility(View.INVISIBLE);
		animMike.setVisibility(View.VISIBLE);
		// -1 repeats indefinitely. The identical call in onReadyForSpeech is ignored by MikeButton
		// while this cycle is still running.
		animMike.startAnimation(5, 1200, -1);

		// Posted so it runs after layout, once MikeButton has been measured and can report its
		// target point.
		micButton.post(positionRunnable);
	}

	public void dismiss() {
		super.dismiss();
		SpeechRecognizer.getInstance(this.context).destroy();
		resetMikeButton();
	}

	private void setState(int state) {
		this.state = state;
		// INIT, ERROR and SUCCESS each reset the microphone. SUCCESS also dismisses the dialog,
		// and onResults calls dismiss once more afterwards.
		if (this.state == ERROR) {
			resetMikeButton();
		} else if (this.state == INIT || this.state == SUCCESS) {
			resetMikeButton();
		}

		if (this.state == SUCCESS) {
			resetMikeButton();
			this.dismiss();
		}

		if (this.state == LISTENING) {
			showText(tipsText, messages[5]);
		} else if (this.state == SPEECH_INPUT) {
			showText(tipsText, messages[6]);
		} else if (this.state == RECOGNITION) {
			showText(tipsText, messages[7]);
		} else if (this.state == ERROR) {
			showText(tipsText, errorText);
			errorText = "";
		} else if (this.state == INIT) {
			showText(tipsText, messages[2]);
		} else {
			showText(null, "");
		}

		// In RECOGNITION, taps do nothing for the first second, because restartable stays false
		// until enableRestartRunnable runs 1000 ms later. Entering any other state removes that
		// pending change.
		if (this.state == RECOGNITION) {
			handler.postDelayed(enableRestartRunnable, 1000);
		} else {
			handler.removeCallbacks(enableRestartRunnable);
		}

		cancelable = (this.state == RECOGNITION);
		restartable = (this.state != RECOGNITION);
	}

	private Runnable enableRestartRunnable = new Runnable() {
		public final void run() {
			restartable = true;
		}
	};

	/**
	 * Hides the tips view first and shows it again only when the target has the tips view's id.
	 * This way, showText(null, "") for SUCCESS leaves it hidden.
	 */
	private void showText(TextView textView, String text) {
		tipsText.setVisibility(View.INVISIBLE);
		if (textView != null) {
			if (this.tipsText.getId() == textView.getId()) {
				tipsText.setVisibility(View.VISIBLE);
			}
			textView.setText(text);
		}
	}

	private void resetMikeButton() {
		micButton.setBackgroundDrawable(normalDrawable);
		animMike.updateVolume(0);
		// Mode 4 with duration 0 matches no drawing case and stops the redraw loop, while
		// updateVolume(0) drops the level to 1.
		animMike.startAnimation(4, 0, 0);
	}

	/**
	 * Indexed by position: 0, 1, 3 and 4 are error tips chosen in onError, 2 is the INIT tip, and
	 * 5 to 7 are the LISTENING, SPEECH_INPUT and RECOGNITION tips.
	 */
	private static final String messages[] = { "没听清楚\n可以大点声么？",
			"没听明白\n能重复下吗？", "点击麦克风\n重新试试", "是不是网络不稳定\n重新试试？",
			"不能完成请求\n请重新试试？", "请说话…", "正在说话…", "识别中…" };

	final class ButtonClickListener implements View.OnClickListener {

		public final void onClick(View btn) {
			if ("btn_mike_top".equals(btn.getTag())) {
				// A tap in ERROR first returns to INIT and so falls into the INIT branch,
				// restarting with null params rather than the stored ones.
				if (state == ERROR) {
					setState(INIT);
				}
				if (state == INIT) {
					SpeechRecognizer.getInstance(context).startListening(
							recognitionMode, null);
				} else if (state == LISTENING) {
					SpeechRecognizer.getInstance(context).cancel();
					setState(INIT);
				} else if (state == SPEECH_INPUT) {
					// During speech a tap only calls stopListening; the state changes when the
					// recognizer's callbacks arrive.
					SpeechRecognizer.getInstance(context).stopListening();
				} else if (state == RECOGNITION && restartable) {
					if (cancelable) {
						SpeechRecognizer.getInstance(context).cancel();
						setState(INIT);
					} else {
						SpeechRecognizer.getInstance(context).stopListening();
						SpeechRecognizer.getInstance(context).startListening(
								recognitionMode, null);
					}
				}
			} else if ("txt_advertise".equals(btn.getTag())) {
				com.baidu.android.a.d.a adDetails = null;
				Uri webPage = Uri.parse(adDetails.a());
				Intent bdActivityIntent = new Intent(Intent.ACTION_VIEW,
						webPage);
				context.startActivity(bdActivityIntent);
			} else if ("btn_cancel".equals(btn.getTag())) {
				dismiss();
				SpeechRecognizer.getInstance(context).destroy();
			}
		}
	}

	final class RecognizerCallback implements RecognitionListener {

		public final void onEvent(final int event, final Bundle params) {
		}

		public final void onReadyForSpeech(Bundle params) {
			animMike.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			animMike.startAnimation(5, 1200, -1);
			setState(LISTENING);
		}

		public final void onBeginningOfSpeech() {
			animMike.startAnimation(6, 1000, -1);
			setState(SPEECH_INPUT);
		}

		public final void onBufferReceived(byte[] arg0) {
		}

		public final void onEndOfSpeech() {
			animMike.startAnimation(8, 1000, -1);
			setState(RECOGNITION);
		}

		public final void onError(int error) {
			// Codes 1 and 2 show messages[3], 3 and 5 show [4], 4 and 7 show [1], and 6 shows [0].
			// Any other code shows an empty tip.
			switch (error) {
			case 1:
			case 2:
				errorText = messages[3];
				break;
			case 3:
			case 5:
				errorText = messages[4];
				break;
			case 4:
			case 7:
				errorText = messages[1];
				break;
			case 6:
				errorText = messages[0];
				break;
			default:
				break;
			}
			setState(ERROR);
		}

		public final void onResults(final Bundle results) {
			// setState(SUCCESS) has already dismissed the dialog and destroyed the recognizer, so
			// the listener is called after both.
			setState(SUCCESS);
			dismiss();
			if (listener != null) {
				listener.onResults(results);
			}
		}

		public final void onPartialResults(final Bundle results) {
			if (listener != null) {
				listener.onPartialResults(results);
			}
		}

		public final void onRmsChanged(float rmsdB) {
			// rmsdB is truncated to a long and used as energy. For example, 9.7 becomes 9, which
			// MikeButton turns into 10·log10(9), truncated to 9.
			animMike.updateVolume((long) rmsdB);
		}
	}

	private final class PositionRunnable implements Runnable {

		/**
		 * Centres micButton on MikeButton's target point using margins. Until both margins are
		 * positive (for example, while the target is still -1), it re-posts itself and the button
		 * stays invisible.
		 */
		public void run() {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) micButton
					.getLayoutParams();
			float targetX = animMike.getTargetX();
			float targetY = animMike.getTargetY();
			layoutParams.leftMargin = (int) (targetX - micButton.getWidth() / 2);
			layoutParams.topMargin = (int) (targetY - micButton.getHeight() / 2);

			if (layoutParams.topMargin > 0 && layoutParams.leftMargin > 0) {
				micButton.setLayoutParams(layoutParams);
				micButton.setVisibility(View.VISIBLE);
			} else {
				micButton.post(positionRunnable);
			}
		}
	}
}
