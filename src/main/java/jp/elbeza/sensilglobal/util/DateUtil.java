/*
 * Formats date with a fresh SimpleDateFormat per call, using the default locale and time zone.
 */
package jp.elbeza.sensilglobal.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static String dateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
