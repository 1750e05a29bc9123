package com.games.gp.sdks.login.plats;

/**
 * The login platforms; NULL means no login is remembered.
 */
public enum LoginPlat {
    /**
     * An enum value, not Java null; compare against LoginPlat.NULL.
     */
    NULL,
    Google,
    Facebook
}
