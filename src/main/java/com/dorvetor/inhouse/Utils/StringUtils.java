/*
 * Static helpers that parse a yyyy-MM-dd date and format a whole number with grouping separators.
 */
package com.dorvetor.inhouse.Utils;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StringUtils {
    /**
     * Same behaviour as DateUtils.stringToDate: a parse failure returns this moment plus one
     * day.
     */
    public static Date stringToDate(String strDate) {
        // Locale.US keeps the parse independent of the device's language.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date date = null;

        System.out.println("resultDate " + strDate);

        try {
            // A null input raises NullPointerException, not ParseException, so it is not caught
            // below.
            date = format.parse(strDate);
        } catch (ParseException e) {
            Log.d("stringToDate ", "Error true");
            e.printStackTrace();
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, 1);
            date = calendar.getTime();
        }

        return date;
    }

    public static String formatThousandSeparator(long number) {
        // For a long the decimal part never shows, so 1234567 becomes 1,234,567 where the default
        // locale groups with commas.
        DecimalFormat formatter = new DecimalFormat("#,###.##");
        return formatter.format(number);
    }
}
