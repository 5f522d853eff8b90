package com.torretix.main.kstTool;

import android.util.Log;

import com.torretix.main.util.LogUtil;
import com.torretix.main.util.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class KstDateUtil {

    /**
     * Parses in the phone's zone; null when the text does not fit the pattern.
     */
    public static Date getDateByFormat(String strDate, String format) {
        try {
            return new SimpleDateFormat(format, Locale.US).parse(strDate);
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Moves a wall-clock time read in oldZone to the same instant's wall clock in newZone.
     */
    public static Date changeTimeZone(Date date, TimeZone oldZone, TimeZone newZone) {
        int timeOffset = oldZone.getRawOffset() - newZone.getRawOffset();
        return new Date(date.getTime() - timeOffset);
    }

    public static String formatDate(Date date, String format) {
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    /**
     * Picker day "yyyy-M-d" (phone zone) to "yyyy-MM-dd" in the server's zone (pref
     * sys_timezone_<user>, whole hours, default 8). Noon of the day is converted, so the result is
     * the server day that overlaps the chosen day most. "" stays "".
     */
    public static String change2SysTimeZoneDate(String day) {
        if (day.length() == 0) {
            return "";
        }
        Date date = getDateByFormat(day, "yyyy-M-d");
        if (date == null) {
            return day;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        int systimezone = SharedPreferencesUtils.getInstance().getIntValByKey(
                "sys_timezone_" + SharedPreferencesUtils.getInstance().getUserName(), 8);
        TimeZone sysZone = TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", systimezone));
        Date sysDate = changeTimeZone(calendar.getTime(), TimeZone.getDefault(), sysZone);
        return formatDate(sysDate, "yyyy-MM-dd");
    }
}
