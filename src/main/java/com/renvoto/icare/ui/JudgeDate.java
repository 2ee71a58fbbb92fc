package com.renvoto.icare.ui;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 判断文字是否为合法日期
 */
public class JudgeDate {

    /**
     * True when date parses with pattern without lenient rolling, so "2015-2-30" fails for
     * "yyyy-MM-dd" while "2015-2-3" passes.
     */
    public static boolean isDate(String date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            format.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
