package com.games.gp.sdks.account.log;

/**
 * Log type 8: 界面日志 (page log).
 */
public class PageLog extends BaseLog {
    public PageLog() {
        // The type number LogBiz.canSend checks before a page log is sent.
        super(8);
    }
}
