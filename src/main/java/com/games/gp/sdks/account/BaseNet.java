package com.games.gp.sdks.account;

import org.json.JSONObject;

/**
 * Base of the account network classes.
 */
public class BaseNet {

    /**
     * The head of a server answer: its "status" (0 when missing); null when there is no answer.
     */
    protected Protocol.Head parseProtocolHead(JSONObject resJson) {
        if (resJson == null) {
            return null;
        }
        Protocol.Head head = new Protocol.Head();
        // A missing status reads as 0, the same as an explicit 0.
        head.status = resJson.optInt("status", 0);
        return head;
    }
}
