/*
 * MedalPraiseCount subtype that hands nickname, gift id and time to its parent.
 */
package com.gensee.ui.holder.medalpraise;

public class MedalCount extends MedalPraiseCount {

    public MedalCount(String nickName, int giftID, long time) {
        super(nickName,giftID, time);
    }


}
