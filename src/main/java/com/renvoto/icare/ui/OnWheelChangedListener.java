package com.renvoto.icare.ui;

/**
 * Attached with WheelView.addChangingListener; WheelNumberMain uses it to limit the later digits.
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     *
     * @param wheel     the wheel view whose state has changed
     * @param oldValue  the old value of current item
     * @param newValue  the new value of current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
