/*
 * Static helpers convert between "yyyy-MM-dd HH:mm:ss" text, Timestamp values and epoch
 * milliseconds, and measure the gap between two such strings as seconds, whole hours, an order
 * check or a Chinese day/hour/minute phrase. Each method builds its own SimpleDateFormat, so calls
 * share no state and may come in any order. Most methods catch any exception, print the stack
 * trace and fall back to a default (current time, zero, false, empty or null) instead of throwing.
 */
package com.solrolix.ljstudio.library;

import android.content.Context;
import android.text.TextUtils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ConvertUtil {
    /**
     * 字符串转时间戳
     */
    public static Timestamp string2timestamp(Context context, String string) {
        // Starts at the current time so that text Timestamp.valueOf rejects yields "now" rather
        // than null; valueOf expects "yyyy-[m]m-[d]d hh:mm:ss[.f...]".
        Timestamp ts = new Timestamp(System.currentTimeMillis());
        try {
            ts = Timestamp.valueOf(string);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ts;
    }

    /**
     * 字符串转毫秒数
     */
    public static long string2ms(Context context, String string) {
        // Stays 0 when parsing fails, so unparsable text maps to the epoch, not to the current
        // time.
        long times = 0;
        Timestamp ts = new Timestamp(System.currentTimeMillis());
        try {
            ts = Timestamp.valueOf(string);
            times = ts.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return times;
    }

    public static String getBetweenTime(String strStart, String strEnd) throws ParseException {
        String strNote = "";
        String strBetween = "";
        long lBetween = 0;
        long lSeconds = 0;
        long lDays = 0;
        long lHours = 0;
        long lMinutes = 0;
        long lMilliseconds = 0;
        final SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date beginTime = dateFormat.parse(strStart);
            Date endTime = dateFormat.parse(strEnd);
            // End minus start: a positive gap picks the first label, and a negative gap picks the
            // second and is made absolute so the breakdown below works on a magnitude. If either
            // parse fails, the gap stays 0 and the label stays empty.
            lBetween = endTime.getTime() - beginTime.getTime();
            if (lBetween > 0) {
                strNote = "还有";
            } else if (lBetween < 0) {
                strNote = "推迟";
                lBetween = Math.abs(lBetween);
            } else if (lBetween == 0) {
                strNote = "按时完成";
            } else {
                strNote = "糟糕";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Each unit subtracts the larger units already taken out. Example: 90,061,000 ms gives 1
        // day, 25 - 24 = 1 hour, 1501 - 1440 - 60 = 1 minute, 1 second and 0 ms.
        lDays = lBetween / (1000 * 60 * 60 * 24);
        lHours = (lBetween / (1000 * 60 * 60)) - (lDays * 24);
        lMinutes = (lBetween / (1000 * 60)) - (lDays * 24 * 60) - (lHours * 60);
        lSeconds = (lBetween / 1000) - (lDays * 24 * 60 * 60) - (lHours * 60 * 60) - (lMinutes * 60);
        lMilliseconds = lBetween - (lDays * 24 * 60 * 60 * 1000) - (lHours * 60 * 60 * 1000) - (lMinutes * 60 * 1000) - (lSeconds * 1000);

        System.out.println(strNote + lDays + "天" + lHours + "小时" + lMinutes + "分" + lSeconds + "秒" + lMilliseconds + "毫秒");

        // Seconds and milliseconds never reach the result, so any gap under one minute, including
        // zero, returns an empty string.
        if (lDays == 0 && lHours == 0 && lMinutes == 0) {
            strBetween = "";
        } else if (lDays == 0 && lHours == 0) {
            strBetween = strNote + " " + lMinutes + "分";
        } else if (lDays == 0) {
            strBetween = strNote + " " + lHours + "小时" + lMinutes + "分";
        } else {
            strBetween = strNote + " " + lDays + "天" + lHours + "小时" + lMinutes + "分";
        }

        return strBetween;
    }

    /**
     * 将分钟差格式化为“提前/晚 X天X小时X分”
     */
    public static String getMinTimes(int iTime) throws ParseException {
        String strNote = "";
        String strBetween = "";
        long lBetween = 0;
        long lDays = 0;
        long lHours = 0;
        long lMinutes = 0;
        try {
            // Positive minutes take the first label (ahead of plan), negative ones the second
            // (behind plan) with the sign dropped.
            lBetween = iTime;
            if (lBetween > 0) {
                strNote = "比计划提前";
            } else if (lBetween < 0) {
                strNote = "比计划晚";
                lBetween = Math.abs(iTime);
            } else if (lBetween == 0) {
                strNote = "按时完成";
            } else {
                strNote = "糟糕";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Same breakdown as getBetweenTime but in minutes. Example: -1501 takes the second label
        // and becomes 1 day, 1 hour and 1 minute.
        lDays = lBetween / (60 * 24);
        lHours = (lBetween / (60)) - (lDays * 24);
        lMinutes = (lBetween) - (lDays * 24 * 60) - (lHours * 60);
        System.out.println(strNote + lDays + "天" + lHours + "小时" + lMinutes + "分");

        if (lDays == 0 && lHours == 0 && lMinutes == 0) {
            strBetween = "";
        } else if (lDays == 0 && lHours == 0) {
            strBetween = strNote + " " + lMinutes + "分";
        } else if (lDays == 0) {
            strBetween = strNote + " " + lHours + "小时" + lMinutes + "分";
        } else {
            strBetween = strNote + " " + lDays + "天" + lHours + "小时" + lMinutes + "分";
        }

        return strBetween;
    }

    public static int getBetweenSeconds(String strStart, String strEnd) throws ParseException {
        long lBetween = 0;
        final SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date beginTime = dateFormat.parse(strStart);
            Date endTime = dateFormat.parse(strEnd);
            lBetween = endTime.getTime() - beginTime.getTime();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Integer division truncates toward zero, so -1500 ms gives -1 second; a failed parse
        // gives 0.
        return (int) (lBetween / 1000);
    }

    public static int getBetweenHours(String strStart, String strEnd) throws ParseException {
        long lBetween = 0;
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date beginTime = dateFormat.parse(strStart);
            Date endTime = dateFormat.parse(strEnd);
            lBetween = endTime.getTime() - beginTime.getTime();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Counts only whole hours, truncated toward zero: 5,399,999 ms gives 1, and -3,599,999 ms
        // gives 0.
        return (int) (lBetween / (1000 * 60 * 60));
    }

    /**
     * 判断结束时间是否晚于开始时间
     *
     * @param strStart
     * @param strEnd
     */
    public static boolean compareTime(String strStart, String strEnd) throws ParseException {
        // True only when end is strictly later than start; equal times, an earlier end or a failed
        // parse all give false.
        boolean bBetween = false;
        long lBetween = 0;
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date beginTime = dateFormat.parse(strStart);
            Date endTime = dateFormat.parse(strEnd);
            lBetween = endTime.getTime() - beginTime.getTime();
            if (lBetween > 0) {
                bBetween = true;
            } else if (lBetween < 0) {
                bBetween = false;
            } else if (lBetween == 0) {
                bBetween = false;
            } else {
                bBetween = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bBetween;
    }

    public static String ms2string(String milliseconds) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String strTime = null;
        try {
            Date date = new Date();
            // Non-numeric text makes Long.valueOf throw, which is caught, so the method returns
            // null. Formatting uses the device's default time zone.
            date.setTime(Long.valueOf(milliseconds));
            strTime = dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strTime;
    }

    /* 第一段作小时、最后一段作分钟，转为毫秒数 */
    public static long string2ms(String string) {
        // "08:30" gives 8 × 3,600,000 + 30 × 60,000 = 30,600,000. With three parts, the middle one
        // is ignored. A single part "5" counts as both 5 hours and 5 minutes (18,300,000).
        // Non-numeric parts throw uncaught.
        String[] parts = string.split(":");
        long hours = Integer.parseInt(parts[0]);
        long minutes = Integer.parseInt(parts[parts.length - 1]);
        return hours * 60 * 60 * 1000 + minutes * 60 * 1000;
    }


    public static String stringToDate(String dateString) {
        String strTime;
        // TextUtils.isEmpty treats both null and "" as empty and returns "".
        if (TextUtils.isEmpty(dateString)) {
            strTime = "";
        } else {
            // A malformed string makes valueOf throw out of this method. Reformatting drops any
            // fractional seconds.
            Timestamp ts = Timestamp.valueOf(dateString);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            strTime = simpleDateFormat.format(ts);
        }
        return strTime;
    }
}
