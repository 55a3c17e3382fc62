/*
 * Holds one View and finds descendants by id or tag, casting the result to the View subtype the
 * caller expects.
 */
package com.baidu.android.view.helper;

import android.view.View;

public class WrapperView {

    private View view;

    public WrapperView(View view) {
        this.view = view;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getViewById(int id) {
        // The cast is unchecked, so a wrong target type fails only at the caller's assignment.
        return (T) this.view.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getViewWithTag(Object tag) {
        return (T) this.view.findViewWithTag(tag);
    }
}
