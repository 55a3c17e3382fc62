package com.brinetec.android.plugin;

import android.view.View;

/**
 * Every click, whichever view it came from, goes to handleButtonClick.
 */
final class VedioClickListener implements View.OnClickListener {
  final BrinetecVedioActivity activity;

  VedioClickListener(BrinetecVedioActivity activity) {
    this.activity = activity;
  }

  public final void onClick(View view) {
    BrinetecVedioActivity.handleButtonClick(this.activity);
  }
}
