/*
 * Receives medal updates from MedalImpl, and supplies the local user plus the label shown instead
 * of that user's name in medal notices.
 */
package com.gensee.ui.holder.medalpraise.impl;

import com.gensee.praise.PraiseInfo;
import com.gensee.praise.PraiseUserInfo;
import com.gensee.routine.UserInfo;
import com.gensee.ui.holder.medalpraise.MedalCount;

public interface OnMedalInfoListener {
    void onNotifyMedalCount(MedalCount count);

    void onPraiseNotify(PraiseUserInfo userInfo);

    void onPraiseRecvList(PraiseInfo[] praises);

    UserInfo onGetSelf();

    String getSelfResourceMe();
}
