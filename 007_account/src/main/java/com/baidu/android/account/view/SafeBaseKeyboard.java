package com.baidu.android.account.view;

import android.content.Context;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

/**
 * A keyboard page of the secure keyboard, loaded from keyboard xml; its enter key (code 10) is
 * labelled after the edit field's IME action.
 */
public class SafeBaseKeyboard extends Keyboard {

    public SafeBaseKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
    }

    public void setImeOptions(Resources res, int options) {
        String label;
        switch (options & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
            case EditorInfo.IME_ACTION_GO:
                label = "Go";
                break;
            case EditorInfo.IME_ACTION_NEXT:
                label = "Next";
                break;
            case EditorInfo.IME_ACTION_SEARCH:
                label = "Search";
                break;
            case EditorInfo.IME_ACTION_SEND:
                label = "Send";
                break;
            case EditorInfo.IME_ACTION_DONE:
                label = "Done";
                break;
            default:
                return;
        }
        for (Key key : getKeys()) {
            if (key.codes.length > 0 && key.codes[0] == '\n') {
                key.label = label;
                key.icon = null;
            }
        }
    }
}
