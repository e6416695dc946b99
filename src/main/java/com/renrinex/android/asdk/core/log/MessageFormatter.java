/*
 * Expands {} placeholders in a log pattern with the string forms of the given arguments, in order,
 * and returns a FormattedMessage. format first splits off a trailing Throwable argument. It then
 * walks the pattern one placeholder at a time, handles backslash escapes, and hands each
 * argument's text to appendValue. appendValue prints null, arrays of every primitive type and
 * nested object arrays, and marks arrays that contain themselves instead of recursing into them
 * again.
 */
package com.renrinex.android.asdk.core.log;

import java.util.HashMap;
import java.util.Map;

public final class MessageFormatter {
    public static final FormattedMessage format(String messagePattern, Object[] argArray) {

        Throwable throwableCandidate = null;
        // Only the last element is checked. With {ex, 1}, ex stays an ordinary argument; with {1,
        // ex}, ex moves into the throwable field and {1} is left to fill the placeholders.
        if (argArray != null && argArray.length != 0) {
            Object lastEntry = argArray[argArray.length - 1];
            if (lastEntry instanceof Throwable) {
                throwableCandidate = (Throwable) lastEntry;
            }
        }

        // if we have a throwable candidate, then the array must be populated
        if (throwableCandidate != null) {
            if (argArray == null || argArray.length == 0) {
                throw new IllegalStateException("non-sensical empty or null argument array");
            }

            final int trimmedLen = argArray.length - 1;
            Object[] trimmedArray = new Object[trimmedLen];
            if (trimmedLen > 0) {
                System.arraycopy(argArray, 0, trimmedArray, 0, trimmedLen);
            }
            // The returned FormattedMessage carries this shortened array, not the caller's.
            argArray = trimmedArray;

        }

        // A null pattern skips formatting entirely. A null array returns the pattern unchanged
        // with no throwable, which can only be null in that case anyway.
        if (messagePattern == null) {
            return new FormattedMessage(null, argArray, throwableCandidate);
        } else if (argArray == null) {
            return new FormattedMessage(messagePattern, null, null);
        }

        int i = 0;
        int placeholderIndex = 0;

        StringBuilder sbuf = new StringBuilder(messagePattern.length() + 50);

        // The loop runs once per argument, not once per placeholder. Extra arguments are ignored,
        // and surplus {} pairs stay literal in the tail; for example, "{} and {}" with {7} gives
        // "7 and {}".
        for (int j = 0; j < argArray.length; j++) {
            placeholderIndex = messagePattern.indexOf("{}", i);

            if (placeholderIndex == -1) {
                // no more variables
                if (i == 0) { // this is a simple string
                    // Nothing has been consumed yet, so the pattern is returned as is; for
                    // example, "done" with {1, 2} gives "done".
                    return new FormattedMessage(messagePattern, argArray, throwableCandidate);
                } else { // add the tail string which contains no variables and return
                    sbuf.append(messagePattern, i, messagePattern.length());
                    return new FormattedMessage(sbuf.toString(), argArray, throwableCandidate);
                }
            } else {
                boolean isEscaped = placeholderIndex != 0 && messagePattern.charAt(placeholderIndex - 1) == '\\';
                // A single backslash before {} escapes it. The backslash is dropped, the brace is
                // copied literally, and j is stepped back so the same argument waits for the next
                // placeholder. Scanning resumes at the closing brace, so a\{} with argument x
                // gives a{}.
                if (isEscaped) {
                    boolean doubleEscaped = placeholderIndex >= 2 && messagePattern.charAt(placeholderIndex - 2) == '\\';
                    // With two backslashes, the first escapes the second: one backslash is kept
                    // and the placeholder is still filled, so the pattern C:\\{} with argument x
                    // gives C:\x.
                    if (doubleEscaped) { // double escape character preceding
                        // normal processing
                        sbuf.append(messagePattern, i, placeholderIndex - 1);
                        appendValue(sbuf, argArray[j], new HashMap<Object[], Object>());
                        i = placeholderIndex + 2;
                    } else {
                        // use the escape character
                        j--;
                        sbuf.append(messagePattern, i, placeholderIndex - 1);
                        sbuf.append('{');
                        i = placeholderIndex + 1;
                    }
                } else {
                    // normal processing
                    sbuf.append(messagePattern, i, placeholderIndex);
                    // A new HashMap for each placeholder means appendValue's cycle tracking starts
                    // empty for every argument.
                    appendValue(sbuf, argArray[j], new HashMap<Object[], Object>());
                    i = placeholderIndex + 2;
                }
            }
        }
        // append the characters following the last {} pair.
        sbuf.append(messagePattern, i, messagePattern.length());
        return new FormattedMessage(sbuf.toString(), argArray, throwableCandidate);
    }

