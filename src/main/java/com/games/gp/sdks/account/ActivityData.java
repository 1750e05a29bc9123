/*
 * A plain mutable holder of six player values; Global.activityData keeps one shared instance of
 * it. The ints start at 0 and the two strings at "", so readers see no null unless a setter is
 * passed one. The setters only replace values, with no checks and no synchronization.
 */
package com.games.gp.sdks.account;

/**
 * The player data the game sets through RALVATIX.setPlayer*; the rank and activity posts read it.
 */
public class ActivityData {
    private int score;
    private String data = "";
    private int dayCharge;
    private int totalPrice;
    private int level;
    private String dropCount = "";

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getDayCharge() {
        return dayCharge;
    }

    public void setDayCharge(int dayCharge) {
        this.dayCharge = dayCharge;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getDropCount() {
        return dropCount;
    }

    public void setDropCount(String dropCount) {
        this.dropCount = dropCount;
    }
}
