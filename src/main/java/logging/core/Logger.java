/*
 * Sends every log call through one private write method, which formats the message, adds any
 * throwable's stack trace and prints the result with android.util.Log.println. The static methods
 * differ only in their priority (verbose, debug, info or error), and all of them use the fixed
 * tag. tag(String) returns a Tagged, whose log and info methods write the same way under the
 * caller's tag. The constant tag is the only state shared.
 */
package logging.core;

import android.util.Log;

/**
 * The one logger behind the Logger facades of the tree (common.log, util.log, app.log, ...):
 * printf-style messages ("%s" and the like) written to android.util.Log.
 */
public class Logger {

    /**
     * Used by every static method; only Tagged writes under another tag.
     */
    private static final String TAG = "Logger";

    public static Tagged tag(String tag) {
        return new Tagged(tag);
    }

    public static void log(String format, Object... args) {
        write(Log.DEBUG, TAG, null, format, args);
    }

    public static void log(Throwable t) {
        write(Log.DEBUG, TAG, t, null);
    }

    public static void log(Throwable t, String format, Object... args) {
        write(Log.DEBUG, TAG, t, format, args);
    }

    public static void logFormat(String format, Object... args) {
        write(Log.DEBUG, TAG, null, format, args);
    }

    public static void d(String format, Object... args) {
        write(Log.DEBUG, TAG, null, format, args);
    }

    public static void debug(String format, Object... args) {
        write(Log.DEBUG, TAG, null, format, args);
    }

    public static void debug(Throwable t) {
        write(Log.DEBUG, TAG, t, null);
    }

    public static void debugObject(Object o) {
        write(Log.DEBUG, TAG, null, String.valueOf(o));
    }

    public static void verbose(String format, Object... args) {
        write(Log.VERBOSE, TAG, null, format, args);
    }

    public static void info(String format, Object... args) {
        write(Log.INFO, TAG, null, format, args);
    }

    public static void e(String format, Object... args) {
        write(Log.ERROR, TAG, null, format, args);
    }

    public static void e(Throwable t) {
        write(Log.ERROR, TAG, t, null);
    }

    public static void error(String format, Object... args) {
        write(Log.ERROR, TAG, null, format, args);
    }

    public static void error(Throwable t) {
        write(Log.ERROR, TAG, t, null);
    }

    public static void error(Throwable t, String format, Object... args) {
        write(Log.ERROR, TAG, t, format, args);
    }

    public static void errorObject(Object o) {
        write(Log.ERROR, TAG, null, String.valueOf(o));
    }

    public static void exception(Throwable t, String format, Object... args) {
        write(Log.ERROR, TAG, t, format, args);
    }

    public static void trace(Throwable t) {
        write(Log.ERROR, TAG, t, null);
    }

    public static void logException(Throwable t) {
        write(Log.ERROR, TAG, t, null);
    }

    public static void logError(Throwable t) {
        write(Log.ERROR, TAG, t, null);
    }

    public static void logCrash(Thread thread, Throwable t) {
        // A null thread formats as "crash in thread null", because %s prints null as that word.
        write(Log.ERROR, TAG, t, "crash in thread %s", thread == null ? null : thread.getName());
    }

    private static void write(int priority, String tag, Throwable t, String format, Object... args) {
        // A null format becomes an empty message, which the throwable branch below then replaces
        // with the bare stack trace.
        String message = format == null ? "" : format;
        // Formatting only runs when arguments are passed, so a lone message with a stray % is
        // printed unchanged; e.g. ("%d done", 3) gives "3 done", while ("50% off") stays as it is.
        if (format != null && args != null && args.length > 0) {
            try {
                message = String.format(format, args);
            } catch (RuntimeException ignored) {
                // a message that is no valid format is logged as it is
            }
        }
        // When there is text and a throwable, the trace follows on a new line; when there is no
        // text, the trace is the whole message.
        if (t != null) {
            message = message.isEmpty() ? Log.getStackTraceString(t) : message + '\n' + Log.getStackTraceString(t);
        }
        Log.println(priority, tag, message);
    }

    /** What tag(String) returns: the same messages under the given tag. */
    public static class Tagged {
        private final String tag;

        Tagged(String tag) {
            this.tag = tag;
        }

        public void log(String format, Object... args) {
            write(Log.DEBUG, tag, null, format, args);
        }

        public void info(String format, Object... args) {
            write(Log.INFO, tag, null, format, args);
        }
    }
}
