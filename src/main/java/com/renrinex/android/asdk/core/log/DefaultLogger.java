/*
 * Routes debug, info, warn and error calls to LoggerFactory.dispatch under one tag, built with
 * StringUtils.concat from the prefix asdk_ and the name given at construction. The overloads that
 * take one argument, two arguments or a varargs array all follow the same path: they format their
 * pattern through MessageFormatter, turn the result into text with
 * LoggerFactory.convertTupleToStr, and dispatch it. The overloads that take a Throwable add its
 * trace text to the message. Each debug overload checks isDebugEnabled first, and that returns
 * false here, so debug output appears only if a subclass overrides it.
 */
package com.renrinex.android.asdk.core.log;

import android.util.Log;

import com.dallevex.security.hydeviceid.StringUtils;
import com.renrinex.android.asdk.base.ASDKPublic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultLogger implements Logger, ASDKPublic {
    /**
     * Tag for the formatted entries, fixed at construction.
     */
    public final String name;

    public DefaultLogger(@NotNull String name) {
        this.name = StringUtils.concat("asdk_", name);
    }

    /**
     * MessageFormatter splits a trailing Throwable off argArray, and its trace is printed after
     * the message with at most 20 frames; for example, warn("x={}", 3, ex) gives x=3 followed by a
     * newline and ex's trace.
     */
    public final void logVarArgs(int level, String msg, Object... argArray) {
        FormattedMessage tp = MessageFormatter.format(msg, argArray);

        String content = LoggerFactory.convertTupleToStr(tp);

        LoggerFactory.dispatch(level, name, content);
    }

    @Override
    public void debug(@Nullable String msg) {
        if (isDebugEnabled()) {
            LoggerFactory.dispatch(Log.DEBUG, name, msg);
        }
    }

    @Override
    public void error(@Nullable String msg) {
        LoggerFactory.dispatch(Log.ERROR, name, msg);
    }

    /**
     * Returns a constant false, so every debug overload returns without dispatching. The other
     * level checks return a constant true and are never consulted by the info, warn or error
     * methods.
     */
    public boolean isDebugEnabled() {
        return false;
    }

    public boolean isErrorEnabled() {
        return true;
    }

    public boolean isInfoEnabled() {
        return true;
    }

    public boolean isWarnEnabled() {
        return true;
    }

    @NotNull
    public String getName() {
        return this.name;
    }

    @Override
    public void info(@Nullable String msg) {
        LoggerFactory.dispatch(Log.INFO, name, msg);
    }

    @Override
    public void warn(@Nullable String msg) {
        LoggerFactory.dispatch(Log.WARN, name, msg);
    }

    public void error(@Nullable String format, @Nullable Object arg) {
        logSingle(Log.ERROR, format, arg);
    }

    @Override
    public void info(@Nullable String format, @Nullable Object arg) {
        logSingle(Log.INFO, format, arg);
    }

    @Override
    public void warn(@Nullable String format, @Nullable Object arg) {
        logSingle(Log.WARN, format, arg);
    }

    public void debug(@Nullable String format, @Nullable Object arg) {
        if (isDebugEnabled()) {
            logSingle(Log.DEBUG, format, arg);
        }
    }

    public void error(@Nullable String format, @Nullable Object arg1, @Nullable Object arg2) {
        logPair(Log.ERROR, format, arg1, arg2);
    }


    @Override
    public void info(@Nullable String format, @Nullable Object arg1, @Nullable Object arg2) {
        logPair(Log.INFO, format, arg1, arg2);
    }

    public void warn(@Nullable String format, @NotNull Object... argArray) {
        logVarArgs(Log.WARN, format, argArray);
    }

    /**
     * Emits two entries: a marker line, then, under this logger's tag, the message, a comma and
     * the text from convertThrowableToString. That text holds the throwable's message and at most
     * 20 frames, and a null t gives empty text, so the entry reads "msg,".
     */
    public final void logThrowable(int level, String msg, Throwable t) {
        String content = LoggerFactory.convertThrowableToString(t);

        LoggerFactory.dispatch(level, msg, "---crash---");
        LoggerFactory.dispatch(level, this.name, msg + "," + content);
    }

    public void error(@Nullable String format, @NotNull Object... argArray) {
        logVarArgs(Log.ERROR, format, argArray);
    }

    public void info(@Nullable String format, @NotNull Object... argArray) {
        logVarArgs(Log.INFO, format, argArray);
    }

    @Override
    public void warn(@Nullable String format, @Nullable Object arg1, @Nullable Object arg2) {
        logPair(Log.WARN, format, arg1, arg2);
    }

    @Override
    public void debug(@Nullable String format, @Nullable Object arg1, @Nullable Object arg2) {
        if (isDebugEnabled()) {
            logPair(Log.DEBUG, format, arg1, arg2);
        }
    }

    @Override
    public void error(@Nullable String msg, @Nullable Throwable t) {
        // Unlike info and warn with a Throwable, this writes the full trace from
        // Log.getStackTraceString after a newline, rather than the 20-frame text that logThrowable
        // builds.
        LoggerFactory.dispatch(Log.ERROR, this.name, msg + '\n' + Log.getStackTraceString(t));

    }

    @Override
    public void info(@Nullable String msg, @Nullable Throwable t) {
        logThrowable(Log.INFO, msg, t);
    }

    @Override
    public void warn(@Nullable String msg, @Nullable Throwable t) {
        logThrowable(Log.WARN, msg, t);
    }

    /**
     * Wraps the single argument in an array so it follows the same formatting path as logVarArgs.
     * If arg is a Throwable, it becomes the message's throwable instead of filling a placeholder.
     */
    public final void logSingle(int level, String msg, Object arg) {
        FormattedMessage tp = MessageFormatter.format(msg, new Object[]{arg});

        String content = LoggerFactory.convertTupleToStr(tp);

        LoggerFactory.dispatch(level, name, content);
    }

    @Override
    public void debug(@Nullable String format, @NotNull Object... argArray) {
        if (isDebugEnabled()) {
            logVarArgs(Log.DEBUG, format, argArray);
        }
    }

    @Override
    public void debug(@Nullable String msg, @Nullable Throwable t) {
        if (isDebugEnabled()) {
            logThrowable(Log.DEBUG, msg, t);
        }
    }

    public final void logPair(int level, String format, Object arg1, Object arg2) {
        FormattedMessage tp = MessageFormatter.format(format, new Object[]{arg1, arg2});

        String content = LoggerFactory.convertTupleToStr(tp);

        LoggerFactory.dispatch(level, this.name, content);
    }
}