    public static void appendValue(StringBuilder sbuf, Object o, Map<Object[], Object> seenMap) {
        if (o == null) {
            sbuf.append("null");
            return;
        }
        // A toString that throws is caught so one bad argument does not lose the whole log line;
        // [FAILED toString()] is printed in its place.
        if (!o.getClass().isArray()) {
            try {
                sbuf.append(o.toString());
            } catch (Throwable t) {
                sbuf.append("[FAILED toString()]");
            }

        } else {
            int lastLen;
            // Each primitive array type is printed element by element in the form [1, 2, 3], and
            // an empty array prints [].
            if (o instanceof boolean[]) {
                boolean[] array = (boolean[]) o;
                sbuf.append('[');
                lastLen = array.length;
                for (int i = 0; i < lastLen; ++i) {
                    sbuf.append(array[i]);
                    if (i != lastLen - 1) {
                        sbuf.append(", ");
                    }
                }
                sbuf.append(']');
            } else if (o instanceof byte[]) {
                byte[] array = (byte[]) o;
                sbuf.append('[');
                lastLen = array.length;
                for (int i = 0; i < lastLen; ++i) {
                    sbuf.append(array[i]);
                    if (i != lastLen - 1) {
                        sbuf.append(", ");
                    }
                }
                sbuf.append(']');
            } else if (o instanceof char[]) {
                char[] array = (char[]) o;
                sbuf.append('[');
                lastLen = array.length;
                for (int i = 0; i < lastLen; ++i) {
                    sbuf.append(array[i]);
                    if (i != lastLen - 1) {
                        sbuf.append(", ");
                    }
                }
                sbuf.append(']');
            } else if (o instanceof short[]) {
                short[] array = (short[]) o;
                sbuf.append('[');
                lastLen = array.length;
                for (int i = 0; i < lastLen; ++i) {
                    sbuf.append(array[i]);
                    if (i != lastLen - 1) {
                        sbuf.append(", ");
                    }
                }
                sbuf.append(']');
            } else if (o instanceof int[]) {
                int[] array = (int[]) o;
                sbuf.append('[');
                lastLen = array.length;
                for (int i = 0; i < lastLen; ++i) {
                    sbuf.append(array[i]);
                    if (i != lastLen - 1) {
                        sbuf.append(", ");
                    }
                }
                sbuf.append(']');
            } else if (o instanceof long[]) {
                long[] array = (long[]) o;
                sbuf.append('[');
                lastLen = array.length;
                for (int i = 0; i < lastLen; ++i) {
                    sbuf.append(array[i]);
                    if (i != lastLen - 1) {
                        sbuf.append(", ");
                    }
                }
                sbuf.append(']');
            } else if (o instanceof float[]) {
                float[] array = (float[]) o;
                sbuf.append('[');
                lastLen = array.length;
                for (int i = 0; i < lastLen; ++i) {
                    sbuf.append(array[i]);
                    if (i != lastLen - 1) {
                        sbuf.append(", ");
                    }
                }
                sbuf.append(']');
            } else if (o instanceof double[]) {
                double[] array = (double[]) o;
                sbuf.append('[');
                lastLen = array.length;
                for (int i = 0; i < lastLen; ++i) {
                    sbuf.append(array[i]);
                    if (i != lastLen - 1) {
                        sbuf.append(", ");
                    }
                }
                sbuf.append(']');
            } else {
                // Any remaining array type is an Object array. Its elements recurse through
                // appendValue, so nested arrays print as [1, [2, 3]].
                Object[] array = (Object[]) o;
                sbuf.append('[');
                // seenMap holds the arrays on the current recursion path, and arrays use identity
                // equality and identity hash codes. A self-containing array a = {1, a} therefore
                // prints [1, [...]] instead of recursing without end.
                if (!seenMap.containsKey(array)) {
                    seenMap.put(array, null);
                    lastLen = array.length;
                    for (int i = 0; i < lastLen; ++i) {
                        appendValue(sbuf, array[i], seenMap);
                        if (i != lastLen - 1) {
                            sbuf.append(", ");
                        }
                    }

                    // Removing the array after its elements are printed limits the ... marker to
                    // true cycles: the same array appearing twice side by side, as in {b, b}, is
                    // printed in full both times.
                    seenMap.remove(array);
                } else {
                    sbuf.append("...");
                }

                sbuf.append(']');
            }

        }
    }
}
