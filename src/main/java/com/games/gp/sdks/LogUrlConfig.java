/*
 * Builds server endpoint URLs by appending paths to SERVER_ROOT at class load; changing
 * SERVER_ROOT afterwards alters none of the URLs already built.
 */
package com.games.gp.sdks;

public class LogUrlConfig {
	public static String SERVER_ROOT = "https://api.sdk-server.example/";
    public static final String URL_LOGGER = SERVER_ROOT + "apporder/addIosLog";
    public static final String URL_SEND_CRASH_LOG = SERVER_ROOT + "log/uploadErrorLog";
    public static final String URL_EVENTS_LOG = SERVER_ROOT + "log/eventsLog";
    public static String URL_HEART = SERVER_ROOT + "log/heart";
    /**点击、匹配广告推广发生时上报**/
    public static String URL_TRACKING = SERVER_ROOT + "tracking/match";


}
