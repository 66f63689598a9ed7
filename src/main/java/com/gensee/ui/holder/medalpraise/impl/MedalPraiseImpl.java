/*
 * Routes callbacks from one MedalPraise service to either a MedalImpl or a PraiseImpl, chosen by
 * the praise type string, and exposes request methods on that service. The service gets this
 * object as its callback when the router is built, so handlers can be attached later through the
 * setters. Callbacks arriving before a handler is set are logged and otherwise dropped.
 */
package com.gensee.ui.holder.medalpraise.impl;

import com.gensee.callback.IMedalPraiseCallback;
import com.gensee.praise.PraiseInfo;
import com.gensee.praise.PraiseUserInfo;
import com.gensee.service.IMedalPraise;
import com.gensee.service.MedalPraise;
import com.gensee.utils.GenseeLog;

public class MedalPraiseImpl implements IMedalPraiseCallback {
    private static final String TAG = "MedalPraiseImpl";
    /**
     * Number of entries requested for each received list.
     */
    private static int rankSize = 100;//rank list size
    /**
     * These are read only while the field initializer builds medalPraise, so changing them affects
     * only routers created afterwards.
     */
    public static int MEDAL_COUNT = 10000;
    public static int PRAISE_COUNT = 10;

    private MedalPraise medalPraise = new MedalPraise(this, MEDAL_COUNT, PRAISE_COUNT);
    private MedalImpl medalImpl;
    private PraiseImpl praiseImpl;

    public IMedalPraise getMedalPraise() {
        return medalPraise;
    }

    public void setMedalImpl(MedalImpl medalImpl) {
        this.medalImpl = medalImpl;
    }

    public MedalImpl getMedalImpl() {
        return medalImpl;
    }

    public PraiseImpl getPraiseImpl() {
        return praiseImpl;
    }

    public void setPraiseImpl(PraiseImpl praiseImpl) {
        this.praiseImpl = praiseImpl;
    }

    public boolean isPraiseEnable() {
        return medalPraise.isPraiseEnable();
    }

    @Override
    public void onPraiseInfo(int result, String praiseType, PraiseUserInfo userinfo) {
        GenseeLog.i(TAG, "onPraiseInfo result = " + result + " praiseType = " + praiseType + " userInfo = " + userinfo);
        // Only the exact string "medal" selects the medal handler; every other type, such as the
        // "favour" used for totals below, goes to praiseImpl.
        if (praiseType.equals("medal")) {
            if (medalImpl != null) {
                medalImpl.onPraiseInfo(result, userinfo);
            }
        } else {
            if (praiseImpl != null) {
                praiseImpl.onPraiseInfo(result, userinfo);
            }
        }
    }

    @Override
    public void onPraiseTotal(int result, String praiseType, int total) {
        GenseeLog.i(TAG, "onPraiseTotal result = " + result + " praiseType = " + praiseType + " total = " + total);
        if (praiseType.equals("medal")) {
            if (medalImpl != null) {
                medalImpl.onPraiseTotal(result, total);
            }
        } else {
            if (praiseImpl != null) {
                praiseImpl.onPraiseTotal(result, total);
            }
        }
    }

    @Override
    public void onPraiseRecvList(int result, String praiseType, PraiseInfo[] praises) {
        GenseeLog.i(TAG, "onPraiseRecvList result = " + result + " praiseType = " + praiseType + " praises = " + praises);
        if (praiseType.equals("medal")) {
            // A null array is not passed on the medal side because MedalImpl reads its length; the
            // praise side receives it as is.
            if (medalImpl != null && praises != null) {
                medalImpl.onPraiseRecvList(result, praises);
            }
        } else {
            if (praiseImpl != null) {
                praiseImpl.onPraiseRecvList(result, praises);
            }
        }
    }

    /**
     * Batch send results reach neither handler.
     */
    @Override
    public void onSendPraiseInBatch(int result, String praiseType, PraiseUserInfo userinfo) {

    }

    @Override
    public void onPraiseNotify(String praiseType, boolean isbatch, int time, PraiseUserInfo senderInfo,
                               PraiseUserInfo receiverInfo, String extra) {
        GenseeLog.i(TAG, "onPraiseNotify praiseType = " + praiseType + " time = " + time + " senderInfo = " + senderInfo + " receiverInfo = " + receiverInfo);
        // The isbatch flag and extra string are neither logged nor passed on; only time and the
        // two user records reach the handler.
        if (praiseType.equals("medal")) {
            if (medalImpl != null) {
                medalImpl.onPraiseNotify(time, senderInfo, receiverInfo);
            }
        } else {
            if (praiseImpl != null) {
                praiseImpl.onPraiseNotify(time, senderInfo, receiverInfo);
            }
        }
    }

    /**
     * Requests the "favour" total, whose answer returns through onPraiseTotal to praiseImpl.
     */
    public void getPraiseTotal() {
        if (medalPraise != null) {
            medalPraise.getPraiseTotal("favour");
        }
    }

    public void getMeadlTotal() {
        if (medalPraise != null) {
            medalPraise.getPraiseTotal("medal");
        }
    }

    /**
     * The type passed decides which handler later receives the list, as routed in
     * onPraiseRecvList.
     */
    public void getPraiseRecvList(String praiseType) {
        if (medalPraise != null) {
            medalPraise.getPraiseRecvList(praiseType, rankSize);
        }
    }
}
