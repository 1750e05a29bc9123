package com.games.gp.sdks.account;

/**
 * Told when the mail dialog closes.
 */
public interface MailCloseListener {
    /**
     * Called from MailDialog's dismiss listener, once per dismiss.
     */
    void onClose();
}
