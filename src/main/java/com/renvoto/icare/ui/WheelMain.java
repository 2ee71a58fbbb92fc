/*
 * Fills the timepicker layout's wheels and reads the choice back as text. A caller sets
 * screenheight and then calls one of the two initDateTimePicker forms. That call finds its wheels,
 * gives each a NumericWheelAdapter, and hides the other group. getTime later turns the wheels'
 * current indexes back into values. It reads the hour and minute wheels only when hasSelectTime is
 * set, so the flag has to match the init form that was called.
 */
package com.renvoto.icare.ui;

import android.view.View;

import com.renvoto.icare.R;

/**
 * Date picker (year, month, day wheels) or, built with hasSelectTime, hour and minute picker, over
 * the timepicker layout.
 */
public class WheelMain {
    private View view;
    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    private WheelView wv_hours;
    private WheelView wv_mins;
    /**
     * Set this before initDateTimePicker; left at 0 it makes the wheel text size 0.
     */
    public int screenheight;
    private boolean hasSelectTime;
    private boolean hasSelectDate;
    // 年份轮的取值范围
    private static int START_YEAR = 1950, END_YEAR = 2100;

    /**
     * With this constructor the object is a date picker: the date wheels show and getTime returns
     * a date.
     */
    public WheelMain(View view) {
        super();
        this.view = view;
        hasSelectTime = false;
        hasSelectDate = true;
    }

    /**
     * @param hasSelectTime true for the hour and minute wheels, and getTime then returns "H:mm"
     * @param hasSelectDate whether the date wheels show; false for a time-only picker
     */
    public WheelMain(View view, boolean hasSelectTime, boolean hasSelectDate) {
        super();
        this.view = view;
        this.hasSelectTime = hasSelectTime;
        this.hasSelectDate = hasSelectDate;
    }

    /**
     * Shows the date wheels on the given date and hides the hour and minute wheels. month is
     * 0-based, as Calendar returns it.
     */
    public void initDateTimePicker(int year, int month, int day) {
        wv_year = (WheelView) view.findViewById(R.id.year);
        wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
        // The year wheel is cyclic, so scrolling past 2100 wraps to 1950; its 151 items run from
        // START_YEAR to END_YEAR.
        wv_year.setCyclic(true);
        // The index is the offset from START_YEAR: year 2015 becomes item 65.
        wv_year.setCurrentItem(year - START_YEAR);

        wv_month = (WheelView) view.findViewById(R.id.month);
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));
        wv_month.setCyclic(true);
        // The 0-based month lines up directly with the index, because item 0 of this adapter is
        // month 1.
        wv_month.setCurrentItem(month);

        wv_day = (WheelView) view.findViewById(R.id.day);
        // getDays takes a 1-based month, hence the +1: year 2016 with month 1 (February) gives 29
        // day items.
        wv_day.setAdapter(new NumericWheelAdapter(1, getDays(year, month + 1)));
        wv_day.setCyclic(true);
        // Item 0 is day 1, so day 8 becomes index 7.
        wv_day.setCurrentItem(day - 1);

        // 年或月变化时更新当月天数，超出的日期退到月末
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // newValue is the year wheel's new index, turned back into a year; the month comes
                // from its wheel index plus one.
                wv_day.setAdapter(new NumericWheelAdapter(1,
                        getDays(newValue + START_YEAR, wv_month.getCurrentItem() + 1)));
            }
        };
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                wv_day.setAdapter(new NumericWheelAdapter(1,
                        getDays(wv_year.getCurrentItem() + START_YEAR, newValue + 1)));
            }
        };
        // The listeners are added only after the starting items are set, so those first
        // setCurrentItem calls do not rebuild the day wheel.
        wv_year.addChangingListener(wheelListener_year);
        wv_month.addChangingListener(wheelListener_month);

        int dateVisibility = hasSelectDate ? View.VISIBLE : View.GONE;
        wv_year.setVisibility(dateVisibility);
        wv_month.setVisibility(dateVisibility);
        wv_day.setVisibility(dateVisibility);
        view.findViewById(R.id.hour).setVisibility(View.GONE);
        view.findViewById(R.id.min).setVisibility(View.GONE);

        // Integer division runs first: a screenheight of 1920 gives 19 * 3 = 57 px, and any height
        // under 100 gives 0.
        int size = (screenheight / 100) * 3;
        wv_year.TEXT_SIZE = size;
        wv_month.TEXT_SIZE = size;
        wv_day.TEXT_SIZE = size;
    }

    /**
     * Shows the hour (0..23) and minute (0..59) wheels when built with hasSelectTime, and hides
     * the date wheels.
     */
    public void initDateTimePicker(int hour, int min) {
        wv_hours = (WheelView) view.findViewById(R.id.hour);
        wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
        wv_hours.setCyclic(true);
        // The hour and minute adapters start at 0, so the value itself is the item index.
        wv_hours.setCurrentItem(hour);

        wv_mins = (WheelView) view.findViewById(R.id.min);
        wv_mins.setAdapter(new NumericWheelAdapter(0, 59));
        wv_mins.setCyclic(true);
        wv_mins.setCurrentItem(min);

        int timeVisibility = hasSelectTime ? View.VISIBLE : View.GONE;
        wv_hours.setVisibility(timeVisibility);
        wv_mins.setVisibility(timeVisibility);
        view.findViewById(R.id.year).setVisibility(View.GONE);
        view.findViewById(R.id.month).setVisibility(View.GONE);
        view.findViewById(R.id.day).setVisibility(View.GONE);

        int size = (screenheight / 100) * 3;
        wv_hours.TEXT_SIZE = size;
        wv_mins.TEXT_SIZE = size;
    }

    // 某年某月的天数，month从1开始
    private static int getDays(int year, int month) {
        switch (month) {
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            case 2:
                // Gregorian rule: 2016 and 2000 are leap years, 1900 and 2100 are not.
                boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
                return leap ? 29 : 28;
            default:
                return 31;
        }
    }

    /**
     * 返回选择的时间："2015-3-8" 这样不补零的日期，或 "9:05" 这样分钟补零的时间
     */
    public String getTime() {
        StringBuffer sb = new StringBuffer();
        if (hasSelectTime) {
            int min = wv_mins.getCurrentItem();
            sb.append(wv_hours.getCurrentItem()).append(":")
                    .append(min < 10 ? "0" + min : String.valueOf(min));
        } else {
            // Each index is turned back into its value: the year as an offset from START_YEAR,
            // month and day plus one.
            sb.append(wv_year.getCurrentItem() + START_YEAR).append("-")
                    .append(wv_month.getCurrentItem() + 1).append("-")
                    .append(wv_day.getCurrentItem() + 1);
        }
        return sb.toString();
    }

}
