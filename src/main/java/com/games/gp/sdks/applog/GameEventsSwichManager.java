/*
 * Whitelist of game event names that may be uploaded. setEventSwitchs adds lowercased names from a
 * JSON array, and checkCanUpload lowercases the action and checks membership. An empty action or
 * an empty whitelist returns false, so nothing passes before switches are set. doInit has an empty
 * body.
 */
package com.games.gp.sdks.applog;

import android.text.TextUtils;

import java.util.HashSet;

import org.json.JSONArray;

public class GameEventsSwichManager {
    /**
     * Names only accumulate across calls to setEventSwitchs; nothing in this class removes them.
     */
    private static HashSet<String> openLogs = new HashSet<>();

    public static void doInit(){

    }


    public static void setEventSwitchs(JSONArray array){
        if(array == null){
            return;
        }

        try{
            for(int i=0;i<array.length();i++) {
                String n = array.getString(i);
                // Empty names are skipped. If reading an element throws, the names added before it
                // are kept.
                if (TextUtils.isEmpty(n) == false)
                    openLogs.add(n.toLowerCase());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public static boolean checkCanUpload(String action){
        if(TextUtils.isEmpty(action))return false;
        final String name = action.toLowerCase();
        if(openLogs == null || openLogs.size() == 0)return false;

        return openLogs.contains(name);
    }
}
