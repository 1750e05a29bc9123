package com.games.gp.sdks.applog;

import org.json.JSONObject;

/**
 * Reads a cached log back into its type.
 */
class LogHelper {
    /** The log the JSON holds, or null for an unknown type. */
    static ILog parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        switch (json.optInt("logType", 0)) {
            // Type 5 is the only known type. A new ILog type needs a case here, or its cached
            // entries read back as null.
            case 5:
                return new GameLog(json);
            default:
                return null;
        }
    }
}
