package com.games.gp.sdks.account;

/**
 * A stored account. Records sort by registration time, oldest first.
 */
public class User implements Comparable<User> {
    public int uid;
    public String username;
    public String nickname;
    public long regTime;

    @Override
    public int compareTo(User another) {
        // Long.compare avoids the overflow that subtracting two times could give.
        return Long.compare(regTime, another.regTime);
    }
}
