package com.games.gp.sdks.account.log;

/**
 * Log type 1: 死亡日志 (death log).
 */
public class DeathLog extends BaseLog {
    public DeathLog() {
        // The type number LogBiz.canSend checks before a death log is sent.
        super(1);
    }
}
