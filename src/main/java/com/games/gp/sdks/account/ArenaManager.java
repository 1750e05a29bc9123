/*
 * Each call runs one PlaneBiz request on a new background thread and passes the returned string
 * unchanged to the Unity object named by callback, always through its "OnResult" method. Calls are
 * independent, so results of several calls can arrive in any order.
 */
package com.games.gp.sdks.account;

import com.games.gp.sdks.UnityHelper;

public class ArenaManager {

    //获取自主挑战对手
    public static void getArenaList(final String callback) {
        new Thread() {
            public void run() {
                String result = PlaneBiz.getInstance().getArenaList();
                UnityHelper.UnitySendMessage(callback, "OnResult", result);
            }
        }.start();
    }

    //刷新对手
    public static void getArenaRival(final String callback) {
        new Thread() {
            public void run() {
                String result = PlaneBiz.getInstance().getArenaRival();
                UnityHelper.UnitySendMessage(callback, "OnResult", result);
            }
        }.start();

    }

    //提交自主挑战结果
    public static void submitArenaResult(final String rival_uid, final String is_win,
                                         final String my_score, final String rival_score, final String callback) {
        new Thread() {
            public void run() {
                // The score and win values are passed to PlaneBiz as the strings received, with no
                // parsing here.
                String result = PlaneBiz.getInstance().submitArenaResult(rival_uid, is_win, my_score, rival_score);
                UnityHelper.UnitySendMessage(callback, "OnResult", result);
            }
        }.start();

    }

}
