package com.games.gp.sdks;

/**
 * Hooks the SDK calls back into the host: remote parameters and login, registration and pack-list
 * outcomes.
 */
public interface IConnect {
    /**
     * defValue is returned when the host has no value for key.
     */
    String getRemoteStringParam(String key, String defValue);

    void onLoginResult(boolean success);

    void onRegResult(boolean success);

    void onGotPacksList(String result);
}
