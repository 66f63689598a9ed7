/*
 * Carries one ranked row: the wrapped UserInfo read through getUserInfo, an exit flag, a medal
 * count and a join order.
 */
package com.gensee.ui.holder.medalpraise;

import com.gensee.routine.UserInfo;

public class UserLnfoBean extends UserInfo {

    boolean isExit;

    /**
     * Order of insertion into the holder's row list, used to break ties between equal medal
     * counts.
     */
    int joinIndex;

    public int getMedlCount() {
        return medlCount;
    }

    int medlCount;

    public boolean isExit() {
        return isExit;
    }

    public void setExit(boolean exit) {
        isExit = exit;
    }

    public int getJoinIndex() {
        return joinIndex;
    }

    public void setJoinIndex(int joinIndex) {
        this.joinIndex = joinIndex;
    }

    public void setMedlCount(int medlCount) {
        this.medlCount = medlCount;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    private UserInfo userInfo;

}
