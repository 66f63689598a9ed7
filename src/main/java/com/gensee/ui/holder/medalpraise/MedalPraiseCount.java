/*
 * Holds a name, a count and a user id set at construction. All three can be replaced through
 * setters, but only the count can be read back.
 */
package com.gensee.ui.holder.medalpraise;

/**
 * Received count of one user for a medal or praise type.
 */
public class MedalPraiseCount {
    private String name;
    private int count;
    private long userid;

    public MedalPraiseCount(String name, int count, long userid) {
        this.name = name;
        this.count = count;
        this.userid = userid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }
}
