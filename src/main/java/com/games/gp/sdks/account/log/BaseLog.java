package com.games.gp.sdks.account.log;

import android.text.TextUtils;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ThreadPool;
import com.games.gp.sdks.account.PlaneBiz;

import org.json.JSONObject;

/**
 * One game log: the setters fill its fields, sendLog posts them with the log type and the local
 * time. The fields stay after a send, until LogBiz.initLog makes a new log of the type.
 */
public abstract class BaseLog {
    /**
     * The number LogBiz.canSend checks and the value posted as "logType".
     */
    protected final int logType;
    /**
     * Shared by every send of this object; each setter overwrites its key.
     */
    protected final JSONObject data = new JSONObject();

    protected BaseLog(int logType) {
        this.logType = logType;
    }

    /**
     * A put that throws is only logged, so the caller never sees the failure and the log still
     * sends without that field.
     */
    protected void set(String key, Object value) {
        try {
            data.put(key, value);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    /**
     * Sent only where the log switches fetched at login allow this type. The post runs on the
     * thread pool; a failed post is kept in LogCache. A non-empty callback names the "SDKLinkUI"
     * method that gets the answer.
     */
    public void sendLog(final String callback) {
        if (!LogBiz.canSend(logType)) {
            Logger.i("log type " + logType + " is switched off");
            return;
        }
        final String log;
        try {
            // Copied so that "logType" and "time" never land in data, and so that a setter called
            // after sendLog cannot change the string already queued.
            JSONObject obj = new JSONObject(data.toString());
            obj.put("logType", logType);
            // Milliseconds, unlike the seconds in the applog logs.
            obj.put("time", System.currentTimeMillis());
            log = obj.toString();
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return;
        }
        ThreadPool.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String ret = PlaneBiz.getInstance().addRechargeLog(callback, log);
                // An empty answer counts as a failure. A cached log is later resent without this
                // callback.
                if (TextUtils.isEmpty(ret)) {
                    LogCache.add(log);
                }
            }
        });
    }

    /**
     * The key names are the field names the server receives, so renaming a key changes the sent
     * field.
     */
    public void setScore(int i) {
        set("score", i);
    }

    public void setDistance(int i) {
        set("distance", i);
    }

    /**
     * Writes the key "roadName".
     */
    public void setDeadRoadName(int i) {
        set("roadName", i);
    }

    public void setRevieveCount(int i) {
        set("revieveCount", i);
    }

    public void setItemCosts(String i) {
        set("itemCosts", i);
    }

    public void setDiamondNum(int i) {
        set("diamondNum", i);
    }

    public void setResult(int i) {
        set("result", i);
    }

    public void setItems(String i) {
        set("items", i);
    }

    public void setGameStar(int i) {
        set("gameStar", i);
    }

    public void setCoinCollection(int i) {
        set("coinCollection", i);
    }

    public void setGameTime(int i) {
        set("gameTime", i);
    }

    public void setPath(int i) {
        set("path", i);
    }

    public void setHeroId(String i) {
        set("heroId", i);
    }

    public void setParam(String i) {
        set("param", i);
    }

    public void setParam2(String i) {
        set("param2", i);
    }

    public void setItemId(int i) {
        set("itemId", i);
    }

    public void setMaxLevel(int i) {
        set("maxLevel", i);
    }

    public void setCardNum(int i) {
        set("cardNum", i);
    }

    /**
     * A NaN or infinite value makes the put throw, so "money" is left out.
     */
    public void setMoney(float i) {
        set("money", i);
    }

    public void setChargeId(int i) {
        set("chargeId", i);
    }

    public void setLevel(int i) {
        set("level", i);
    }

    public void setType(int i) {
        set("type", i);
    }

    public void setFrom(String i) {
        set("from", i);
    }

    public void setTo(String i) {
        set("to", i);
    }

    public void setRemark(String i) {
        set("remark", i);
    }
}
