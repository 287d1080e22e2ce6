package com.reporting.errors;

/**
 * Stand-in for the error reporting service: prints the throwable instead of sending it.
 */
public class ErrorReporter {
    public static void report(Throwable throwable) {
        throwable.printStackTrace(System.out);
    }
}
