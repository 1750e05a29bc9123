package com.games.gp.sdks.account;

/**
 * The logged-in account, its times from the server, and the player data the game sets.
 */
public class Global {
    /**
     * null until an account is set; readers must check for it.
     */
    public static User curAccount = null;
    public static long regTime = 0;
    public static long curTime = 0;
    public static ActivityData activityData = new ActivityData();
}
