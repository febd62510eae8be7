/*
 * Time formatting helpers over SimpleDateFormat, each making a new formatter on every call.
 */
package fakecall.app.com.fakecall.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    /**
     * Formats epoch milliseconds as "HH:mm dd/MM/yyyy" in the default time zone and locale.
     */
    public static String convertLongToDate(long time){
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.getDefault());
        return formatter.format(time);
    }
    /**
     * Treats time as a length in ms, e.g. 125000 gives "02:05"; minutes wrap at 60, so hours are
     * dropped.
     */
    public static String convertLongToHourMinuteSecond(long time){
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
        // A length, not a time of day: no zone offset may shift it.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Flog.d("TIMESTAMPP "+formatter.format(time));
        return formatter.format(time);
    }

    /**
     * Parses "MM.dd.yyyy" into epoch ms; unparsable text is logged and gives 0.
     */
    public static long miliSecond(String strDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yyyy");
        long date = 0;

        try {
            date = sdf.parse(strDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

}
