package com.games.gp.sdks.ad.models;

/**
 * Ad types by the number the game uses: 1 interstitial, 2 rewarded video, 3 banner.
 */
public enum PushType {
    Null(0),
    AD(1),
    Video(2),
    Banner(3);

    /**
     * The number the game passes in. Parse(0) gives Null, the same as an unknown number.
     */
    public final int value;

    PushType(int value) {
        this.value = value;
    }

    /**
     * An unknown number gives Null.
     */
    public static PushType Parse(int value) {
        for (PushType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return Null;
    }
}
