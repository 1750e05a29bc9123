package com.games.gp.sdks.account;

/**
 * A server answer: the head with its status, and the parsed body (null unless the status is
 * positive).
 */
public class Protocol<T> {
    public Head head;
    /**
     * Null for a failed status, so check it before use.
     */
    public T body;

    public static class Head {
        public int status;
    }
}
