package com.games.gp.sdks.exit;

import java.util.ArrayList;

/**
 * The exit promotion entries loaded by ExitPushManager.
 */
public class ExitPushData {
    public ArrayList<ExitPushItem> items;
    /**
     * Both lists stay null until filled; nothing here creates them.
     */
    public ArrayList<ExitPushItem> mores;
}
