package com.baidu.android.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A pay dialog: a title line over a content view. */
public class BaseDialog extends Dialog {

    private final TextView titleView;
    private final FrameLayout content;

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout frame = new LinearLayout(context);
        frame.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setVisibility(View.GONE);
        frame.addView(titleView);
        content = new FrameLayout(context);
        frame.addView(content);
        setContentView(frame);
    }

    public void setContentLayout(View view) {
        content.removeAllViews();
        content.addView(view);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }
}
