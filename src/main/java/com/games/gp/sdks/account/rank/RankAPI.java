/*
 * Static entry points that Unity calls for leaderboard, PvP and filter requests. Each method logs
 * its arguments and starts a new thread. That thread makes a blocking call on the CommonRankBiz
 * singleton and hands the returned string back to Unity through UnityHelper.UnitySendMessage. Most
 * methods reply to the fixed object "SDKLinkUI" and use callbackName as the method name. getR100,
 * getCommonDataT and checkCommonFilterT instead treat the callback as the object name and use an
 * explicit or fixed method. Every call gets its own thread, so replies arrive in completion order
 * rather than call order.
 */
package com.games.gp.sdks.account.rank;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.UnityHelper;

import java.util.Arrays;

import org.json.JSONObject;

public class RankAPI {
    /**
     * Arrays.deepToString prints every vararg in order, and a null argument shows as "null", so
     * the log line cannot fail on null input.
     */
    private static void printLog(String apiname, String ...params) {
        Logger.i("call method "+apiname+" and param is "+ Arrays.deepToString(params));
    }

    /**
     * Sends msg to the method callbackName on the fixed Unity object "SDKLinkUI". A null or empty
     * name is logged and the message is dropped. Any exception from the bridge is caught here so
     * it does not end the worker thread.
     */
    private static void sendMessageToUnity(String callbackName, String msg) {
        try {
            if(callbackName == null || "".equals(callbackName)) {
                Logger.d("callbackName is null");
                return;
            }
            Logger.d("send msg to "+callbackName+" and message is "+msg);
            UnityHelper.UnitySendMessage("SDKLinkUI", callbackName, msg);
            Logger.d("send finish ");
        } catch (Exception e) {
            Logger.d("send error "+e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 更新个人竞技积分信息
     */
    public static void setPvpArchiveT(String jsonData,final String callbackName){
        printLog("setArchiveT", jsonData, callbackName);
       // A fresh thread per call keeps the blocking network request off the calling thread.
       new Thread(){
           @Override
           public void run() {
               String ret = CommonRankBiz.getInstance().setPvpArchive(jsonData);
               // Unity is called back only when both the callback name and the result are
               // non-null, so a null result from the biz layer produces no reply at all. The other
               // methods below that use sendMessageToUnity apply the same check.
               if(callbackName != null && ret != null){
                   sendMessageToUnity(callbackName, ret);
               }
           }
       }.start();
    }

    /**
     * 获得个人竞技记录
     */
    public static void getPvpArchiveT(String rank_type,String callbackName){
        printLog("getPvpArchiveT", callbackName);
        new Thread(){
            @Override
            public void run() {
                String ret = CommonRankBiz.getInstance().getPvpArchive(rank_type);
                if(callbackName != null && ret != null){
                    sendMessageToUnity(callbackName, ret);
                }
            }
        }.start();
    }

    /**
     * 获得竞技积分排行榜
     * @param getOldRank 为true时获取上次排名
     */
    public static void getPvpRankT(final String rank_type, final int start, final int end,final boolean getOldRank,String callbackName) {
        printLog("getPvpRankT", rank_type, ""+start, ""+end, ""+getOldRank, callbackName);
        new Thread(){
            @Override
            public void run() {
                // start, end and getOldRank are passed through unchanged. When getOldRank is true
                // the previous ranking is requested, not the current one.
                String ret = CommonRankBiz.getInstance().getPvpRank(rank_type, start, end, getOldRank);
                if(callbackName != null && ret != null){
                    sendMessageToUnity(callbackName, ret);
                }
            }
        }.start();
    }

    /**
     * 更新排名积分
     */
    public static void setPvpRankT(final String rank_type, final float scoreChange ,String callbackName) {
        printLog("addPvpScoreT", rank_type, ""+scoreChange, callbackName);
        new Thread(){
            @Override
            public void run() {
                String ret = CommonRankBiz.getInstance().setPvpRank(rank_type, scoreChange);
                if(callbackName != null && ret != null){
                    sendMessageToUnity(callbackName, ret);
                }
            }
        }.start();
    }

    /**
     * 获取自己的宿敌信息
     */
    public static void getPvpRivalT(final String rank_type,final String fuid ,String callbackName) {
        printLog("getPvpRivalT", rank_type, fuid, callbackName);
        new Thread(){
            @Override
            public void run() {
                String ret = CommonRankBiz.getInstance().getPvpRival(rank_type, fuid);
                if(callbackName != null && ret != null){
                    sendMessageToUnity(callbackName, ret);
                }
            }
        }.start();
    }

    /**
     * 获得竞技附近的人使用
     */
    public static void getPvpNearUsersT(final String rank_type, final float score,String callbackName) {
        printLog("getPvpUserListT", rank_type, ""+score, callbackName);
        new Thread(){
            @Override
            public void run() {
                String ret = CommonRankBiz.getInstance().getPvpNearUsers(rank_type, score);
                if(callbackName != null && ret != null){
                    sendMessageToUnity(callbackName, ret);
                }
            }
        }.start();
    }

    /**
     * 设置排名信息，用作Unity调用
     * @param rank_type     排行榜类型
     * @param score         排名积分
     * @param score_ext     排名次级积分
     * @param black_ext_rules 黑名单规则
     * @param callbackName  回调
     */
    public static void setRanksT(final String rank_type, final float score, final float score_ext, final String black_ext_rules, String callbackName){
        // This overload forwards to the six-argument version with an empty userInfo string.
        setRanksT(rank_type,score,score_ext,"",black_ext_rules,callbackName);
    }

    /**
     * 设置排名信息，用作Unity调用
     * @param rank_type     排行榜类型
     * @param score         排名积分
     * @param score_ext     排名次级积分
     * @param userInfo      个人信息
     * @param black_ext_rules 黑名单规则
     * @param callbackName  回调
     */
    public static void setRanksT(final String rank_type, final float score, final float score_ext,final String userInfo, final String black_ext_rules, final String callbackName){
        printLog("setRanksT", rank_type, ""+score, ""+score_ext,black_ext_rules, callbackName);
        new Thread(){
            @Override
            public void run() {
                // userInfo reaches setRanks but is not part of the log line above.
                String ret = CommonRankBiz.getInstance().setRanks(rank_type,score,score_ext,userInfo,black_ext_rules);
                if(callbackName != null && ret != null){
                    sendMessageToUnity(callbackName, ret);
                }
            }
        }.start();
    }

    /**
     * 获取当前积分的排名信息用作Unity调用
     * @param rank_type     排行榜类型
     * @param limit         当前排名向上向下查询的最大数量
     * @param callbackName  回调
     */
    public static void getRanksT(final String rank_type, final int limit, final String black_ext_rules,final String callbackName){
        printLog("setRanksT", rank_type, "" + limit, black_ext_rules,callbackName);
        new Thread(){
            @Override
            public void run() {
                String ret = CommonRankBiz.getInstance().getRanks(rank_type,limit,black_ext_rules);
                if(callbackName != null && ret != null){
                    sendMessageToUnity(callbackName, ret);
                }
            }
        }.start();
    }

    /**
     * Unlike the methods above, callbackName here is the Unity object and methodName the method on
     * it. The result is forwarded without a null check.
     */
    public static void getR100(final String rank_type, final String callbackName, final String methodName) {
        printLog("getR100", rank_type, callbackName);
        new Thread() {
            @Override
            public void run() {
                String ret = CommonRankBiz.getInstance().getR100(rank_type);
                UnityHelper.UnitySendMessage(callbackName, methodName, ret);
            }
        }.start();
    }

    public static void getCommonDataT(final String action, String param ,final String callbackName){
        printLog("getCommonDataT", callbackName);
        new Thread(){
            @Override
            public void run(){
                // action selects the request and is also copied into the reply below.
                String ret = CommonRankBiz.getInstance().getCommonData(action, param);
                if(callbackName != null && ret != null){
                    try{
                        // The reply is parsed as a JSON object and tagged with actionCode set to
                        // action; for example, {"a":1} with action "x" becomes
                        // {"a":1,"actionCode":"x"}. If ret is not a JSON object, the exception is
                        // printed and the untouched string is sent instead.
                        JSONObject oj = new JSONObject(ret);
                        oj.put("actionCode",action);
                        ret = oj.toString();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // callbackName is used as the Unity object here, and the method is always
                    // "OnResult".
                    UnityHelper.UnitySendMessage(callbackName,"OnResult",ret);
                }
            }
        }.start();
    }
    /**
     * 检测文字是否符合标准，结果通过OnResult回调
     */
    public static void checkCommonFilterT(String type,String param ,final String callbackObjectName){
        printLog("checkCommonFilterT", callbackObjectName);
        new Thread(){
            @Override
            public void run(){
                String ret = CommonRankBiz.getInstance().checkCommonFilter(type, param);
                // The filter result goes to OnResult on callbackObjectName without a null check.
                UnityHelper.UnitySendMessage(callbackObjectName,"OnResult",ret);
            }
        }.start();
    }
}
