/*
 * Turns Unix timestamps in seconds, passed as strings, into call-history labels, and turns
 * durations into clock-style text. getCallHistoryDateStatus sorts a timestamp into today,
 * yesterday, within a week or older. getStartCallTime and getCallDate then map each bucket to a
 * date pattern or to the localized yesterday string. The remaining methods split second or
 * millisecond counts into hours, minutes and seconds.
 */
package com.gartevik.ve.common.util;

import android.content.Context;

import com.gartevik.ve.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtils {

    /**
     * Buckets for call-history dates; each int value equals the constant's ordinal.
     */
    public enum CallHistoryDateStatus {
        CALL_HISTORY_TODAY(0), CALL_HISTORY_YESTODAY(1), CALL_HISTORY_INWEEK(2), CALL_HISTORY_MORE(3);

        private int value = 0;

        private CallHistoryDateStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * time is in seconds since the epoch and is multiplied by 1000 for the Date. A null or empty
     * pattern falls back to yyyy-MM-dd HH:mm, and formatting uses the default time zone; for
     * example, "3600" with HH:mm gives 01:00 in UTC.
     */
    public static String unixTimeToFormatedString(String time, String time_format) {
        Long value = StringUtil.String2Long(time);
        String s = time_format;
        if (s == null || "".equals(time_format))
            s = "yyyy-MM-dd HH:mm";
        SimpleDateFormat format = new SimpleDateFormat(s);
        Date d1 = new Date((value * 1000));
        return format.format(d1);
    }

    public static CallHistoryDateStatus getCallHistoryDateStatus(String time) {
        CallHistoryDateStatus dateType = CallHistoryDateStatus.CALL_HISTORY_TODAY;
        Calendar currTime = Calendar.getInstance();
        currTime.setTimeInMillis(System.currentTimeMillis());
        Long value = null;
        try {
            value = Long.valueOf(time);
        } catch (NumberFormatException e) {
        }
        Calendar compareTime = Calendar.getInstance();
        compareTime.setTimeInMillis(value * 1000);
        //首先通过年份，月份判断日期状态
        if ((compareTime.get(Calendar.YEAR) == currTime.get(Calendar.YEAR)) && (compareTime.get(Calendar.MONTH) == currTime.get(Calendar.MONTH))) {
            // Only a date in the same year and month can be today, yesterday or within a week, and
            // the day-of-month difference decides which. For example, today the 10th and a call on
            // the 8th gives 2, which is INWEEK; a difference of 1 is YESTODAY; above 7, or a later
            // day, is MORE.
            if (compareTime.get(Calendar.DATE) == currTime.get(Calendar.DATE))
                dateType = CallHistoryDateStatus.CALL_HISTORY_TODAY;
            else if ((currTime.get(Calendar.DATE) - compareTime.get(Calendar.DATE)) == 1)
                dateType = CallHistoryDateStatus.CALL_HISTORY_YESTODAY;
            else if (((currTime.get(Calendar.DATE) - compareTime.get(Calendar.DATE)) > 1) && ((currTime.get(Calendar.DATE) - compareTime.get(Calendar.DATE)) <= 7))
                dateType = CallHistoryDateStatus.CALL_HISTORY_INWEEK;
            else
                dateType = CallHistoryDateStatus.CALL_HISTORY_MORE;
        } else
            dateType = CallHistoryDateStatus.CALL_HISTORY_MORE;
        return dateType;
    }

    public static String getStartCallTime(Context context, String time) {
        String start_call_time = "";
        // Today shows only the clock time, yesterday only the localized word, and both older
        // buckets show the date alone.
        switch (getCallHistoryDateStatus(time)) {
            case CALL_HISTORY_TODAY:
                start_call_time = unixTimeToFormatedString(time, "HH:mm");
                break;
            case CALL_HISTORY_YESTODAY:
                start_call_time = context.getResources().getString(R.string.common_date_yestoday);
                break;
            case CALL_HISTORY_INWEEK:
                start_call_time = unixTimeToFormatedString(time, "yyyy-MM-dd");
                break;
            case CALL_HISTORY_MORE:
                start_call_time = unixTimeToFormatedString(time, "yyyy-MM-dd");
                break;
            default:
                break;
        }
        return start_call_time;
    }

    public static String getCallDate(Context context, String time) {
        String start_call_time = "";
        // Always adds the time. The patterns for today and yesterday begin with a space, so
        // yesterday reads as the localized word, a space and then HH:mm.
        switch (getCallHistoryDateStatus(time)) {
            case CALL_HISTORY_TODAY:
                start_call_time = unixTimeToFormatedString(time, " HH:mm");
                break;
            case CALL_HISTORY_YESTODAY:
                start_call_time = context.getResources().getString(R.string.common_date_yestoday) + unixTimeToFormatedString(time, " HH:mm");
                break;
            case CALL_HISTORY_INWEEK:
                start_call_time = unixTimeToFormatedString(time, "yyyy-MM-dd HH:mm");
                break;
            case CALL_HISTORY_MORE:
                start_call_time = unixTimeToFormatedString(time, "yyyy-MM-dd HH:mm");
                break;
            default:
                break;
        }
        return start_call_time;
    }

    public static String formatToHMS(String callTime) {
        // Seconds become text, with hours shown only above 3600; for example, 3725 gives 01:02:05
        // and 125 gives 02:05.
        Long duration = Long.valueOf(callTime);
        if (duration > 3600)
            return String.format("%02d:%02d:%02d", duration / 3600, (duration / 60) % 60, duration % 60);
        else
            return String.format("%02d:%02d", duration / 60, duration % 60);
    }

    /**
     * 毫秒数转换为时间
     */
    public static String generateTime(long time) {
        // Milliseconds are truncated to whole seconds; for example, 3725000 gives 01:02:05 and
        // 65000 gives 01:05.
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes,
                seconds) : String.format("%02d:%02d", minutes, seconds);
    }

    public static String getCallGenerateTime(String callTime) {
        long duration = Long.valueOf(callTime);
        // Always prints three fields; for example, "59" gives 00:00:59 and "3725" gives 01:02:05.
        int totalSeconds = (int) duration;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }


    public static String getTime(long t) {
        String time = "";
        // Pads each part to two digits by hand, and hours are not capped at 24; for example, 90061
        // gives 25:01:01.
        long h = t / 3600;
        long m = (t / 60) % 60;
        long s = t % 60;
        if (h < 10)
            time += "0" + h + ":";
        else
            time += h + ":";
        if (m < 10)
            time += "0" + m + ":";
        else
            time += m + ":";
        if (s < 10)
            time += "0" + s;
        else
            time += s;
        return time;
    }

    /**
     * 计算分钟秒
     */
    public static long[] getMinSec(long t) {
        // Index 0 holds the whole minutes and index 1 the remaining seconds; for example, 125
        // gives {2, 5}.
        long[] time = new long[2];
        long m = t / 60;
        long s = t % 60;
        time[0] = m;
        time[1] = s;
        return time;
    }

}
