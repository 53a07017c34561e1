package org.jpedal.utils;

/**
 * writes the engine's log messages to the error stream when logging is switched on
 * (system property org.jpedal.verbose set to true)
 */
public class LogWriter {

    /** whether messages are written out */
    private static boolean isOutput = Boolean.getBoolean("org.jpedal.verbose");

    private LogWriter() {
    }

    public static boolean isOutput() {
        return isOutput;
    }

    public static void setOutput(final boolean output) {
        isOutput = output;
    }

    public static boolean isLogging() {
        return isOutput;
    }

    public static boolean isEnabled() {
        return isOutput;
    }

    public static boolean isLoggingEnabled() {
        return isOutput;
    }

    public static void writeLog(final String message) {
        if (isOutput) {
            System.err.println(message);
        }
    }

    public static void writeLog(final Throwable e) {
        if (isOutput) {
            System.err.println(e);
        }
    }

    public static void log(final String message) {
        writeLog(message);
    }

    public static void write(final String message) {
        writeLog(message);
    }
}
