/*
 * Formats epoch milliseconds and the current clock into date strings, and parses such strings
 * back. Each call builds a new SimpleDateFormat in the default time zone and locale, so no
 * formatter is shared between threads. The formatting helpers return an empty string for zero or
 * negative input instead of formatting it. parseDate builds on getCurTime to turn a stored
 * timestamp into a relative age label. stringToLong chains stringToDate and dateToLong and turns a
 * parse failure into 0.
 */
package com.obravia.tandablue.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    /**
     * 根据毫秒数计算出时间
     *
     * @param ms
     * @return
     */
    public static String getStringFromLong(long ms) {
        // Zero and negative values, including the epoch itself, skip the branch and yield the
        // empty string; msNC ends up equal to ms because it starts at 0.
        String result = "";
        long msNC = 0;
        if (ms > 0) {
            msNC = ms + msNC;
            SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            result = ft.format(new Date(msNC));
        }
        return result;
    }

    /**
     * Same guard as getStringFromLong, but the output keeps only year, month and day.
     */
    public static String getStringFromLongBirth(long ms) {
        String result = "";
        long msNC = 0;
        if (ms > 0) {
            msNC = ms + msNC;
            SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
            result = ft.format(new Date(msNC));
        }
        return result;
    }

    /**
     * 根据毫秒数计算出时间
     *
     * @param ms
     * @return
     */
    public static String getStringFrom(long ms, String pattern) {
        String result = "";
        long msNC = 0;
        if (ms > 0) {
            msNC = ms + msNC;
            SimpleDateFormat ft = new SimpleDateFormat(pattern);
            result = ft.format(new Date(msNC));
        }
        return result;
    }

    /**
     * 根据毫秒数计算出时间
     *
     * @param ms
     * @return
     */
    public static String getStringFromLongJian(long ms) {
        String result = "";
        long msNC = 0;
        if (ms > 0) {
            msNC = ms + msNC;
            SimpleDateFormat ft = new SimpleDateFormat("MM-dd HH:mm");
            result = ft.format(new Date(msNC));
        }
        return result;
    }


    /**
     * 获取当前时间
     *
     * @return yyyy-MM-dd HH:mm:ss
     */
    public static String getCurTime() {
        Date data = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(data);
    }

    /**
     * 根据毫秒数计算出时间
     *
     * @param ms
     * @return
     */
    public static String getStringFromLong(long ms, String time) {
        String result = "";
        long msNC = 0;
        if (ms > 0) {
            msNC = ms + msNC;
            SimpleDateFormat ft = new SimpleDateFormat(time);
            result = ft.format(new Date(msNC));
        }
        return result;
    }

    /**
     * 获取当前时间的小时
     */
    public static String getCurTimeHH() {
        String result = "";
        // Goes through the two-argument getStringFromLong with pattern HH, so the result is the
        // two-digit 24-hour hour, such as 09.
        result = getStringFromLong(System.currentTimeMillis(), "HH");

        return result;
    }

    /**
     * Same hour-only output as getCurTimeHH, but for a given instant; non-positive input gives an
     * empty string.
     */
    public static String getStringFromLong1(long ms) {
        String result = "";
        long msNC = 0;
        if (ms > 0) {
            msNC = ms + msNC;
            SimpleDateFormat ft = new SimpleDateFormat("HH");
            result = ft.format(new Date(msNC));
        }
        return result;
    }

    /**
     * 获取当前时间
     *
     * @param formatDate 格式化样式
     * @return
     */
    public static String getCurTime(String formatDate) {
        Date data = new Date();
        SimpleDateFormat format = new SimpleDateFormat(formatDate);
        return format.format(data);
    }

    /**
     * 获取本月份
     *
     * @return
     */
    public static String getFormMonth() {
        // M prints the month without padding, so March gives 3 before the suffix is appended.
        SimpleDateFormat sdf = new SimpleDateFormat("M");
        Date date = new Date();
        String str = sdf.format(date);
        return str + "月份";
    }

    /**
     * 　跟当前时间比较判断时间是几天前或几小时前
     *
     * @param uploadTime
     * @return
     */
    public static String parseDate(String uploadTime) {

        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The current time is rounded through the same text pattern, which drops milliseconds,
            // so both sides of the difference have whole-second precision.
            Date now = df.parse(getCurTime("yyyy-MM-dd HH:mm:ss"));
            Date upload = df.parse(uploadTime);
            long l = now.getTime() - upload.getTime();

            // Integer division truncates: with l = 90,000,000 ms (25 hours), day is 1 and the
            // method returns the day label.
            long day = l / (24 * 60 * 60 * 1000);

            // Counts the hours left over after whole days: with l = 5,400,000 ms (90 minutes), day
            // is 0 and hour is 1.
            long hour = (l / (60 * 60 * 1000) - day * 24);

            // Counts the minutes left after days and hours: with l = 150,000 ms, min is 2. Below
            // one minute, or for a future uploadTime where l is negative and all three values are
            // zero or less, the final branch returns the just-now label.
            long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);

            if (day > 0) {
                return day + "天前";
            }

            if (hour > 0) {
                return hour + "小时前";
            }

            if (min > 0) {
                return min + "分钟前";
            } else {
                return "刚刚";
            }

        } catch (ParseException e) {

            e.printStackTrace();
        }
        // Reached only when either string fails to parse against yyyy-MM-dd HH:mm:ss.
        return "未知";
    }

    /**
     * 将字符串转为时间戳
     *
     * @return
     */
    public static long stringToLong(String strTime, String formatType) {
        Date date = null;
        try {
            date = stringToDate(strTime, formatType); // String类型转成date类型
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A parse failure is caught above and leaves date null, so callers get 0 rather than an
        // exception; that 0 cannot be told apart from a real epoch time.
        if (date == null) {
            return 0;
        } else {
            long currentTime = dateToLong(date); // date类型转成long类型
            return currentTime;
        }
    }

    /**
     * 将Date转为时间戳
     *
     * @return
     */
    public static long dateToLong(Date date) {
        return date.getTime();
    }

    /**
     * Unlike stringToLong, this lets ParseException reach the caller.
     */
    public static Date stringToDate(String strTime, String formatType) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat(formatType);
        Date date = null;
        date = formatter.parse(strTime);
        return date;
    }

}
