package app.log;

/** Same logger as logging.core.Logger under the name Debug. */
public class Debug extends logging.core.Logger {
}
