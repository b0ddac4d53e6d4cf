package com.eldalia.p2p.faq;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 *日期处理工具类
 */

public class DateUtils {

    /**
     *
     * 获取日历日期的年份
     * @param calendar 日历日期，传null则获取当前日期
     * @return 年份
     */
    public static int getYear(Calendar calendar) {
        return calendar != null? calendar.get(Calendar.YEAR):Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     *
     * 获取日历日期的月份
     * @param calendar 日历日期，传null则获取当前日期
     * @return 月份
     */
    public static int getMonth(Calendar calendar) {
        return calendar != null? calendar.get(Calendar.MONTH):Calendar.getInstance().get(Calendar.MONTH);
    }

    /**
     * 获取日历日期的日
     * @param calendar 日历日期，传null则获取当前日期
     * @return 日
     */
    public static int getDay(Calendar calendar) {
        return calendar != null? calendar.get(Calendar.DAY_OF_MONTH):Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取日历日期是星期几
     * @param calendar 日历日期，传null则获取当前日期
     * @return 星期几
     */
    public static int getWeek(Calendar calendar) {
        return calendar != null? calendar.get(Calendar.DAY_OF_WEEK):Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /**格式化日期
     *
     * @param calendar 传null 则获取当前日期
     * @param format 传null或空串 则用默认格式：中文年月日时分秒
     * @return 格式化的日期
     */
    public static String formatDate(Calendar calendar, String format) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        format = (format == null || format.equals(""))? "yyyy年MM月dd日 HH:mm:ss":format;
        SimpleDateFormat f = new SimpleDateFormat(format);
        return f.format(calendar.getTime());
    }

    /**获取精确到秒的时间戳，格式为 yyyyMMdd_HHmmss
     *
     * @return 时间戳
     */
    public static String getTimeStamp() {
        String date = formatDate(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss").replace("-", "").replace(" ", "_").replace(":", "");
        return date;
    }



}
