package analytics.util;

/** The clock the analytics SDK stamps events with. */
public class TimeUtils {
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
