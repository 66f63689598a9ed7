/*
 * Per-type callbacks that MedalPraiseImpl calls after splitting service callbacks by praise type
 * and dropping the type argument.
 */
package com.gensee.ui.holder.medalpraise.impl;

import com.gensee.praise.PraiseInfo;
import com.gensee.praise.PraiseUserInfo;

public interface OnMedalPraiseSepCallback {
    void onPraiseInfo(int result, PraiseUserInfo userinfo);
    void onPraiseRecvList(int result, PraiseInfo[] praises);
    void onPraiseTotal(int result, int total);
    void onPraiseNotify(int time, PraiseUserInfo senderInfo, PraiseUserInfo receiverInfo);

}
