/*
 * Keeps a ranked list of room users by medal count and shows it in a RecyclerView. It takes in
 * user join, leave and reconnect events from RxBus, and medal and praise callbacks through
 * OnMedalInfoListener from the MedalPraiseImpl passed as obj. Students and earlier praise
 * receivers share userLnfoBeans, the list that is displayed. Mini-class teachers go in
 * userLnfoTeacher, which is never passed to the adapter. Every change goes through updataUser,
 * which queues a sort and then hands the same list object to MedalListAdapter.
 */
package com.gensee.ui.holder.medalpraise;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.eschool.R;
import com.gensee.praise.PraiseInfo;
import com.gensee.praise.PraiseUserInfo;
import com.gensee.routine.UserInfo;
import com.gensee.rx.RxBus;
import com.gensee.rx.RxDisposableManager;
import com.gensee.rx.RxEvent;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.holder.medalpraise.impl.MedalPraiseImpl;
import com.gensee.ui.holder.medalpraise.impl.OnMedalInfoListener;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserListHolder extends BaseHolder implements OnMedalInfoListener{

    private String TAG = "UserListHolder";

    private RelativeLayout medal_list_rl;

    private RecyclerView medal_recycleview;

    private MedalListAdapter medalListAdapter;
    /**
     * Displayed rows. A user who leaves is flagged exited, not removed, so their medal count stays
     * in the ranking.
     */
    List<UserLnfoBean> userLnfoBeans = new ArrayList<UserLnfoBean>();
    /**
     * Mini-class teachers, kept apart from the ranking. Entries are removed on leave, not flagged,
     * and they count as online in isUserOnLine.
     */
    List<UserLnfoBean> userLnfoTeacher = new ArrayList<UserLnfoBean>();

    private MedalPraiseImpl medalPraiseImpl;

    /**
     * Scratch list for setUserInfoList: after matching it holds only praise records with no row in
     * userLnfoBeans.
     */
    private List<PraiseInfo> praiseInfoList = new ArrayList<PraiseInfo>();

    public UserListHolder(View view, Object obj){
        super(view, obj);
        // A non-MedalPraiseImpl obj fails here with a ClassCastException.
        medalPraiseImpl = (MedalPraiseImpl) obj;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initComp(Object obj) {

        medal_list_rl = (RelativeLayout) findViewById(R.id.medal_list_rl);

        medal_recycleview = (RecyclerView) findViewById(R.id.medal_recycleview);
        medal_recycleview.setLayoutManager(new LinearLayoutManager(getContext()));

        medalListAdapter = new MedalListAdapter();
        medal_recycleview.setAdapter(medalListAdapter);

        // Events are observed on the main thread, so userNotify changes the lists on the same
        // thread that later reads them in the adapter.
        RxDisposableManager.getIns().addDisposable(RxBus.getInstance().toObserverable(RxEvent.OnUserListNotify.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userListNotify -> userNotify(userListNotify.userInfo, userListNotify.userStatus)));

        medalPraiseImpl = (MedalPraiseImpl) obj;
        // The listener is registered before the receive list is requested, so the reply reaches
        // onPraiseRecvList.
        medalPraiseImpl.getMedalImpl().setOnMedalInfoListener(this);
        medalPraiseImpl.getPraiseRecvList("medal");

    }

    @Override
    protected void initData(Object obj) {

    }


    /**
     * Reconnect clears both lists. Join adds the user to the teacher or student list, chosen by
     * isMiniClassTeacher, or refreshes an existing entry. Any other status updates both lists by
     * id. Every branch then refreshes the view.
     */
    private void userNotify(UserInfo userInfo, int userStatus) {

        if (RxEvent.OnUserListNotify.userReconnect == userStatus) {
            clearUserList();
        } else {
            if (RxEvent.OnUserListNotify.userJoin != userStatus) {
                for (int i = 0; i < userLnfoBeans.size(); i++) {
                    if( userLnfoBeans.get(i).getUserInfo().getId() == userInfo.getId()){
                        // Leave only sets the exit flag. Any other non-join status replaces the
                        // info and clears the flag. The break stops after the first id match.
                        if (RxEvent.OnUserListNotify.userLeave == userStatus){
                            userLnfoBeans.get(i).setExit(true);
                        }else{
                            userLnfoBeans.get(i).setUserInfo(userInfo);
                            userLnfoBeans.get(i).setExit(false);
                        }
                        break;
                    }
                }
                // The teacher list is checked for every non-join status as well. A user found in
                // neither list changes nothing.
                roomUserTeacherInfo(userInfo, userStatus);

            }else{
                UserLnfoBean userLnfoBean = new UserLnfoBean();
                userLnfoBean.setUserInfo(userInfo);
                if(userInfo.isMiniClassTeacher()){
                    medalPraiseImpl.getPraiseTotal();
                    if(!userTeacherInfoIsAdd(userLnfoBean)){
                        // joinIndex is taken from the student list size, for teachers too. For
                        // example, with 3 students it becomes 3.
                        userLnfoBean.setJoinIndex(userLnfoBeans.size());
                        userLnfoTeacher.add(userLnfoBean);
                    }else{
                        updateTeacherInfo(userInfo);
                    }
                }else{
                    medalPraiseImpl.getMeadlTotal();
                    medalPraiseImpl.getPraiseImpl().getPraiseCountByUserId(userInfo.getUserId()).getCount();
                    // A repeated join for an id already present adds no second row; updateUserInfo
                    // refreshes that row in place.
                    if(!userInfoIsAdd(userLnfoBean)){
                        userLnfoBean.setJoinIndex(userLnfoBeans.size());
                        userLnfoBeans.add(userLnfoBean);
                    }else{
                        updateUserInfo(userInfo);
                    }
                }

            }
        }

        updataUser();

    }

    public void updateTeacherInfo(UserInfo userInfo){
        if(userInfo != null){
            for(int i=0;i<userLnfoTeacher.size();i++){
                UserInfo userUserInfo = userLnfoTeacher.get(i).getUserInfo();
                if(userUserInfo.getId() == userInfo.getId()){
                    userLnfoTeacher.get(i).setUserInfo(userInfo);
                    break;
                }
            }
        }
    }

    public void updateUserInfo(UserInfo userInfo){
        if(userInfo != null){
            for(int i=0;i<userLnfoBeans.size();i++){
                UserInfo userUserInfo = userLnfoBeans.get(i).getUserInfo();
                if(userUserInfo.getId() == userInfo.getId()){
                    UserLnfoBean userLnfoBean = userLnfoBeans.get(i);
                    userLnfoBean.setExit(false);
                    // A rejoining user gets the current list size as joinIndex, so among equal
                    // medal counts they sort after everyone already listed. For example, in a list
                    // of 4 the rejoined row gets 4.
                    userLnfoBean.setJoinIndex(userLnfoBeans.size());
                    userLnfoBeans.get(i).setUserInfo(userInfo);
                    break;
                }
            }
        }
    }

    private void roomUserTeacherInfo(UserInfo userInfo, int userStatus){
        if(userLnfoTeacher == null || userLnfoTeacher.size() <=0 )return;
        for(int i=0;i<userLnfoTeacher.size();i++){
            UserInfo userUserInfo = userLnfoTeacher.get(i).getUserInfo();
            // The loop breaks right after remove, so the index shift caused by the removal never
            // affects the iteration.
            if(userUserInfo.getId() ==userInfo.getId() ){
                if (RxEvent.OnUserListNotify.userLeave == userStatus){
                    userLnfoTeacher.remove(i);
                }else{
                    userLnfoTeacher.get(i).setUserInfo(userInfo);
                }
                break;
            }
        }
    }

    private void updataUser() {
        // The sort and the notify run later through post. The list is sorted in place, and the
        // adapter keeps a reference to this same list, not a copy.
        post(new Runnable() {
            @Override
            public void run() {
                if(medalListAdapter != null){
                    Collections.sort(userLnfoBeans, new MedalListSortCompare());
                    medalListAdapter.notifyData(userLnfoBeans);
                }
            }
        });
    }

    @Override
    public void onPraiseRecvList(PraiseInfo[] praises) {
        GenseeLog.d(TAG, "onPraiseRecvList praises.length=[" + (praises != null? praises.length : 0) + "]");
        setUserInfoList(praises);
    }

    @Override
    public void onNotifyMedalCount(MedalCount medalCount) {
        GenseeLog.d(TAG, "onNotifyMedalCount count=[" + medalCount + "]");
    }

    @Override
    public void onPraiseNotify(PraiseUserInfo receiverInfo) {
        GenseeLog.d(TAG, "onPraiseNotify receiverInfo=[" + receiverInfo + "]");
        // Builds a throwaway bean with only id, name and received count; updateUsetMedalCount
        // copies these into the matching or new row.
        UserLnfoBean userLnfoBean = new UserLnfoBean();
        UserInfo userInfo = new UserInfo();
        userInfo.setName(receiverInfo.getUserName());
        userInfo.setId(receiverInfo.getUserId());
        userLnfoBean.setUserInfo(userInfo);
        userLnfoBean.setMedlCount(receiverInfo.getRecv());

        updateUsetMedalCount(userLnfoBean);
    }

    @Override
    public UserInfo onGetSelf() {
        GenseeLog.d(TAG, "onGetSelf");
        return null;
    }

    @Override
    public String getSelfResourceMe() {
        GenseeLog.d(TAG, "getSelfResourceMe");
        return null;
    }

    @Override
    public void show(boolean isShow){
        medal_list_rl.setVisibility(isShow?View.VISIBLE : View.GONE);
        // The fetch always runs after the visibility change, so showing the panel triggers a fresh
        // receive list and hiding it sends no request.
        getPraiseRecvList();
    }

    public void getPraiseRecvList(){
        // A null view means initComp has not run yet.
        if(medal_list_rl == null || medal_list_rl.getVisibility() != View.VISIBLE){
            return;
        }
        if(medalPraiseImpl != null){
            medalPraiseImpl.getPraiseRecvList("medal");
        }
    }

    /**
     * Merges the server's receive list into the rows. For example, with records for ids 1, 2, 3
     * and only id 2 listed, row 2 gets its total and rows for 1 and 3 are appended as exited. A
     * null or empty array clears the scratch list and returns without a refresh, so existing
     * counts stay.
     */
    public void setUserInfoList(PraiseInfo[] praises) {
        try {
            if (praises == null || praises.length <= 0) {
                praiseInfoList.clear();
                return;
            } else {
                praiseInfoList.clear();
            }
            for (int i = 0; i < praises.length; i++) {
                praiseInfoList.add(praises[i]);
            }

            if (userLnfoBeans.size() > 0) {
                for (int i = 0; i < praises.length; i++) {
                    PraiseInfo praiseInfo = praises[i];
                    for (int j = 0; j < userLnfoBeans.size(); j++) {
                        UserInfo userInfo = userLnfoBeans.get(j).getUserInfo();
                        if (praiseInfo.getUserId() == userInfo.getId()) {
                            userLnfoBeans.get(j).setMedlCount(praiseInfo.getTotal());
                            // Dropping the matched record leaves only unmatched ones for the
                            // append step below.
                            praiseInfoList.remove(praiseInfo);
                            break;
                        }
                    }
                }
            }

            if (praiseInfoList != null && praiseInfoList.size() > 0) {
                for (int i = 0; i < praiseInfoList.size(); i++) {
                    PraiseInfo praiseInfo = praiseInfoList.get(i);
                    UserLnfoBean userLnfoBean = new UserLnfoBean();
                    UserInfo userInfo = new UserInfo();
                    // Appended users are flagged exited because no join event has been seen for
                    // them.
                    userLnfoBean.setExit(true);
                    userInfo.setId(praiseInfo.getUserId());
                    userInfo.setName(praiseInfo.getUserName());
                    userLnfoBean.setUserInfo(userInfo);
                    userLnfoBean.setMedlCount(praiseInfo.getTotal());
                    userLnfoBean.setJoinIndex(userLnfoBeans.size());
                    userLnfoBeans.add(userLnfoBean);
                }
            }
            updataUser();
        } catch (Exception e) {
            e.printStackTrace();
            GenseeLog.w(TAG, "setUserInfoList Exception:" + e);
        }

    }

    public void updateUsetMedalCount(UserLnfoBean userLnfoBean) {
        // While the panel is GONE, notifications are dropped. The next show fetches the full list
        // again, which covers what was missed.
        if (medal_list_rl.getVisibility() == View.GONE || userLnfoBean == null) {
            GenseeLog.d(TAG, "updateUsetMedalCount medal_list_rl.getVisibility() == View.GONE");
            return;
        }

        if (userLnfoBeans.size() > 0) {
            for (int i = 0; i < userLnfoBeans.size(); i++) {
                if (userLnfoBeans.get(i).getUserInfo().getId() == userLnfoBean.getUserInfo().getUserId()) {
                    // The count is replaced with the received total, not added to.
                    userLnfoBeans.get(i).setMedlCount(userLnfoBean.getMedlCount());
                    break;
                }
                // Not found by the last entry: append the user
                if (i == userLnfoBeans.size() - 1) {
                    UserLnfoBean userLnfoBean1 = new UserLnfoBean();
                    userLnfoBean1.setUserInfo(userLnfoBean.getUserInfo());
                    userLnfoBean1.setMedlCount(userLnfoBean.getMedlCount());
                    userLnfoBean1.setJoinIndex(userLnfoBeans.size());
                    userLnfoBeans.add(userLnfoBean1);
                }
            }
        } else {
            // With no rows yet, this user becomes the first row with joinIndex 0.
            UserLnfoBean userLnfoBean1 = new UserLnfoBean();
            userLnfoBean1.setUserInfo(userLnfoBean.getUserInfo());
            userLnfoBean1.setMedlCount(userLnfoBean.getMedlCount());
            userLnfoBean1.setJoinIndex(userLnfoBeans.size());
            userLnfoBeans.add(userLnfoBean1);
        }

        updataUser();
    }

    // 获取用户列表，不包含主持人和助理
    public List<UserLnfoBean> getUserSutdentList() {

        // Returns a new list that holds the same bean objects. Exited users are included; only the
        // host and assistant flags filter.
        List<UserLnfoBean> onLineUserInfoList = new ArrayList<UserLnfoBean>();

        for (int i = 0; i < userLnfoBeans.size(); i++) {
            UserLnfoBean userLnfoBean = userLnfoBeans.get(i);

            UserInfo userInfo = userLnfoBean.getUserInfo();
            if (!userInfo.isHost() && !userInfo.isAssistant()) {
                onLineUserInfoList.add(userLnfoBean);
            }
        }
        return onLineUserInfoList;
    }

    /**
     * An empty student list answers true for any id. A listed student is online unless flagged
     * exited. Any listed teacher counts as online. Any other id answers false.
     */
    public boolean isUserOnLine(long userId){
        boolean res = false;
        if(userLnfoBeans == null || userLnfoBeans.size() <= 0){
            res = true;
            return res;
        }

        for(int i=0;i<userLnfoBeans.size();i++){
            if(userLnfoBeans.get(i).getUserInfo().getId() == userId){
                return !userLnfoBeans.get(i).isExit();
            }
        }
        if(userLnfoTeacher != null && userLnfoTeacher.size() > 0){ // 增加老师
            for(int i=0;i<userLnfoTeacher.size();i++){
                if(userLnfoTeacher.get(i).getUserInfo().getId() == userId){
                    return true;
                }
            }
        }

        return res;
    }

    /**
     * Returns the stored info only for a listed student who has not exited. A null argument, an
     * exited user or an unknown id gives null, and teachers are not searched.
     */
    public UserInfo getUserInfo(UserInfo userInfo){
        if(userInfo != null){
            for(int i=0;i<userLnfoBeans.size();i++){
                if(userInfo.getId() == userLnfoBeans.get(i).getUserInfo().getId()){
                    if(userLnfoBeans.get(i).isExit()){
                        return null;
                    }
                    return userLnfoBeans.get(i).getUserInfo();
                }
            }
        }
        return null;
    }

    /**
     * No refresh here; userNotify calls updataUser after its reconnect branch.
     */
    public void clearUserList(){
        if(userLnfoBeans != null && userLnfoBeans.size() > 0){
            userLnfoBeans.clear();
        }
        if(userLnfoTeacher != null && userLnfoTeacher.size() > 0){
            userLnfoTeacher.clear();
        }
    }

    /**
     * Matches by getId only, like every other lookup in this class.
     */
    public boolean userInfoIsAdd(UserLnfoBean userLnfoBean){
        boolean isAdd = false;
        if(userLnfoBeans != null && userLnfoBeans.size() > 0){
            for(int i=0;i<userLnfoBeans.size();i++){
                UserInfo userInfo = userLnfoBeans.get(i).getUserInfo();
                if(userInfo.getId() ==userLnfoBean.getUserInfo().getId()){
                    isAdd = true;
                    break;
                }
            }
        }

        return isAdd;
    }

    public boolean userTeacherInfoIsAdd(UserLnfoBean userLnfoBean){
        boolean isAdd = false;
        if(userLnfoTeacher != null && userLnfoTeacher.size() > 0){
            for(int i=0;i<userLnfoTeacher.size();i++){
                UserInfo userInfo = userLnfoTeacher.get(i).getUserInfo();
                if(userInfo.getId() ==userLnfoBean.getUserInfo().getId()){
                    isAdd = true;
                    break;
                }
            }
        }

        return isAdd;
    }

    /**
     * Reads the holder's own list through praiseInfos, so positions follow the last in-place sort.
     */
    private class MedalListAdapter extends RecyclerView.Adapter<MedalListAdapter.MedalListViewHolder> {

        List<UserLnfoBean> praiseInfos;

        public void notifyData(List<UserLnfoBean> praiseInfos__){
            this.praiseInfos = praiseInfos__;
            notifyDataSetChanged();
        }

        @Override
        public MedalListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.gs_pad_medal_list_item_layout, parent, false);
            return new MedalListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MedalListViewHolder holder, int position) {
            holder.initValue(position);
        }

        @Override
        public int getItemCount() {
           // A null list shows no rows.
           return praiseInfos != null &&  praiseInfos.size() >= 0 ? praiseInfos.size() : 0;
        }

        protected class MedalListViewHolder extends RecyclerView.ViewHolder {

            private TextView tvName;
            private TextView tvMedalCount;
            private ImageView gs_iv_meadl;
            private TextView gs_tv_medal;


            public MedalListViewHolder(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.medal_name_tv);
                tvMedalCount = itemView.findViewById(R.id.medal_count_tv);
                gs_iv_meadl = itemView.findViewById(R.id.gs_iv_meadl);
                gs_tv_medal = itemView.findViewById(R.id.gs_tv_medal);
            }

            public void initValue(int position) {

                UserLnfoBean userLnfoBean = praiseInfos.get(position);
                UserInfo userInfo = userLnfoBean.getUserInfo();

                String name = GenseeUtils.formatText(userInfo.getName(), 8);
                String goOrAway;
                // An exited user's name gets the offline string appended.
                if (userLnfoBean.isExit()){
                    goOrAway = getString(R.string.gs_pad_user_offline);
                }else {
                    goOrAway = "";
                }

                tvName.setText(name + goOrAway);
                int medalCount = userLnfoBean.getMedlCount();
                // Counts above 99999 are capped, for example 123456 shows as 99999.
                if (medalCount > 99999) {
                    tvMedalCount.setText(String.valueOf(99999));
                } else {
                    tvMedalCount.setText(String.valueOf(medalCount));
                }
                // Each branch sets both visibilities because recycled holders keep the state of
                // their last row. The first three positions with a positive count show a medal
                // image. All other rows show the rank number, with the image INVISIBLE so it still
                // takes up its space.
                gs_tv_medal.setText(String.valueOf(position + 1));
                if (medalCount > 0) {
                    if (position == 0) {
                        gs_iv_meadl.setVisibility(View.VISIBLE);
                        gs_tv_medal.setVisibility(View.GONE);
                        gs_iv_meadl.setImageResource(R.drawable.gs_meadl_sort_one);
                    } else if (position == 1) {
                        gs_iv_meadl.setVisibility(View.VISIBLE);
                        gs_tv_medal.setVisibility(View.GONE);
                        gs_iv_meadl.setImageResource(R.drawable.gs_meadl_sort_two);
                    } else if (position == 2) {
                        gs_iv_meadl.setVisibility(View.VISIBLE);
                        gs_tv_medal.setVisibility(View.GONE);
                        gs_iv_meadl.setImageResource(R.drawable.gs_meadl_sort_three);
                    } else {
                        gs_iv_meadl.setImageResource(R.drawable.gs_meadl_sort_one);
                        gs_iv_meadl.setVisibility(View.INVISIBLE);
                        gs_tv_medal.setVisibility(View.VISIBLE);
                    }
                } else {
                    gs_iv_meadl.setImageResource(R.drawable.gs_meadl_sort_one);
                    gs_iv_meadl.setVisibility(View.INVISIBLE);
                    gs_tv_medal.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Sorts by medal count, highest first, with ties broken by lower joinIndex first. For example,
     * (5, idx 2) comes before (3, idx 0), and (3, idx 1) comes before (3, idx 4).
     */
    private class MedalListSortCompare implements Comparator<UserLnfoBean> {

        @Override
        public int compare(UserLnfoBean bean1, UserLnfoBean bean2) {

            if(bean1 != null && bean2!= null){
                // The difference is only tested against zero, which holds even if the subtraction
                // overflows; the order itself comes from the direct comparison below.
                int medalCount = bean1.getMedlCount() - bean2.getMedlCount();
                if(medalCount != 0){
                    if (bean1.getMedlCount() < bean2.getMedlCount()) {
                        return 1;
                    } else {
                        return -1;
                    }
                }else{
                    int joinIndexOne = bean1.getJoinIndex();
                    int joinIndexTwo = bean2.getJoinIndex();
                    if(joinIndexOne == joinIndexTwo){
                        return 0;
                    }else if(joinIndexOne < joinIndexTwo){
                        return -1;
                    }
                }
            }
            return 1;
        }

    }
}
