// Stand-in for the private base library com.and.base, not the real one: written from the app's callers.
package com.and.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Ages from birthdays and lengths of recordings. */
public class TimeUtil {

    /**
     * Age in whole years today of someone born on birthday ("yyyy-MM-dd"); 0 when the date cannot
     * be read.
     */
    public static int getAge(String birthday) {
        if (birthday == null) {
            return 0;
        }
        Calendar born = Calendar.getInstance();
        try {
            born.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(birthday));
        } catch (ParseException e) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) - born.get(Calendar.MONTH);
        if (month < 0 || (month == 0 && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /** A length in seconds as text: 45 gives 45", 75 gives 1'15". */
    public static String getTimeLength(int seconds) {
        if (seconds < 60) {
            return seconds + "\"";
        }
        return seconds / 60 + "'" + seconds % 60 + "\"";
    }
}
