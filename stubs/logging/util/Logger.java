package logging.util;

/**
 * Stand-in for the logging library: prints each line to standard output.
 */
public class Logger {
    public static void debug(String message) {
        System.out.println("D " + message);
    }

    public static void info(String format, Object... args) {
        System.out.println("I " + String.format(format, args));
    }

    public static void error(Throwable throwable) {
        System.out.println("E " + throwable);
    }
}
