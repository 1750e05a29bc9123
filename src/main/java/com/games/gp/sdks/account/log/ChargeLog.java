package com.games.gp.sdks.account.log;

/**
 * Log type 3: 充值日志 (charge log).
 */
public class ChargeLog extends BaseLog {
    public ChargeLog() {
        // The type number LogBiz.canSend checks before a charge log is sent.
        super(3);
    }
}
