package com.torretix.main.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Base64;
import android.util.Log;

import com.torretix.main.BaseApplication;

import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Assorted helpers: statics for text checks, a singleton for the rest (also used from workers).
 */
public class RemoteUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static volatile RemoteUtils instance = null;

    private long lastClickTime = 0;

    private RemoteUtils() {
    }

    public static RemoteUtils getInstance() {
        if (instance == null) {
            synchronized (RemoteUtils.class) {
                if (instance == null) {
                    instance = new RemoteUtils();
                }
            }
        }
        return instance;
    }

    /**
     * True for null, "" or blanks only.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isZh(Context context) {
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    /**
     * Shown country code to the form sent to the server: "+86 " gives "86".
     */
    public static String getCountryCodeTrimV(String countrycode) {
        if (countrycode == null) {
            return "";
        }
        return countrycode.replace("+", "").replaceAll("\\s", "");
    }

    public static String getConvertNull2Emtpy(String str) {
        return str == null ? "" : str;
    }

    public static boolean checkApkExist(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public String getUUID() {
        return UUID.randomUUID().toString();
    }

    public boolean isRepeaterOwner(String userName, String ownerAccount) {
        return userName != null && userName.equals(ownerAccount);
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss" in the phone's zone.
     */
    public String getCurrDateNow() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public long getCurrDateNowTime() {
        return System.currentTimeMillis();
    }

    /**
     * Current Wi-Fi SSID without quotes, "" when unknown.
     */
    public String getSSid() {
        String ssid = new NetUtil().getCurrentSSID();
        return ssid == null ? "" : ssid;
    }

    /**
     * Rounded rectangle filled with color; the four values are the corner radii in dp
     * (top-left, top-right, bottom-right, bottom-left).
     */
    public Drawable getShapeDrawble(int topLeft, int topRight, int bottomRight, int bottomLeft, int color) {
        Context context = BaseApplication.getInstance();
        float tl = PhoneUtil.dip2px(context, topLeft);
        float tr = PhoneUtil.dip2px(context, topRight);
        float br = PhoneUtil.dip2px(context, bottomRight);
        float bl = PhoneUtil.dip2px(context, bottomLeft);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(new float[] { tl, tl, tr, tr, br, br, bl, bl });
        drawable.setColor(color);
        return drawable;
    }

    public Drawable newSelector(Drawable normal, Drawable pressed) {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
        bg.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled }, pressed);
        bg.addState(new int[] {}, normal);
        return bg;
    }

    public Drawable newRadioSelector(Drawable normal, Drawable checked) {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[] { android.R.attr.state_checked }, checked);
        bg.addState(new int[] {}, normal);
        return bg;
    }

    /**
     * [1, 2, 200] gives "[1,2,200]"; null or empty gives "".
     */
    public String toIntegerListString(List<Integer> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(list.get(i));
        }
        return sb.append("]").toString();
    }

    /**
     * Name of the contact owning this number, "" when none (or contacts cannot be read).
     */
    public String readNameByPhone(String phoneNumber) {
        if (isEmpty(phoneNumber)) {
            return "";
        }
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            cursor = BaseApplication.getInstance().getApplicationContext().getContentResolver().query(uri,
                    new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                return name == null ? "" : name;
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    /**
     * True when called again within 800 ms of the previous call.
     */
    public synchronized boolean isFastDoubleCheckClick() {
        long now = System.currentTimeMillis();
        long diff = now - lastClickTime;
        lastClickTime = now;
        return diff >= 0 && diff < 800;
    }

    /**
     * True when the app's task is not the one in front.
     */
    @SuppressWarnings("deprecation")
    public boolean isApplicationBroughtToBackground() {
        Context context = BaseApplication.getInstance().getApplicationContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // topActivity is null for a task that has no activity left.
        ComponentName top = tasks.isEmpty() ? null : tasks.get(0).topActivity;
        return top != null && !top.getPackageName().equals(context.getPackageName());
    }

    public String encodeBase64(String str) {
        return Base64.encodeToString(str.getBytes(UTF_8), Base64.NO_WRAP);
    }

    public String decodeBase64(String str) {
        return new String(Base64.decode(str, Base64.DEFAULT), UTF_8);
    }

    /**
     * Group header of the notification list: "yyyy-MM-dd" as a localized long date; other text
     * is returned unchanged.
     */
    public String formatDateS(String date) {
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            return DateFormat.getDateInstance(DateFormat.LONG).format(d);
        } catch (Exception e) {
            return date;
        }
    }

    /**
     * Weekday mask (0..127) as binary text, e.g. 32 gives "100000".
     */
    public String changeWeekBus2Str(int week) {
        return Integer.toBinaryString(week);
    }

    /**
     * Left-pads to 8 digits: a leading 0, then Sunday to Saturday.
     */
    public String to8ByteBinaryByStr(String bits) {
        StringBuilder sb = new StringBuilder(bits);
        while (sb.length() < 8) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /**
     * bits8 is "0" + Sunday..Saturday in the server's zone (pref sys_timezone_<user>, default 8);
     * runTime packs the server-zone start hour in the low byte and the minute in the high byte.
     * The days are moved to the phone's zone (a day back or forward when the hour crosses
     * midnight) and returned as short localized weekday names separated by blanks.
     */
    public String convertSystem2ClientWeek2View(String bits8, short runTime) {
        String bits = to8ByteBinaryByStr(bits8);
        int clientTimezone = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
        int systimezone = SharedPreferencesUtils.getInstance().getIntValByKey(
                "sys_timezone_" + SharedPreferencesUtils.getInstance().getUserName(), 8);
        int sysHour = runTime & 0xFF;
        int hour = sysHour - systimezone + clientTimezone;
        int shift = 0;
        if (hour < 0) {
            shift = -1;
        } else if (hour >= 24) {
            shift = 1;
        }
        // index 0 = Sunday ... 6 = Saturday
        boolean[] sysDays = new boolean[7];
        for (int i = 0; i < 7; i++) {
            sysDays[i] = bits.charAt(bits.length() - 7 + i) == '1';
        }
        String[] names = new DateFormatSymbols().getShortWeekdays(); // [1] = Sunday
        StringBuilder sb = new StringBuilder();
        for (int clientDay = 0; clientDay < 7; clientDay++) {
            int sysDay = ((clientDay - shift) % 7 + 7) % 7;
            if (sysDays[sysDay]) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(names[clientDay + 1]);
            }
        }
        return sb.toString();
    }
}
