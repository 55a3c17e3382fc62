// Stand-in for the Brinetec pay plug-in core (outside product): its video-recording screen. A
// click starts the timer (CountdownTicker), a second click stops it; past maxSeconds the recording
// times out. It ends with the recorded seconds ("seconds") as its result. The camera is not used.
package com.brinetec.android.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BrinetecVedioActivity extends Activity {
    int elapsedSeconds;
    int maxSeconds;
    TextView timeText;
    Handler handler;
    Runnable timerTask;
    private Button button;
    private boolean recording;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxSeconds = getIntent().getIntExtra("maxSeconds", 15);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        timeText = new TextView(this);
        button = new Button(this);
        button.setText("录制");
        button.setOnClickListener(new VedioClickListener(this));
        layout.addView(timeText);
        layout.addView(button);
        setContentView(layout);
        handler = new Handler(Looper.getMainLooper());
        timerTask = new CountdownTicker(this);
    }

    static void handleButtonClick(BrinetecVedioActivity a) {
        if (a.recording) {
            a.stop(RESULT_OK);
            return;
        }
        a.recording = true;
        a.elapsedSeconds = 0;
        a.button.setText("停止");
        a.handler.postDelayed(a.timerTask, 1000L);
    }

    static void onRecordTimeout(BrinetecVedioActivity a) {
        a.stop(RESULT_CANCELED);
    }

    private void stop(int resultCode) {
        handler.removeCallbacks(timerTask);
        recording = false;
        setResult(resultCode, new Intent().putExtra("seconds", elapsedSeconds));
        finish();
    }
}
