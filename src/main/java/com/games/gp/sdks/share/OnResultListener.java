package com.games.gp.sdks.share;

/**
 * Receives a result; SDKMainActivity hands activity results on through it.
 */
public interface OnResultListener {
    /**
     * What success and data mean is up to the sender. The listener from Init ignores success and
     * expects ActivityResultData.
     */
    void OnResult(boolean success, Object data);
}
