/*
 * Bridges the MedalPraise service to a panel that shows the teacher's name and a praise count. The
 * constructor creates MedalPraise with this holder as its callback and registers it with the
 * player. The service then calls the IMedalPraiseCallback methods, which log and set the count
 * text through the view's post, so the text is set on the UI thread. When a mini-class teacher
 * joins, the holder remembers them, shows their name and asks for the "favour" total. clickPraise
 * later sends a "favour" praise to that teacher, and "medal" notifications are forwarded to RxBus
 * as OnMedalNotify events.
 */
package com.gensee.ui.holder.medalpraise;

import android.view.View;
import android.widget.TextView;

import com.gensee.callback.IMedalPraiseCallback;
import com.gensee.core.PlayerLive;
import com.gensee.eschool.R;
import com.gensee.praise.PraiseInfo;
import com.gensee.praise.PraiseUserInfo;
import com.gensee.routine.UserInfo;
import com.gensee.rx.RxBus;
import com.gensee.rx.RxEvent;
import com.gensee.service.IMedalPraise;
import com.gensee.service.MedalPraise;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;

public class MedalPraiseHolder extends BaseHolder implements IMedalPraiseCallback {
    private static final String TAG = "MedalPraiseHolder";
    /**
     * Created in the constructor and never reassigned, so the getters and callbacks always see the
     * same service.
     */
    private MedalPraise medalPraise;
    /**
     * Set only when a mini-class teacher joins; until then clickPraise does nothing.
     */
    private UserInfo teacher;
    protected TextView medal_praise_name_tv;
    protected TextView medal_praise_count_tv;


    public MedalPraiseHolder(View rootView, Object param) {
        super(rootView, param);
        medalPraise = new MedalPraise(this);
        PlayerLive.getIns().getmPlayer().registerExtension(this.getMedalPraise());
    }


    @Override
    protected void initComp(Object param) {
        medal_praise_name_tv = (TextView) findViewById(R.id.medal_praise_name_tv);
        medal_praise_count_tv = (TextView) findViewById(R.id.medal_praise_count_tv);
    }

    @Override
    protected void initData(Object param) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPraiseInfo(int result, String praiseType, PraiseUserInfo praiseUserInfo) {
        GenseeLog.i(TAG, "onPraiseInfo result=[" + result + "]," +
                "type=[" + praiseType + "]," +
                "praiseUserInfo=[" + praiseUserInfo + "]");
        // Only "favour" replies update the view, showing the sender's remaining praise count.
        if ("favour".equals(praiseType)) {
            updateMyPraiseRemain(praiseUserInfo);
        }
    }


    @Override
    public void onPraiseTotal(int result, String praiseType, int total) {
        GenseeLog.i(TAG, "onPraiseTotal result=[" + result + "]," +
                "praiseType=[" + praiseType + "]," +
                "total=[" + total + "]");
        // The same count view also receives the remaining count and the notify counts, so
        // whichever callback runs last decides what it shows.
        medal_praise_count_tv.post(new Runnable() {
            @Override
            public void run() {
                if ("favour".equals(praiseType)) {
                    medal_praise_count_tv.setText(String.valueOf(total));
                }
            }
        });
    }

    @Override
    public void onSendPraiseInBatch(int result, String praiseType, PraiseUserInfo senderUser) {

    }

    @Override
    public void onPraiseRecvList(int result, String praiseType, PraiseInfo[] praiseList) {
        GenseeLog.i(TAG, "onPraiseRecvList result=[" + result + "]," +
                "type=[" + praiseType + "]," +
                "praiseInfos.length=[" + praiseList.length + "]");

    }

    @Override
    public void onPraiseNotify(String praiseType, boolean isLast, int count,
                               PraiseUserInfo senderUserInfo, PraiseUserInfo receiverUserInfo, String comment) {
        GenseeLog.i(TAG, "onPraiseNotify type=["
                + praiseType + "],time=[" + count+ "],senderUserInfo=[" + senderUserInfo+"],receiverUserInfo=["+receiverUserInfo+"],comment=["+comment+"]");
        // Only "medal" notifications are posted to RxBus as a medal effect.
        // receiverUserInfo must be non-null.
        if ("medal".equals(praiseType)) {
            RxBus.getInstance().post(new RxEvent.OnMedalNotify(receiverUserInfo.getUserName(),receiverUserInfo.getUserId()));
        }
        // A "favour" notify shows the receiver's received count. A "medal" notify only reaches the
        // logging path when the receiver's id matches the local user's.
        if ("favour".equals(praiseType)) {
           updatePraiseCount(receiverUserInfo.getRecv());
        } else if ("medal".equals(praiseType) &&  PlayerLive.getIns().getSelf().getId() == receiverUserInfo.getUserId() ) {
            updateMyMedalCount(receiverUserInfo);
        }
    }


    public IMedalPraise getMedalPraise(){
        return medalPraise;
    }

    public boolean isPraiseEnable() {
        return medalPraise.isPraiseEnable();
    }

    public boolean isMedalEnable(){
        return medalPraise.isMedalEnable();
    }

    /**
     * Asks only for the "favour" total; the result arrives later through onPraiseTotal.
     */
    public void getPraiseTotal() {
        if(medalPraise != null){
            medalPraise.getPraiseTotal("favour");
        }
    }


    public void onUserLeave(UserInfo userInfo) {
        GenseeLog.i(TAG, "onUserLeave userInfo=[" + userInfo.getName() + "]");
    }


    public void onUserJoin(UserInfo userInfo) {
        GenseeLog.i(TAG, "onUserJoin userInfo=[" + userInfo.getName() + "]");
        // Users who are not mini-class teachers are only logged.
        if (userInfo.isMiniClassTeacher()) {
            medal_praise_name_tv.post(new Runnable() {
                @Override
                public void run() {
                    // teacher is set inside the posted runnable, so a clickPraise that runs before
                    // it still finds no teacher.
                    teacher = userInfo;
                    /**
                     * 只要是授课老师就显示
                     */
                    medal_praise_name_tv.setText(GenseeUtils.filterMedalPraiseNickName(userInfo.getName()));
                    getPraiseTotal();
                }
            });
        }
    }

    public void clickPraise(){
        if(teacher != null){
            // The praise carries the teacher's id and name with an empty comment.
            medalPraise.sendPraise("favour",teacher.getUserId(),teacher.getName(),"");
        }

    }

    private void updateMyPraiseRemain(final PraiseUserInfo senderUserInfo) {
        medal_praise_count_tv.post(new Runnable() {
            @Override
            public void run() {
                medal_praise_count_tv.setText(String.valueOf(senderUserInfo.getRemain()));
            }
        });
    }

    /**
     * Only logs the received medal count; nothing on screen changes.
     */
    private void updateMyMedalCount(PraiseUserInfo receiverUserInfo){
        GenseeLog.i(TAG,"updateMyMedalCount recv我的勋章=["+receiverUserInfo.getRecv()+"]");
    }

    private void  updatePraiseCount(final int count){
        medal_praise_count_tv.post(new Runnable() {
            @Override
            public void run() {
               medal_praise_count_tv.setText(String.valueOf(count));
            }
        });
    }

}
