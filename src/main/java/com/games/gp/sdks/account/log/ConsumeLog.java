package com.games.gp.sdks.account.log;

/**
 * Log type 2: 消费日志 (consume log).
 */
public class ConsumeLog extends BaseLog {
    public ConsumeLog() {
        // The type number LogBiz.canSend checks before a consume log is sent.
        super(2);
    }
}
