package com.games.gp.sdks.account;

/**
 * What the game hands the SDK on request: its user data and the data the activity pages need.
 */
public interface SDKGetterInf {
    /**
     * Sent as userData by UserImpl.uploadUserRankData.
     */
    String getUserData();

    ActivityData GetActivityNeedData();

    String GetActivityNeedDataJson();
}
