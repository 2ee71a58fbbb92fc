/*
 * Maps wheel positions to the decimal strings of consecutive ints, so a wheel needs no stored
 * list.
 */
package com.renvoto.icare.ui;

/**
 * Wheel items for the numbers minValue..maxValue; item index 0 is minValue.
 */
public class NumericWheelAdapter implements WheelAdapter {
    private int minValue;
    private int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        // Both ends are included: 1..12 gives 12 items, and 0..59 gives 60.
        return maxValue - minValue + 1;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return Integer.toString(minValue + index);
        }
        // An index out of range gives null, which WheelView skips when it draws.
        return null;
    }

    @Override
    public int getMaximumLength() {
        // 最长数字的位数，负号也算一位
        return Math.max(Integer.toString(minValue).length(), Integer.toString(maxValue).length());
    }
}
