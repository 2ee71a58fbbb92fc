/*
 * Drives four WheelView digit wheels inside a given view to pick a number of the form AB.CD, where
 * a first digit of 4 forces the other three to 0. initNumberPicker must run before getNumber,
 * because it looks up the wheels, sets their adapters, starting items and text size, and adds a
 * listener to the first wheel. That listener rebuilds the other three adapters each time the first
 * wheel changes. getNumber then joins the four current items into the result.
 */
package com.renvoto.icare.ui;

import android.view.View;

import com.renvoto.icare.R;

/**
 * Four-wheel number picker producing values like "12.34"
 */
public class WheelNumberMain {
    private View view;
    private WheelView number1;
    private WheelView number2;
    private WheelView number3;
    private WheelView number4;
    /**
     * Set this before initNumberPicker; left at 0 it makes the wheel text size 0.
     */
    public int screenheight;
    private boolean hasSelectTime;
    // 后三个轮的取值范围
    private static int START_NUMBER = 0, END_NUMBER = 9;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public static int getSTART_NUMBER() {
        return START_NUMBER;
    }

    public static void setSTART_NUMBER(int sTART_NUMBER) {
        START_NUMBER = sTART_NUMBER;
    }

    public static int getEND_NUMBER() {
        return END_NUMBER;
    }

    public static void setEND_NUMBER(int eND_NUMBER) {
        END_NUMBER = eND_NUMBER;
    }

    public WheelNumberMain(View view) {
        super();
        this.view = view;
        hasSelectTime = false;
        setView(view);
    }

    public WheelNumberMain(View view, boolean hasSelectTime) {
        super();
        this.view = view;
        this.hasSelectTime = hasSelectTime;
        setView(view);
    }

    public void initNumberPicker(int number1_index, int number2_index, int number3_index,
                                   int number4_index) {
        number1 = (WheelView) view.findViewById(R.id.number1);
        // The first digit runs from 0 to 4 and wraps around when scrolled past either end.
        number1.setAdapter(new NumericWheelAdapter(0, 4));
        number1.setCyclic(true);
        number1.setCurrentItem(number1_index);

        number2 = (WheelView) view.findViewById(R.id.number2);
        // With a first index of 4 the other wheels get one item each, so index 0 is the only one
        // that exists on them.
        if (number1_index == 4) {
            number2.setAdapter(new NumericWheelAdapter(0, 0));
        } else {
            number2.setAdapter(new NumericWheelAdapter(START_NUMBER, END_NUMBER));
        }
        number2.setCyclic(true);
        number2.setCurrentItem(number2_index);

        number3 = (WheelView) view.findViewById(R.id.number3);
        if (number1_index == 4) {
            number3.setAdapter(new NumericWheelAdapter(0, 0));
        } else {
            number3.setAdapter(new NumericWheelAdapter(START_NUMBER, END_NUMBER));
        }
        number3.setCyclic(true);
        number3.setCurrentItem(number3_index);

        number4 = (WheelView) view.findViewById(R.id.number4);
        if (number1_index == 4) {
            number4.setAdapter(new NumericWheelAdapter(0, 0));
        } else {
            number4.setAdapter(new NumericWheelAdapter(START_NUMBER, END_NUMBER));
        }
        number4.setCyclic(true);
        number4.setCurrentItem(number4_index);

        // 第一位为4时其余各位只能为0
        OnWheelChangedListener wheelListener_number1 = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The first wheel's adapter starts at 0, so newValue equals the digit shown;
                // choosing 4 collapses the other wheels to the single value 0, and any other digit
                // restores the full range.
                if (newValue == 4) {
                    number2.setAdapter(new NumericWheelAdapter(0, 0));
                    number3.setAdapter(new NumericWheelAdapter(0, 0));
                    number4.setAdapter(new NumericWheelAdapter(0, 0));
                } else {
                    number2.setAdapter(new NumericWheelAdapter(START_NUMBER, END_NUMBER));
                    number3.setAdapter(new NumericWheelAdapter(START_NUMBER, END_NUMBER));
                    number4.setAdapter(new NumericWheelAdapter(START_NUMBER, END_NUMBER));
                }
            }
        };

        number1.addChangingListener(wheelListener_number1);

        // Integer division drops the remainder first: a screenheight of 1920 gives 19 * 3 = 57.
        int size = (screenheight / 100) * 3;
        number1.TEXT_SIZE = size;
        number2.TEXT_SIZE = size;
        number3.TEXT_SIZE = size;
        number4.TEXT_SIZE = size;
    }

    /**
     * 返回当前选择的数字，格式如 "12.34"
     *
     * @return
     */
    public String getNumber() {
        StringBuffer sb = new StringBuffer();
        // Appends each wheel's current item index rather than its adapter text; indices 1, 2, 3
        // and 4 give "12.34", and a first digit of 4 with the others at 0 gives "40.00".
        sb.append(number1.getCurrentItem()).append(number2.getCurrentItem()).append(".")
                .append(number3.getCurrentItem()).append(number4.getCurrentItem());
        return sb.toString();
    }

}
