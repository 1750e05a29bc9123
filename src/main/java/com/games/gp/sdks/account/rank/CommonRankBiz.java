/*
 * Each public method pairs its arguments with fixed JSON keys and passes them to the private post
 * helper, which builds one JSON object and sends it with GPHttp.postString to an address taken
 * from URLConfig. Apart from the singleton, the class holds no fields, so calls share no state and
 * can run in any order.
 */
package com.games.gp.sdks.account.rank;

import com.games.gp.sdks.GPHttp;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.URLConfig;

import org.json.JSONObject;

/**
 * Blocking posts for the pvp archive and ranks, the level ranks, the common interface and the
 * word filter. The user goes with the basic params; each call returns the server's answer text,
 * or "" when the post fails.
 */
public class CommonRankBiz {
    /**
     * Created on the first getInstance call and then reused by every caller.
     */
    private static CommonRankBiz instance = null;

    public static CommonRankBiz getInstance() {
        if (instance == null) {
            instance = new CommonRankBiz();
        }
        return instance;
    }

    /**
     * Builds the request from key/value pairs; a failed put is logged and left out.
     */
    private String post(String url, Object... keyValues) {
        JSONObject json = new JSONObject();
        // Arguments are read two at a time as key then value, and i + 1 must stay in range, so a
        // trailing key with no value is skipped; for example, five arguments give two puts and
        // ignore the fifth.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            try {
                // Each key is cast to String, so a non-String key throws ClassCastException; the
                // catch below logs that and skips the pair like any other failed put.
                json.put((String) keyValues[i], keyValues[i + 1]);
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
        }
        // Every call here passes an empty string as the second argument, so each request differs
        // only in its address and JSON body.
        return GPHttp.postString(url, "", json);
    }

    public String setPvpArchive(String jsonData) {
        return post(URLConfig.getURL_COMMON_PVP_RANK_setArchive(), "data", jsonData);
    }

    public String getPvpArchive(String rank_type) {
        return post(URLConfig.getURL_COMMON_PVP_RANK_getArchive(), "rank_type", rank_type);
    }

    public String getPvpRank(String rank_type, int start, int end, boolean getOldRank) {
        // old_rank goes as the number 1 or 0 rather than a JSON boolean; for example, getOldRank
        // true puts old_rank 1.
        return post(URLConfig.getURL_COMMON_PVP_RANK_getRank(), "rank_type", rank_type,
                "start", start, "end", end, "old_rank", getOldRank ? 1 : 0);
    }

    public String setPvpRank(String rank_type, float scoreChange) {
        // The change is sent under the key score, the same key that setRanks and getPvpNearUsers
        // use for an absolute score.
        return post(URLConfig.getURL_COMMON_PVP_RANK_setRank(), "rank_type", rank_type,
                "score", scoreChange);
    }

    public String getPvpRival(String rank_type, String fuid) {
        return post(URLConfig.getURL_COMMON_PVP_RANK_getPvpRival(), "rank_type", rank_type,
                "fuid", fuid);
    }

    public String getPvpNearUsers(String rank_type, float score) {
        return post(URLConfig.getURL_COMMON_PVP_RANK_getNearUsers(), "rank_type", rank_type,
                "score", score);
    }

    public String setRanks(String rank_type, float score, float score_ext, String userInfo, String black_ext_rules) {
        // A null userInfo or black_ext_rules drops that key from the request, because
        // JSONObject.put with a null value removes the mapping instead of storing it.
        return post(URLConfig.getURL_COMMON_RANK_setRanks(), "rank_type", rank_type,
                "score", score, "score_ext", score_ext, "user_info", userInfo,
                "black_ext_rules", black_ext_rules);
    }

    public String getRanks(String rank_type, int limit, String black_ext_rules) {
        return post(URLConfig.getURL_COMMON_RANK_getRanks(), "rank_type", rank_type,
                "limit", limit, "black_ext_rules", black_ext_rules);
    }

    public String getR100(String rank_type) {
        return post(URLConfig.getURL_COMMON_RANK_getR100(), "rank_type", rank_type);
    }

    public String getCommonData(String action, String param) {
        // action and param pass through unchanged, so the server alone decides what each action
        // means.
        return post(URLConfig.getURL_COMMON_PVP_RANK_commonInterface(), "action", action,
                "param", param);
    }

    public String checkCommonFilter(String type, String param) {
        return post(URLConfig.getURL_COMMON_PVP_Filter(), "type", type, "param", param);
    }
}
