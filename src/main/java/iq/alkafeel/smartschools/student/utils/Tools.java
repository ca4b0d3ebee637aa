package iq.alkafeel.smartschools.student.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Student-side helpers: device id and date texts. Times are in seconds since the epoch, as the
 * server sends them.
 */
public class Tools {

    /**
     * The ANDROID_ID of the device, sent with the push token.
     */
    public static String getDeviceId(Context context) {
        // Robolectric devices have none until one is set, as AppTest does.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Date and 12-hour time, e.g. "05/03/2019 02:05 PM".
     */
    public static String parseDateTime(long time) {
        // Only the locale is fixed here; the Calendar still uses the device's time zone.
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        // Converts seconds to milliseconds; the product is computed as a long, so 1551794700 gives
        // 1551794700000 without overflow.
        calendar.setTimeInMillis(time * 1000);
        return DateFormat.format("dd/MM/yyyy hh:mm a", calendar).toString();
    }

    /**
     * Arabic day name and day/month of an absence or vacation day, e.g. "الاحد 05/03".
     */
    public static String parseDateAbsence(long time) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(time * 1000);
        // Locale lowercases the language, so "Ar" is the same as "ar".
        String dayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, new Locale("Ar"));
        return dayName + " " + DateFormat.format("dd/MM", calendar).toString();
    }

    /**
     * Offset of the device time zone from UTC right now, in whole hours (e.g. 3 in Baghdad).
     */
    public static int timeZoneOffsetInHours() {
        // The offset is taken at this moment, so it follows daylight saving. Integer division
        // truncates toward zero: +5:30 gives 5 and -3:30 gives -3.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 60 * 1000);
    }
}
