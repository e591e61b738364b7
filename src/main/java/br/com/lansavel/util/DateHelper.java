/*
 * Formats Date values as RSS-style timestamps in UTC and supplies the current time, which
 * ComponentHelper combines to record update times.
 */
package br.com.lansavel.util;

import java.util.Date;
import java.util.Locale;

import org.androidannotations.annotations.EBean;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

@EBean
public class DateHelper {

    /**
     * Formats the date in RSS pattern (UTC, shown as GMT), or returns defaultValue
     * if the date is null or cannot be formatted.
     */
    public String parseDateToRssPattern(Date date, String defaultValue) {
        String dateString;
        try {

            // A null date is turned into an exception so the catch block returns defaultValue, the
            // same as for a formatting failure.
            if (null == date) {
                throw new NullPointerException();
            }

            final DateTime dateTime = new DateTime(date);
            final String format = "EEE, dd MMM yyyy HH:mm:ss z";
            // Fixing UTC and Locale.US keeps the output independent of device settings; epoch 0
            // prints as "Thu, 01 Jan 1970 00:00:00 UTC".
            final DateTimeFormatter formatter = DateTimeFormat.forPattern(format)
                    .withZoneUTC()
                    .withLocale(Locale.US);
            dateString = formatter.print(dateTime);

            // The example above then becomes "Thu, 01 Jan 1970 00:00:00 GMT".
            dateString = dateString.replace("UTC", "GMT");

        } catch (Exception e) {
            dateString = defaultValue;
        }

        return dateString;
    }

    public Date getCurrentDate() {
        return new Date(System.currentTimeMillis());
    }

}
