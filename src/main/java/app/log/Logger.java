/*
 * Static logging facade that passes each call, by level, to one shared LogPrinter instance.
 */
package app.log;

public class Logger {
    /**
     * Read by prefixTag on every call, so setPrefix changes the tag for all later log calls of
     * every level.
     */
    private static String prefix = "MD_";
    /**
     * All static methods go through this single instance, including from different threads, since
     * nothing here synchronizes.
     */
    private static LogPrinter delegate = new LogPrinter();

    public static void debug(String tag, String message) {
        delegate.debug(tag, message);
    }

    public static void verbose(String tag, String message) {
        delegate.verbose(tag, message);
    }

    public static void info(String tag, String message) {
        delegate.info(tag, message);
    }

    public static void warn(String tag, String message) {
        delegate.warn(tag, message);
    }

    public static void wtf(String tag, String message) {
        delegate.wtf(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        delegate.error(tag, message, throwable);
    }

    public static void fatal(String tag, String message, Throwable throwable) {
        delegate.fatal(tag, message, throwable);
    }

    public static void setPrefix(String prefix) {
        Logger.prefix = prefix;
    }

    /**
     * Each level method builds the prefixed tag through prefixTag and does nothing with the
     * message or throwable.
     */
    public static class LogPrinter {
        public void verbose(String tag, String message) {
            prefixTag(tag);
        }

        public void debug(String tag, String message) {
            prefixTag(tag);
        }

        public void error(String tag, String message, Throwable throwable) {
            prefixTag(tag);
        }

        public void info(String tag, String message) {
            prefixTag(tag);
        }

        public void warn(String tag, String message) {
            prefixTag(tag);
        }

        public void wtf(String tag, String message) {
            prefixTag(tag);
        }

        public void fatal(String tag, String message, Throwable throwable) {
            prefixTag(tag);
        }

        /**
         * Joins the current prefix and the tag; with the default prefix, tag a gives MD_a.
         */
        public String prefixTag(String tag) {
            return Logger.prefix + tag;
        }
    }
}
