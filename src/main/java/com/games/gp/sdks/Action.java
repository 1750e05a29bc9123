package com.games.gp.sdks;

/**
 * A callback carrying one result value.
 */
public interface Action<T> {
    /**
     * T is the result type, e.g. Action<Boolean> for checkHost's yes-or-no outcome.
     */
    void onResult(T value);
}
