/*
 * Tracks the local user's remaining praise allowance, per-user received counts, and a buffer for
 * merging incoming praise notices. Info and notify callbacks compare ids with PlayerLive's current
 * self to decide when to update the allowance. The allowance is then broadcast over RxBus as an
 * enable flag and passed to the listener. Per-user counts refresh only for ids registered through
 * getPraiseCountByUserId. Buffered notices flush one second after the first is added.
 */
package com.gensee.ui.holder.medalpraise.impl;

import com.gensee.core.PlayerLive;
import com.gensee.praise.PraiseInfo;
import com.gensee.praise.PraiseUserInfo;
import com.gensee.routine.UserInfo;
import com.gensee.rx.RxBus;
import com.gensee.rx.RxEvent;
import com.gensee.ui.holder.medalpraise.PraiseCount;
import com.gensee.utils.GenseeLog;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PraiseImpl implements OnMedalPraiseSepCallback {
    private static final int PRAISE_DELAY_TIMER = 1;

    private static final String TAG = "PraiseImpl";
    /**
     * Copied from the server's remain value; every enable check tests it above zero.
     */
    private AtomicInteger selfPraiseCount = new AtomicInteger(0);
    private List<RxEvent.OnPraiseNotify> praiseNotifys = new ArrayList();
    private Map<Long, PraiseCount> praiseCountMap = new ConcurrentHashMap<>();
    private OnPraiseInfoListener onPraiseInfoListener;

    public boolean isPraiseCountEnough() {
        return selfPraiseCount.get() > 0;
    }

    /**
     * Registers a placeholder with an empty name and -1 count and id on first request; later
     * events update that same object in place.
     */
    public PraiseCount getPraiseCountByUserId(Long userid){
        if (!praiseCountMap.containsKey(userid)) {
            praiseCountMap.put(userid, new PraiseCount("", -1, -1));
        }
        return praiseCountMap.get(userid);
    }

    public void setOnPraiseInfoListener(OnPraiseInfoListener onPraiseInfoListener) {
        this.onPraiseInfoListener = onPraiseInfoListener;
    }

    @Override
    public void onPraiseInfo(int result, PraiseUserInfo userinfo) {
        GenseeLog.i(TAG, "onPraiseInfo praise-> result=[" + result + "],userinfo=[" + userinfo + "]");

        if (userinfo != null) {
            UserInfo myInfo = PlayerLive.getIns().getSelf();
            //user maybe is null
            if (null != myInfo && userinfo.getUserId() == myInfo.getId()) {
                RxBus.getInstance().post(new RxEvent.OnPraiseCountNotify(userinfo.getRemain(), userinfo.getUserId()));
                selfPraiseCount.set(userinfo.getRemain());

                onNotifyPraiseCountChanged();
            }

            processPraiseCount(userinfo);
        }
    }

    @Override
    public void onPraiseTotal(int result, int total) {
        if (null != onPraiseInfoListener) {
            onPraiseInfoListener.onNotifyPraiseTotal(total);
        }
    }

    public int getSelfPraiseCount() {
        return selfPraiseCount.get();
    }

    public boolean isSelfHavePraiseCount() {
        return selfPraiseCount.get() > 0;
    }

    @Override
    public void onPraiseNotify(int time, PraiseUserInfo senderInfo, PraiseUserInfo receiverInfo) {
        GenseeLog.i(TAG, "onPraiseNotify praise-> receiverInfo = [" + receiverInfo + "]");

        if (senderInfo != null) {
            UserInfo userInfo = PlayerLive.getIns().getSelf();
            if (null != userInfo) { //user maybe is null
                long myId = userInfo.getId();
                if (myId == senderInfo.getUserId()) {
                    // A sender equal to the local user means this praise came from us, so its
                    // remain value becomes the allowance.
                    RxBus.getInstance().post(new RxEvent.OnPraiseCountNotify(senderInfo.getRemain(), senderInfo.getUserId()));
                    selfPraiseCount.set(senderInfo.getRemain());
                    onNotifyPraiseCountChanged();
                }
            }
        }
        if (senderInfo != null && receiverInfo != null) {
            UserInfo self = PlayerLive.getIns().getSelf();
            // Praises sent by the local user post no notice, and none is posted when self is null.
            if (null != self && self.getId() != senderInfo.getUserId()) {
                RxBus.getInstance().post(new RxEvent.OnPraiseNotify());
            }

            if (null != onPraiseInfoListener) {
                onPraiseInfoListener.onNotifyPraiseTotal(receiverInfo.getRecv());
            }
        }
        if (receiverInfo != null) {
            processPraiseCount(receiverInfo);
        }
    }

    /**
     * Posts enabled only above zero: remain 1 gives true, 0 gives false. The raw count then goes
     * to the listener.
     */
    private void onNotifyPraiseCountChanged() {
        RxBus.getInstance().post(new RxEvent.OnPraiseEnableEvent(selfPraiseCount.get() > 0));
        if (null != onPraiseInfoListener) {
            onPraiseInfoListener.onNotifyPraiseCount(selfPraiseCount.get());
        }
    }

    private synchronized void addPraiseNotifyMsg(RxEvent.OnPraiseNotify praiseNotify) {
        //第一次点赞时才触发一秒的定时任务
        if (praiseNotifys.size() <= 0) {
            int delay = PRAISE_DELAY_TIMER;
            Observable.timer(delay, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).subscribe(aLong -> {
                //延时1s后将收到的赞数据合并一条事件发出去
                processPraiseNotifyMsg();
            });
        }
        praiseNotifys.add(praiseNotify);
    }

    //合并收到的赞数据，用于提示
    private synchronized void processPraiseNotifyMsg() {
        // fromIterable with no scheduler emits synchronously, so every buffered notice is posted
        // before the total and the clear.
        Observable.fromIterable(praiseNotifys).subscribe(new Consumer<RxEvent.OnPraiseNotify>() {
            @Override
            public void accept(RxEvent.OnPraiseNotify onPraiseNotify) throws Exception {
                RxBus.getInstance().post(onPraiseNotify);
            }
        });
        // The total is the number of notices merged, e.g. 3 for that batch; clearing lets the next
        // add start a new timer.
        RxBus.getInstance().post(new RxEvent.OnPraiseTotalEvent(praiseNotifys.size()));
        praiseNotifys.clear();
    }

    private void processPraiseCount(PraiseUserInfo praise) {
        if (praiseCountMap.containsKey(praise.getUserId())) {
            PraiseCount praiseCount = praiseCountMap.get(praise.getUserId());
            if (praiseCount == null) {
                praiseCount = new PraiseCount(praise.getUserName(), praise.getRecv(), praise.getUserId());
                praiseCountMap.put(praise.getUserId(), praiseCount);
            } else {
                praiseCount.setName(praise.getUserName());
                praiseCount.setCount(praise.getRecv());
                praiseCount.setUserid(praise.getUserId());
            }

            if (null != onPraiseInfoListener) {
                onPraiseInfoListener.onNotifyPraiseCount(praiseCount);
            }
        }
    }

    /**
     * Received lists of the praise type are accepted but not processed.
     */
    @Override
    public void onPraiseRecvList(int result, PraiseInfo[] praises) {
    }
}
