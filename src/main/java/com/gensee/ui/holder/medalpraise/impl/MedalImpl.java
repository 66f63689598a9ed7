/*
 * Keeps per-user medal counts and relays medal events from the praise service to an optional
 * OnMedalInfoListener. MedalPraiseImpl calls these callbacks. onPraiseInfo and onPraiseNotify both
 * feed processMedalCount, which refreshes only users already placed in medalCountMap by
 * getMedalCountByUserId. A notify also posts an RxBus OnMedalNotify event with a display name, and
 * sets a has-data flag that received lists set from their length. Listener calls made while no
 * listener is set are dropped.
 */
package com.gensee.ui.holder.medalpraise.impl;

import com.gensee.praise.PraiseInfo;
import com.gensee.praise.PraiseUserInfo;
import com.gensee.routine.UserInfo;
import com.gensee.rx.RxBus;
import com.gensee.rx.RxEvent;
import com.gensee.ui.holder.medalpraise.MedalCount;
import com.gensee.utils.GenseeLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class MedalImpl implements OnMedalPraiseSepCallback {

    private String TAG = "MedalImpl";
    /**
     * Each received list sets this to whether it had entries, and any notify with a receiver
     * forces it true.
     */
    private AtomicBoolean isHaveData = new AtomicBoolean(false);
    private Map<Long, MedalCount> medalCountMap = new ConcurrentHashMap<>();
    private OnMedalInfoListener onMedalInfoListener;

    /**
     * Creates a placeholder with an empty name and -1 count and id on first request, so a caller
     * asking for user 42 before any event gets that placeholder, and later events for 42 update
     * the same object in place.
     */
    public MedalCount getMedalCountByUserId(Long userid){
        if (!medalCountMap.containsKey(userid)) {
            medalCountMap.put(userid, new MedalCount("", -1, -1));
        }
        return medalCountMap.get(userid);
    }

    public void setOnMedalInfoListener(OnMedalInfoListener onMedalInfoListener) {
        this.onMedalInfoListener = onMedalInfoListener;
    }


    @Override
    public void onPraiseInfo(int result, PraiseUserInfo userinfo) {
        GenseeLog.i(TAG, "onPraiseInfo medal-> result=[" + result + "],userinfo=[" + userinfo + "]");

        if (userinfo != null) {
            processMedalCount(userinfo);
        }
    }

    @Override
    public void onPraiseRecvList(int result, PraiseInfo[] praises) {
        if (null != onMedalInfoListener) {
            onMedalInfoListener.onPraiseRecvList(praises);
        }
        // An empty array clears the flag even after earlier notifies set it.
        isHaveData.set(praises.length > 0);
    }

    public boolean isHaveData() {
        return isHaveData.get();
    }

    @Override
    public void onPraiseNotify(int time, PraiseUserInfo senderInfo, PraiseUserInfo receiverInfo) {
        GenseeLog.i(TAG, "onPraiseNotify medal-> time=[" + time + "],senderInfo=[" + senderInfo + "],receiverInfo=["
                + receiverInfo + "]");

        if (receiverInfo == null) {
            return;
        }
        String name = receiverInfo.getUserName();
        if (null != onMedalInfoListener) {
            UserInfo userInfo = onMedalInfoListener.onGetSelf();
            if (null != userInfo) {
                long myId = userInfo.getId();
                // When the receiver is the local user, the listener's own label replaces the
                // server-supplied name in the posted event.
                if (myId == receiverInfo.getUserId()) {
                    name = onMedalInfoListener.getSelfResourceMe();
                }
            }
        }
        long count = 0;
        if (medalCountMap.containsKey(receiverInfo.getUserId())) {
            count = medalCountMap.get(receiverInfo.getUserId()).getCount();
        }
        long recv = receiverInfo.getRecv();
        RxBus.getInstance().post(new RxEvent.OnMedalNotify(name, receiverInfo.getUserId()));

        if (receiverInfo != null) {
            processMedalCount(receiverInfo);
            isHaveData.set(true);

            if (null != onMedalInfoListener) {
                onMedalInfoListener.onPraiseNotify(receiverInfo);
            }
        }
    }

    /**
     * Users never registered through getMedalCountByUserId are ignored here, so no listener
     * callback fires for them.
     */
    private void processMedalCount(PraiseUserInfo praise) {
        if (medalCountMap.containsKey(praise.getUserId())) {
            MedalCount medalCount = medalCountMap.get(praise.getUserId());
            if (medalCount == null) {
                medalCount = new MedalCount(praise.getUserName(), praise.getRecv(), praise.getUserId());
                medalCountMap.put(praise.getUserId(), medalCount);
            } else {
                medalCount.setName(praise.getUserName());
                medalCount.setCount(praise.getRecv());
                medalCount.setUserid(praise.getUserId());
            }

            if (null != onMedalInfoListener) {
                onMedalInfoListener.onNotifyMedalCount(medalCount);
            }
        }
    }

    @Override
    public void onPraiseTotal(int result, int total) {

    }
}
