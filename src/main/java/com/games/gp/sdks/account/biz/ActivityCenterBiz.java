/*
 * Receives activity-center data, starts image downloads for it and forwards it to Unity as
 * messages to the SDKLinkUI object. The data text and the callback name are kept in static fields,
 * so whichever of getActData and SetOnGotActivityDataCallback runs second triggers the send. Data
 * that arrives first is replayed when the callback is registered, and a callback registered first
 * is used as soon as data arrives. sendMessageToUnity drops any message whose callback name is
 * null or empty.
 */
package com.games.gp.sdks.account.biz;

import com.games.gp.sdks.GlobalHelper;
import com.games.gp.sdks.ImageDownloader;
import com.games.gp.sdks.account.models.ActivityCenter;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityCenterBiz {

    public String iconUrl;
    public String iconPath;

    private static String _OnGotActDataCallbackName;
    private static String activityCentersdatas;
    private ImageDownloader downloader = null;
    public ArrayList<ActivityCenter> activityCenters = null;

    private static ActivityCenterBiz instance = null;

    /**
     * Created lazily on the first call, and its image downloader is built from whatever activity
     * is current at that moment.
     */
    public static ActivityCenterBiz getInstance() {

        if (instance == null) {
            instance = new ActivityCenterBiz();
        }

        return instance;
    }

    public ActivityCenterBiz() {

        downloader = new ImageDownloader( GlobalHelper.getmCurrentActivity() );
    }

    public void getActIcon(JSONObject retJson){
        try{
            // The icon path reaches Unity only if hasPic already reports the picture right after
            // getPic is asked for it; otherwise this call sends nothing. Any exception clears
            // iconUrl.
            if(retJson != null){
                if (retJson.has("icon")) {
                    iconUrl = retJson.getString("icon");
                    if(!"".equals(iconUrl)){
                        downloader.getPic( iconUrl );
                        if(downloader.hasPic(iconUrl)){
                            iconPath = downloader.getPicPath(iconUrl);
                            if(!"".equals(iconPath)) {
                                sendMessageToUnity("activityIconPath", iconPath);
                            }
                        }
                    }
                }
            }
        } catch (Exception e){e.printStackTrace(); iconUrl = "";}
    }

    public void getActData(JSONArray array){
        try {
            // A null or empty array leaves the previous data and list untouched and sends nothing.
            if( array != null && array.length() > 0 ){

                activityCentersdatas = array.toString();

                activityCenters = new ArrayList<>(array.length());
                for( int i = 0; i < array.length(); ++i ){

                    JSONObject json = array.getJSONObject(i);
                    ActivityCenter activityCenter = new ActivityCenter( json );
                    // Entries with an empty image URL are left out of activityCenters, but the
                    // message below is built from the full raw array, so Unity still receives
                    // them.
                    if( !"".equals(activityCenter.getImageUrl()) ){
                        downloader.getPic( activityCenter.getImageUrl() );
                        activityCenters.add( activityCenter );
                    }
                }

                try{
                    String msg = activityCentersdatas == null ? "" : activityCentersdatas;
                    JSONObject _json = new JSONObject();
                    _json.put( "status", 1 );
                    // Example: the array [X] is sent as {"status":1,"data":[X]}. If this wrapping
                    // fails, an empty message is sent instead.
                    _json.put( "data", new JSONArray(msg) );
                    msg = _json.toString();

                    sendMessageToUnity(_OnGotActDataCallbackName, msg);
                } catch (Throwable t) {
                    sendMessageToUnity(_OnGotActDataCallbackName, "");
                }
            }

        } catch (Exception e){
            // The stored raw text may already hold the new array even though the list is cleared
            // here.
            activityCenters = null;
            e.printStackTrace();
        }
    }

    public static void SetOnGotActivityDataCallback(String callbackName) {
        _OnGotActDataCallbackName = callbackName;

        // If wrapping fails, msg stays as the raw array text and is still sent below when it is
        // non-empty.
        String msg = activityCentersdatas == null ? "" : activityCentersdatas;
        try {
            JSONObject _json = new JSONObject();
            _json.put( "status", 1 );
            _json.put( "data", new JSONArray(msg) );
            msg = _json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Nothing is sent before any data arrives (activityCentersdatas is then null) or when it is
        // empty.
        if(activityCentersdatas != null && !"".equals(activityCentersdatas)){
            sendMessageToUnity(callbackName, msg);
        }
    }

    private static void sendMessageToUnity(String callbackName,String msg) {
        try {
            // An unset callback name means no listener is registered yet, so the message is
            // dropped. A null msg is sent as an empty string.
            if(callbackName == null || "".equals(callbackName)){
                return;
            }
            UnityPlayer.UnitySendMessage("SDKLinkUI",callbackName,msg == null?"":msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
