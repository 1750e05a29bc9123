package com.games.gp.sdks.login.models;

/**
 * Outcome of a login attempt.
 */
public enum LoginStatus {
    SUCCESS,
    /**
     * Kept apart from FAIL, so callers can tell a cancel from an error.
     */
    CANCEL,
    FAIL
}
