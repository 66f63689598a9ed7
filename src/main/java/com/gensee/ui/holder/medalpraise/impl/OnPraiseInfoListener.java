/*
 * Receives praise updates from PraiseImpl: per-user counts, the local user's remaining count and
 * received totals, plus a hook for building notice text.
 */
package com.gensee.ui.holder.medalpraise.impl;

import com.gensee.praise.PraiseUserInfo;
import com.gensee.ui.holder.medalpraise.PraiseCount;

import java.util.List;

public interface OnPraiseInfoListener {
    void onNotifyPraiseCount(PraiseCount praise);
    void onNotifyPraiseCount(int count);
    void onNotifyPraiseList(List<PraiseUserInfo> praises);
    void onNotifyPraiseTotal(int total);

    String onGetPraiseNotifyMsg(long senderId, String senderName, long receiverId, String param);
}
