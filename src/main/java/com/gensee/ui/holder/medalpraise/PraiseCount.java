/*
 * MedalPraiseCount subtype that hands nickname, gift id and time to its parent.
 */
package com.gensee.ui.holder.medalpraise;

public class PraiseCount extends MedalPraiseCount {

    public PraiseCount(String nickName, int giftID, long time) {
        super(nickName,giftID, time);
    }


}
