package com.baidu.music;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.oem.OEMChannel;

/**
 * The program's start: one button per job; a job takes the text of the input field and shows
 * what it gets back in the output view.
 */
public class MainActivity extends Activity {

    public interface Job {
        void run(MainActivity activity, String input) throws Exception;
    }

    private EditText input;
    private TextView output;
    private LinearLayout jobs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_main);
        input = (EditText) findViewById(R.id.launcher_input);
        output = (TextView) findViewById(R.id.launcher_output);
        jobs = (LinearLayout) findViewById(R.id.launcher_jobs);
        addJob("oem channel", (a, in) -> {
            OEMChannel channel = OEMChannel.getInstance(in);
            a.show(channel.hasChannelFile() ? channel.getChannelInfo() : "no channel file");
        });
        // parts' jobs
        com.baidu.music.start.OfflineJobs.add(this);
        com.baidu.music.start.FeedbackJobs.add(this);
        com.baidu.music.start.AccountJobs.add(this);
        com.baidu.music.start.SpeechJobs.add(this);
        com.baidu.music.start.MusicJobs.add(this);
        com.baidu.music.start.PushJobs.add(this);
        com.baidu.music.start.PayJobs.add(this);
        com.baidu.music.start.PayChannelJobs.add(this);
        com.baidu.music.start.TtsJobs.add(this);
    }

    public void addJob(final String name, final Job job) {
        Button button = new Button(this);
        button.setText(name);
        button.setOnClickListener(v -> {
            try {
                job.run(this, input.getText().toString());
            } catch (Exception e) {
                show(name + " failed: " + e);
            }
        });
        jobs.addView(button);
    }

    /** Shows a line of what a job got back; safe to call from any thread. */
    public void show(final String line) {
        Log.i("MainActivity", line);
        runOnUiThread(() -> output.append(line + "\n"));
    }
}
