package com.brinetec.android.plugin;

/**
 * Ticks once a second; the next tick is posted before the limit check, so timeout fires at
 * maxSeconds + 1.
 */
final class CountdownTicker implements Runnable {
  final BrinetecVedioActivity activity;

  CountdownTicker(BrinetecVedioActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    BrinetecVedioActivity videoActivity = this.activity;
    videoActivity.elapsedSeconds = (1 + videoActivity.elapsedSeconds);
    this.activity.timeText.setText(String.valueOf(this.activity.elapsedSeconds) + "秒");
    this.activity.handler.postDelayed(this.activity.timerTask, 1000L);
    if (this.activity.elapsedSeconds > this.activity.maxSeconds)
      BrinetecVedioActivity.onRecordTimeout(this.activity);
  }
}
