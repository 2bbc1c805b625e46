package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * Times of messages.
 */
public final class Clock {

    /** The current time, to the millisecond or to whole seconds. */
    public static long now(boolean millis) {
        long time = System.currentTimeMillis();
        return millis ? time : time - time % 1000L;
    }

    /** "hh:mm[:ss]", with the date "dd.mm.yyyy " before it unless timeOnly. */
    public static String format(boolean timeOnly, boolean seconds, long time) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        StringBuffer s = new StringBuffer();
        if (!timeOnly) {
            s.append(two(c.get(Calendar.DAY_OF_MONTH))).append('.').append(two(c.get(Calendar.MONTH) + 1))
                    .append('.').append(c.get(Calendar.YEAR)).append(' ');
        }
        s.append(two(c.get(Calendar.HOUR_OF_DAY))).append(':').append(two(c.get(Calendar.MINUTE)));
        if (seconds) {
            s.append(':').append(two(c.get(Calendar.SECOND)));
        }
        return s.toString();
    }

    private static String two(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }
}
