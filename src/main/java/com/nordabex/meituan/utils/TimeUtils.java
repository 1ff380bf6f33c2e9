/*
 * Time helpers for elapsed-minute checks and short display strings. Both public methods accept
 * seconds or milliseconds and treat any 10-digit value as seconds, multiplying it by 1000.
 * getFriendlyTime picks a format by comparing the time with the current year and with today's
 * local midnight.
 */
package com.nordabex.meituan.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    public static Boolean isMoreMins(long date1, long date2, int mins) {
        if (("" + date1).length() == 10) {
            date1 = date1 * 1000;
        }

        if (("" + date2).length() == 10) {
            date2 = date2 * 1000;
        }

        // Order matters: date1 must be earlier than date2, otherwise the result is false whatever
        // the gap.
        if (date1 >= date2) {
            return false;
        }

        // Counts whole minutes, truncated: a gap of 179999 ms gives 2, so mins 3 returns false.
        int n = (int) ((date2 - date1) / 1000 / 60);

        if (n >= mins) {
            return true;
        } else {
            return false;
        }
    }

    public static String getFriendlyTime(long timestamp) {
        if (("" + timestamp).length() == 10) {
            timestamp = timestamp * 1000;
        }

        String result;
        // Other years show year, month and day, and today shows HH:mm. Any other day of this year,
        // future days included, shows month and day.
        if (!isThisYear(timestamp)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
            result = sdf.format(new Date(timestamp));
        } else {
            if (isToday(timestamp)) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                result = sdf.format(new Date(timestamp));
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
                result = sdf.format(new Date(timestamp));
            }
        }
        return result;
    }

    private static boolean isToday(long timestamp) {
        long today = getWeeOfToday();
        // A fixed 86400000 ms window starting at local midnight.
        long tomorrow = today + 24 * 60 * 60 * 1000;
        return timestamp >= today && timestamp < tomorrow;
    }


    /**
     * 判断时间戳与当前时间在同一年
     */
    private static boolean isThisYear(long timestamp) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        SimpleDateFormat yearDf = new SimpleDateFormat("yyyy");
        String yearTimestamp = "" + yearDf.format(new Date(timestamp));
        if (("" + year).equals(yearTimestamp)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取今天0:0的毫秒数
     */
    private static long getWeeOfToday() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }
}
