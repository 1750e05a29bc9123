package com.games.gp.sdks;

/**
 * Outcome of a share or a game request.
 */
public interface OnShareResult {
    void OnSuccess(Object obj);

    /**
     * obj is untyped; the receiver casts it to what the sender passes.
     */
    void OnFailed(Object obj);
}
