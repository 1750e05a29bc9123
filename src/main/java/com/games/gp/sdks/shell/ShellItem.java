package com.games.gp.sdks.shell;

/**
 * One launcher promo entry: the promoted package, its picture address, whether it is a big
 * picture, and how often it was ignored.
 */
public class ShellItem {
    /**
     * The string fields start empty, so the getters give null only after a setter was given null.
     */
    private String pgName = "";
    private String icon = "";
    private boolean bigImg = false;
    private int ignoreTime = 0;

    public String getPgName() {
        return pgName;
    }

    public void setPgName(String pgName) {
        this.pgName = pgName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isBigImg() {
        return bigImg;
    }

    public void setBigImg(boolean bigImg) {
        this.bigImg = bigImg;
    }

    /**
     * There is no setter, so the value stays at its starting 0 unless changed from outside this
     * class.
     */
    public int getIgnoreTime() {
        return ignoreTime;
    }
}
