package com.renrinex.android.asdk.core.log;

/**
 * Holds a formatted message, its arguments and the trailing
 * argument if that is a {@code Throwable}.
 *
 */
public final class FormattedMessage {
    public String message;
    public Object[] args;
    public Throwable throwable;

    /**
     * message may be null. args never includes the trailing Throwable, which is held in throwable.
     */
    public FormattedMessage(String message, Object[] args, Throwable throwable) {
        this.message = message;
        this.throwable = throwable;
        this.args = args;
    }
}
