/*
 * Defines the logging contract with four levels: debug, info, warn and error. Each level has a
 * plain message, a one-argument and a two-argument format, a varargs format and a message with a
 * Throwable. Callers such as BeaconReporter put {} placeholders in the format.
 */
package com.renrinex.android.asdk.core.log;

/**
 * The SDK's logger, as LoggerFactory.getLogger returns it.
 */
public interface Logger {
    String getName();

    void debug(String msg);

    /**
     * Java picks a fixed-arity overload before the varargs one, so calls with one or two arguments
     * build no array.
     */
    void debug(String format, Object arg);

    void debug(String format, Object arg1, Object arg2);

    void debug(String format, Object... argArray);

    void debug(String msg, Throwable t);

    void info(String msg);

    void info(String format, Object arg);

    void info(String format, Object arg1, Object arg2);

    void info(String format, Object... argArray);

    void info(String msg, Throwable t);

    void warn(String msg);

    void warn(String format, Object arg);

    void warn(String format, Object arg1, Object arg2);

    void warn(String format, Object... argArray);

    void warn(String msg, Throwable t);

    void error(String msg);

    void error(String format, Object arg);

    void error(String format, Object arg1, Object arg2);

    void error(String format, Object... argArray);

    void error(String msg, Throwable t);
}
