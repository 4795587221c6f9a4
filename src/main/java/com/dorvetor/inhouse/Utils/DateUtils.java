/*
 * Parses a yyyy-MM-dd string into a Date, and falls back to the current moment plus one day when
 * parsing fails.
 */
package com.dorvetor.inhouse.Utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static Date stringToDate(String strDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date date = null;

        System.out.println("resultDate " + strDate);

        try {
            date = format.parse(strDate);
        } catch (ParseException e) {
            Log.d("stringToDate ", "Error true");
            e.printStackTrace();
            // The fallback keeps the current time of day rather than midnight, and it means
            // callers never get null for unparsable text.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, 1);
            date = calendar.getTime();
        }

        return date;
    }
}
