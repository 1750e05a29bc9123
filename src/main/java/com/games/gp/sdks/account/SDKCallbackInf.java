package com.games.gp.sdks.account;

/**
 * The game's side of the SDK: pushes from the SDK (mail, rewards, packs list, CD keys, pages) and
 * the getters of SDKGetterInf.
 */
public interface SDKCallbackInf extends SDKGetterInf {
    void onMailCountChanged(int mailCount);

    /**
     * Gets a mail's reward text when the player takes it in the mail dialog; the mail is marked
     * taken first.
     */
    void giveUserReward(String jsonString);

    void reduceUserItems(String jsonString);

    void commonMethod(String method, String param);

    void onGotPackListData(String jsonString);

    void onGotCDKey(String key);

    void jumpPage(String json);

    void UseUIMode(int screenMode);
}
