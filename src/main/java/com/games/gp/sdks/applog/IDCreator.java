package com.games.gp.sdks.applog;

/**
 * Hands out log ids that keep rising across launches; the last one is kept through Saver.
 */
class IDCreator {
    private static final String KEY = "__last_log_id__";
    private static long lastId = -1;

    static synchronized void initCreator() {
        lastId = Saver.getLong(KEY);
    }

    static synchronized long createId() {
        // -1 marks "not loaded yet"; the first call reads the last saved id.
        if (lastId < 0) {
            initCreator();
        }
        lastId++;
        // Saved on every id, so the next launch continues above it.
        Saver.saveLong(KEY, lastId);
        return lastId;
    }
}
