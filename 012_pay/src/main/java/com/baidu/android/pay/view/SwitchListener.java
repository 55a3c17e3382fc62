package com.baidu.android.pay.view;

/**
 * Callback for being notified of switch changes.
 */
public interface SwitchListener {
    /**
     * Called when a switch's state has been changed.
     * 
     * @param switchRow
     *            The switch button whose state has changed.
     * @param isChecked
     *            The new switch state of switchRow.
     */
    void onSwitchChanged(SwitchButton switchRow, boolean isChecked);
}
