package analytics.util;

public class StringUtils2 {
    /** "" for null, the text itself otherwise. */
    public static String defaultIfEmpty(String text) {
        return text == null ? "" : text;
    }
}
