/*
 * Stand-in for the VasDolly channel library's Pair (not served by any registry): a plain value pair.
 */
package com.tencent.vasdolly.common;

public final class Pair<A, B> {
    private final A first;
    private final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }
}
