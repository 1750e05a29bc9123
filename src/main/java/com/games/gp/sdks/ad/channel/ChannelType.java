package com.games.gp.sdks.ad.channel;

/**
 * Ad channels the SDK can bid through; Null stands for an unknown channel name.
 */
public enum ChannelType {
    Null,
    admob;

    /**
     * Parses a channel name case-insensitively; an unknown or null name gives Null.
     */
    public static ChannelType paresType(String name) {
        for (ChannelType type : values()) {
            // Null is skipped so that the name "Null" does not match it; it still comes back as
            // the fallback.
            if (type != Null && type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return Null;
    }
}
