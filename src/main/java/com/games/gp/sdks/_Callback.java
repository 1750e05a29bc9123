package com.games.gp.sdks;

/**
 * A callback carrying one untyped result.
 */
public interface _Callback {
    /**
     * obj is untyped; the receiver casts it to what the sender passes.
     */
    void OnResult(Object obj);
}
