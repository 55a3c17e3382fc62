package com.baidu.android.feedback.ui;

import android.widget.TextView;

/**
 * Views of one chat row, kept in the row's tag.
 */
class ViewHolder {
    TextView timeView;
    TextView contentView;
    int from;
}
