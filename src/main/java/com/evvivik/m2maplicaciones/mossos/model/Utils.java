/*
 * Gathers static helpers for per-device map settings and for time text. Center, show and pursuit
 * flags live in one private SharedPreferences file under keys made of a prefix plus the device ID.
 * Enabling pursuit also stores an expiry time MINS_TO_PURSUIT minutes ahead. shouldPursuitDevice
 * checks that expiry on each read and writes the flag back to false once it has passed. The date
 * helpers either turn a "yyyy-MM-dd HH:mm:ss" timestamp into relative text or build day-boundary
 * strings, with fixed fallbacks below API 26.
 */
package com.evvivik.m2maplicaciones.mossos.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.evvivik.m2maplicaciones.mossos.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class Utils {

    public static final String TAG = "MOSSOS APP";

    /**
     * Every preference key is a prefix followed by the device ID, so device 42 uses keys center42,
     * show42, pursuit42 and pursuit_time42.
     */
    public static final String SHARED_PREFS_NAME = "es.m2maplicaciones.mossos.sharedprefs";

    public static final String KEY_CENTER = "center";
    public static final String KEY_SHOW = "show";
    public static final String KEY_PURSUIT = "pursuit";
    public static final String KEY_PURSUIT_TIME = "pursuit_time";

    /**
     * Length of a pursuit in minutes, added to the current time when pursuit is switched on.
     */
    public static final int MINS_TO_PURSUIT = 30;

    /**
     * The pursuit expiry is both written and parsed with this pattern in the default time zone, so
     * both sides must keep the same pattern.
     */
    public static final String DATE_PATTERN_SHOW = "dd/MM/yyyy HH:mm:ss";

    /**
     * Casting to long drops the fraction, so the integer form is printed only when nothing was
     * lost: 5.0 gives "5" and 5.25 gives "5.25". NaN casts to 0, fails the equality test and
     * prints as "NaN".
     */
    public static String formatStr(double num) {
        long num_l = (long) num;
        if ((double) num_l == num) return String.format("%d", num_l);
        else return String.format("%s", num);
    }

    /**
     * Devices with no saved value are centered, because the default is true.
     */
    public static Boolean shouldCenterDevice(Activity a, long id) {
        SharedPreferences sharedPref =
                a.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        Boolean shouldCenterDevice =
                sharedPref.getBoolean(KEY_CENTER + id, true); // Por defecto centramos el dispositivo
        if (shouldCenterDevice)
            Log.d(TAG, "El dispositivo " + id + " se centra en el mapa");
        else
            Log.d(TAG, "El dispositivo " + id + " no se centra en el mapa");
        return shouldCenterDevice;
    }

    public static Boolean shouldShowDevice(Activity a, long id) {
        SharedPreferences sharedPref =
                a.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        Boolean shouldShowDevice =
                sharedPref.getBoolean(KEY_SHOW + id, true); // Por defecto mostramos el dispositivo
        if (shouldShowDevice)
            Log.d(TAG, "El dispositivo " + id + " se muestra en el mapa");
        else
            Log.d(TAG, "El dispositivo " + id + " no se muestra en el mapa");
        return shouldShowDevice;
    }

    /**
     * Writes the pursuit flag for one device. Only when the flag is switched on is a fresh expiry
     * stored. Switching it off leaves the old time string in place, and that string is ignored
     * while the flag is false. commit writes synchronously.
     */
    public static void savePursuitSettings(Activity a, long id, boolean shouldPursuit) {

        SharedPreferences sharedPref =
                a.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(KEY_PURSUIT + id, shouldPursuit);

        if (shouldPursuit) {
            Calendar now = Calendar.getInstance();
            now.add(Calendar.MINUTE, MINS_TO_PURSUIT);
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN_SHOW);
            String nowStr = dateFormat.format(now.getTime());
            editor.putString(KEY_PURSUIT_TIME + id, nowStr);
        }

        editor.commit();
    }

    /**
     * Stores all three flags together. The expiry is renewed only when pursuit was just changed
     * and is now on, so saving again while pursuit stays on keeps the original deadline.
     */
    public static void saveDeviceSettings(Activity a, long id, boolean center,
                                          boolean show, boolean pursuit,
                                          boolean pursuitChanged) {

        SharedPreferences sharedPref =
                a.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(KEY_CENTER + id, center);
        editor.putBoolean(KEY_SHOW + id, show);
        editor.putBoolean(KEY_PURSUIT + id, pursuit);

        if (pursuitChanged && pursuit){
            Calendar now = Calendar.getInstance();
            now.add(Calendar.MINUTE, MINS_TO_PURSUIT);
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN_SHOW);
            String nowStr = dateFormat.format(now.getTime());
            editor.putString(KEY_PURSUIT_TIME + id, nowStr);
        }

        editor.commit();
    }

    public static Boolean shouldPursuitDevice(Activity a, long id) {

        SharedPreferences sharedPref =
                a.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        // Pursuit is off for devices that have never been saved.
        Boolean shouldPursuit = sharedPref.getBoolean(KEY_PURSUIT + id, false);

        if (shouldPursuit) {
            // Obtenemos la fecha de persecución hasta
            String pursuitTimeStr = sharedPref.getString(KEY_PURSUIT_TIME + id, "");
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN_SHOW);
            Date date = new Date(0);    // No time saved: the pursuit is over
            try {
                date = dateFormat.parse(pursuitTimeStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar pursuitTo = Calendar.getInstance();
            pursuitTo.setTime(date);

            // A deadline at or before now ends the pursuit. With no stored time, "" fails to parse
            // and the epoch default counts as past. Saving false means later calls skip the parse
            // entirely.
            if (pursuitTo.compareTo(Calendar.getInstance()) <= 0){
                // Hay que actualizar los setting
                shouldPursuit = false;
                Log.d(TAG, "El dispositivo " + id + " se muestra en el mapa");
                savePursuitSettings(a, id, shouldPursuit);
            }
        }
        return shouldPursuit;
    }

    /**
     * Expects a "yyyy-MM-dd" string. On API 26+ it returns midnight of that day at UTC in ISO
     * form, for example yyyy-MM-ddT00:00:00Z. Below API 26 it returns the fixed fallback whatever
     * the input is. Input in another format throws DateTimeParseException, which is not caught
     * here.
     */
    public static String getStartDate(String iniDateStr) {
        String iniDate = "2000-01-01 00:00:00";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocalDate date = LocalDate.parse(iniDateStr, DateTimeFormatter.ofPattern("yyyy-MM-dd"));

            // Start of day at midnight
            OffsetDateTime startOfDay = date.atStartOfDay().atOffset(ZoneOffset.UTC);

            iniDate = startOfDay.format(DateTimeFormatter.ISO_DATE_TIME);
        }

        return iniDate;
    }

    /**
     * Chooses between two icons: any positive GpsSignal gives ic_signal_3, and everything else
     * gives ic_signal_0. A null model throws inside the try, and the catch turns that into the
     * default icon.
     */
    public static int getSignalImage(LocalizaTrackableDataModel deviceDataModel) {
        int signalImage = R.drawable.ic_signal_0;

        try {
            if (deviceDataModel.getGpsSignal() > 0) {
                signalImage = R.drawable.ic_signal_3;
            }
        } catch (Exception ex) {
        }

        return signalImage;
    }

    /**
     * Expects DAYS, HOURS, MINUTES and SECONDS keys; a missing key fails on unboxing. Only the
     * largest nonzero unit is shown, plus minutes alongside hours: days=2 gives "2 days ago",
     * hours=3 with minutes=5 gives "3h 5m ago", and all zeros gives "now". Negative parts, as for
     * a future time, also give "now".
     */
    public static String getFriendlyDate(Map<TimeUnit, Long> units) {
        String friendlyDate = "";
        if (units.get(TimeUnit.DAYS) > 0) {
            friendlyDate = friendlyDate + units.get(TimeUnit.DAYS);
            if (units.get(TimeUnit.DAYS) == 1) {
                friendlyDate = friendlyDate + " day ";
            } else {
                friendlyDate = friendlyDate + " days ";
            }
        } else if (units.get(TimeUnit.HOURS) > 0) {
            friendlyDate = units.get(TimeUnit.HOURS) + "h ";
            friendlyDate = friendlyDate + units.get(TimeUnit.MINUTES) + "m ";
        } else if (units.get(TimeUnit.MINUTES) > 0) {
            friendlyDate = units.get(TimeUnit.MINUTES) + "m ";
        } else if (units.get(TimeUnit.SECONDS) > 0) {
            friendlyDate = units.get(TimeUnit.SECONDS) + "s ";
        }
        if (friendlyDate != "")
            friendlyDate += "ago";
        else
            friendlyDate = "now";

        return friendlyDate;
    }

    /**
     * Parses the text in local time and splits the elapsed milliseconds into whole units from DAYS
     * down to NANOSECONDS, because reversing TimeUnit's declared order puts the largest unit
     * first. Each unit truncates and removes its share from the rest: 90,061,000 ms becomes 1 day,
     * 1 h, 1 m, 1 s and renders as "1 day ago". If anything throws, including a parse failure, the
     * input is returned unchanged.
     */
    public static String getFriendlyDate(String dateTime) {
        String friendlyDate = dateTime;
        try {
            Date eventTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime);
            Date now = new Date();
            long difference = (now.getTime() - eventTime.getTime());

            List<TimeUnit> units = new ArrayList<>(EnumSet.allOf(TimeUnit.class));
            Collections.reverse(units);

            Map<TimeUnit, Long> result = new LinkedHashMap<>();
            long milliesRest = difference;
            for (TimeUnit unit : units) {
                long diff = unit.convert(milliesRest, TimeUnit.MILLISECONDS);
                long diffInMillies = unit.toMillis(diff);
                milliesRest = milliesRest - diffInMillies;
                result.put(unit, diff);
            }

            friendlyDate = getFriendlyDate(result);
        } catch (Exception ex) {
        }
        return friendlyDate;
    }

    /**
     * Formats the current local time and parses it back on API 26+ to keep only the date, then
     * prints that date at 00:00:00. atOffset(UTC) attaches an offset without shifting the wall
     * time, so the result is the local date at midnight. Below API 26 it returns the fixed
     * fallback.
     */
    public static String getTodayStartStr() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String todayStr;

        // Get todays date using Calendar object.
        Calendar date = Calendar.getInstance();

        // Using DateFormat format method we can create a string
        // representation of a date with the defined format.
        todayStr = dateFormat.format(date.getTime());

        String todayStartStr = "2019-09-18 00:00:00";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocalDate todayDate = LocalDate.parse(todayStr, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            OffsetDateTime todayStart = todayDate.atStartOfDay().atOffset(ZoneOffset.UTC);
            todayStartStr = todayStart.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        }

        return todayStartStr;
    }

    /**
     * Same steps as getTodayStartStr, but it moves to 23:59:59 of the local date before
     * formatting.
     */
    public static String getTodayEndStr() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String todayStr;

        // Get todays date using Calendar object.
        Calendar date = Calendar.getInstance();

        // Using DateFormat format method we can create a string
        // representation of a date with the defined format.
        todayStr = dateFormat.format(date.getTime());

        String todayEndStr = "2019-09-18 23:59:59";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocalDate todayDate = LocalDate.parse(todayStr, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            OffsetDateTime todayEnd = todayDate.atStartOfDay().plusHours(23).plusMinutes(59).plusSeconds(59).atOffset(ZoneOffset.UTC);
            todayEndStr = todayEnd.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        }

        return todayEndStr;
    }


    /**
     * When showDate is false, characters 11 to 15 of a "yyyy-MM-dd HH:mm:ss" value are kept, so a
     * time of 13:45:10 yields "13:45". A shorter or null input throws inside the try and comes
     * back unchanged.
     */
    public static String getFriendlyDate(String dateTime, boolean showDate) {
        String friendlyDate = dateTime;
        try {
            if (!showDate)
                friendlyDate = friendlyDate.substring(11,16);
        } catch (Exception ex) {
        }
        return friendlyDate;
    }

}
