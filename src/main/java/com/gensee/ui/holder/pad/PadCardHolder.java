/*
 * Drives a floating answer-card panel for a live session, with a publish phase and a result phase.
 * In the publish phase it builds option views from the first question of a VotePlayerGroup and
 * tracks the picks as 1-based item ids in selectItemList. Commit marks the chosen answers, saves a
 * JSON record in preferences and submits the group through PlayerLive. In the result phase it
 * restores that record if nothing was committed this session, then shows totals, the teacher's
 * answer, the user's own answer and a per-option progress grid. The CardImpl callbacks hand their
 * work to post(), and votePlayerGroup, selectItemList and bHaveCommited carry state from publish
 * to result.
 */
package com.gensee.ui.holder.pad;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.eschool.R;
import com.gensee.ui.PadReceiverActivity;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.holder.card.impl.CardImpl;
import com.gensee.ui.view.CardProgress;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.PreferUtil;
import com.gensee.utils.ResManager;
import com.gensee.vote.VotePlayerAnswer;
import com.gensee.vote.VotePlayerGroup;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PadCardHolder extends BaseHolder implements CardImpl.OnCardHolderListener {
    private static final String TAG = "PadCardHolder";
    /**
     * Set from the first question's type on publish; it decides whether a letter option replaces
     * the selection or toggles it.
     */
    private boolean isSingleType;
    private LinearLayout lyCardPublishOption;

    /**
     * True only after commit() runs for the current card; cardPublish resets it. When false, the
     * result phase reloads the saved record, and the correct/wrong banner is skipped.
     */
    private boolean bHaveCommited = false;
    private ImageView ivClose;
    private ImageView ivSojin;
    private LinearLayout lyCardPublish;
    private Button btnCardCommit;
    private LinearLayout lyCardResult;
    private TextView tvCardResultTeach;
    private TextView tvCardResultMy;
    private TextView tvCardAllSubmitted;
    private View tvCardExpand;
    private LinearLayout lyCardResultTeach;
    private View card_title_ly;
    private View card_layout;
    private LinearLayout llMyCardResult;
    private TextView card_title_tv;
    private TextView tv_my_card_result;
    private ImageView iv_my_card_result;
    /**
     * Posted 1.5 s after the correct/wrong banner appears; it hides the banner and brings the card
     * back.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            hintMyCardResult();
        }
    };
    private CardImpl cardImpl;

    /**
     * The activity must implement CardImpl, or the cast throws. This holder registers itself as
     * the card listener, so publish, end and result events arrive through the on* callbacks below.
     */
    public PadCardHolder(View rootView, Object activity) {
        super(rootView, activity);
        cardImpl = (CardImpl) activity;
        cardImpl.setOnCardHolderListener(this);
        // Holds 1-based option ids (option A is 1), matching the tags set on the option views and
        // the ids saved in the commit record.
        selectItemList = new ArrayList<>();
    }

    // 用来保存选中的item,在单选时,只有一个元素,多选时,有多个元素
    private List<Integer> selectItemList;

    /**
     * Renders one progress cell per option. Each bar shows that option's share of all submitters,
     * and each label shows the option's letter (or the true/false word) with its answer count.
     */
    private class CardResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int totalSubmitted;
        private final int[] itemSubmitted;
        private final int[] itemOptions;
        private boolean isSingle;

        public CardResultAdapter(int[] itemSubmitted, int[] itemOptions, int totalSubmitted) {
            this.itemSubmitted = itemSubmitted;
            this.itemOptions = itemOptions;
            this.totalSubmitted = totalSubmitted;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            // Inflated without a parent, so the cell's root layout params are not taken from the
            // RecyclerView.
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gs_pad_card_result_progress_layout, null, false);
            return new CardResultViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            CardResultViewHolder viewHolder = (CardResultViewHolder) holder;
            int progress;
            // Guards against division by zero when nobody has submitted yet; every bar then shows
            // 0.
            if (totalSubmitted <= 0) {
                progress = 0;
            } else {
                // Integer percentage, truncated: 3 answers out of 8 submitters gives 300 / 8 = 37.
                progress = itemSubmitted[i] * 100 / totalSubmitted;
            }
            viewHolder.gs_card_oval_progress.setProgress(progress);
            String itemStr;
            // In two-option true/false mode, index 0 is labelled 对 and index 1 is labelled 错.
            // Otherwise the index maps to a letter: 0 to A, 1 to B, and so on.
            if (isSingle) {
                if (i == 0) {
                    itemStr = "对";
                } else {
                    itemStr = "错";
                }
            } else {
                itemStr = String.valueOf((char) (i + 65));
            }
            viewHolder.gs_tv_answer_count.setText(String.format(getContext().getResources().getString(R.string.gs_card_answer_count), itemStr, String.valueOf(itemSubmitted[i])));
        }

        @Override
        public int getItemCount() {
            // A null counts array yields an empty grid instead of a NullPointerException.
            if (itemSubmitted == null) {
                return 0;
            }
            if (itemSubmitted.length < 0) {
                return 0;
            }
            return itemSubmitted.length;
        }

        /**
         * Has to be called before the adapter is bound, because onBindViewHolder reads this flag
         * for every label.
         */
        public void setIsSingle(boolean isSingle) {
            this.isSingle = isSingle;
        }
    }

    private class CardResultViewHolder extends RecyclerView.ViewHolder {

        private CardProgress gs_card_oval_progress;
        private TextView gs_tv_answer_count;

        public CardResultViewHolder(View itemView) {
            super(itemView);
            gs_card_oval_progress = (CardProgress) itemView.findViewById(R.id.gs_card_oval_progress);
            gs_tv_answer_count = (TextView) itemView.findViewById(R.id.gs_tv_answer_count);
        }
    }

    /**
     * The expand view reopens the panel after it has been collapsed. Clicking it hides the view
     * itself and calls cardShow, which also re-centres and raises the panel.
     */
    public void setTvCardExpand(View tvCardExpand) {
        this.tvCardExpand = tvCardExpand;
        if (null != tvCardExpand) {
            this.tvCardExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tvCardExpand.setVisibility(View.GONE);
                    cardShow();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // View ids are looked up by resource name through ResManager, so they must match the names
        // used in initComp.
        if (id == ResManager.getId("card_publish_commit_btn")) {// 提交按钮被点击
            commit();
        } else if (id == ResManager.getId("card_page_close_iv")) { // 答题结果页相关
            close();
        } else if (id == ResManager.getId("card_page_suojin_iv")) {
            sojin();
        }
    }

    /**
     * Collapse: hides the panel but shows the expand view, so the user can reopen the card while
     * it is still running. Close only hides.
     */
    private void sojin() {
        if (null != tvCardExpand) {
            tvCardExpand.setVisibility(View.VISIBLE);
        }
        close();
    }

    private void close() {
        // Only changes visibility when needed, so repeated calls are harmless.
        if (rootView.getVisibility() != View.GONE) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initComp(Object activity) {
        // The close and collapse icons are swapped between phases: collapse appears while
        // answering, close appears on the result page.
        ivClose = (ImageView) findViewById(ResManager.getId("card_page_close_iv"));
        ivClose.setOnClickListener(this);
        ivSojin = (ImageView) findViewById(ResManager.getId("card_page_suojin_iv"));
        ivSojin.setOnClickListener(this);

        lyCardPublish = (LinearLayout) findViewById(ResManager.getId("card_publish_ly"));
        lyCardPublishOption = (LinearLayout) findViewById(ResManager.getId("card_publish_option_ly"));
        btnCardCommit = (Button) findViewById(ResManager.getId("card_publish_commit_btn"));
        btnCardCommit.setOnClickListener(this);

        lyCardResult = (LinearLayout) findViewById(ResManager.getId("card_result_publish_ly"));
        tvCardResultTeach = (TextView) findViewById(ResManager.getId("card_result_publish_teach_tv"));
        lyCardResultTeach = (LinearLayout) findViewById(ResManager.getId("card_result_publish_teach_ly"));
        tvCardResultMy = (TextView) findViewById(ResManager.getId("card_result_publish_my_tv"));
        tvCardAllSubmitted = (TextView) findViewById(ResManager.getId("card_result_publish_total_tv"));

        llMyCardResult = (LinearLayout) findViewById(R.id.llMyCardResult);
        tv_my_card_result = (TextView) findViewById(R.id.tv_my_card_result);
        card_layout = findViewById(R.id.card_layout);
        card_title_tv = (TextView) findViewById(R.id.card_title_tv);
        iv_my_card_result = (ImageView) findViewById(R.id.iv_my_card_result);

        card_title_ly = findViewById(R.id.card_title_ly);
        // The title bar acts as the drag handle for moving the whole card layout.
        activeViewDragAbility(card_title_ly, card_layout);

    }

    /**
     * 向服务器提交答题结果
     */
    private void commit() {
        // Walks every answer of the first question and marks it chosen exactly when its 1-based id
        // is in selectItemList. For example, picks [2, 4] on four options set m_bChoose true on
        // indexes 1 and 3 and false on 0 and 2.
        List<VotePlayerAnswer> options = votePlayerGroup.getM_questions().get(0).getM_answers();
        for (int i = 0; i < options.size(); i++) {
            boolean select = false;
            for (int j = 0; j < selectItemList.size(); j++) {
                // The Integer from the list is unboxed here, so this compares values, not object
                // identity.
                if (selectItemList.get(j) == i + 1) {
                    select = true;
                    break;
                }
            }
            options.get(i).setM_bChoose(select);
        }

        // Set before the save and submit so that a result arriving later treats this session's
        // picks as committed.
        bHaveCommited = true;
        CardSubmitBean cardSubmitBean = new CardSubmitBean(votePlayerGroup.getM_strId(), PlayerLive.getIns().getLiveIdOrNumber(), PlayerLive.getIns().getSelf().getId(), selectItemList);
        Gson gson = new Gson();
        String cardSubmit = gson.toJson(cardSubmitBean);
        // The saved record carries the card id, live id and user id, so cardResultPublish can
        // restore the picks only for the same card, live session and user.
        PreferUtil.getIns().putString("KEY_SAVED_CARD_COMMIT", cardSubmit);
        PlayerLive.getIns().voteSubmit(votePlayerGroup);
        close();
    }

    // 处理选项的选中状态
    private void cardOptionsSelect(int selectIndex) {
        int ckNum = lyCardPublishOption.getChildCount();
        RelativeLayout ck;
        // 单选处理
        if (isSingleType) {
            // Single choice: the new pick replaces any earlier one.
            selectItemList.clear();
            selectItemList.add(selectIndex);
        } else {
            //判断之前是否选择
            if (selectItemList.contains(selectIndex)) {
                // The Integer.valueOf is needed so the id is removed by value; remove(int) would
                // remove by list index instead.
                selectItemList.remove(Integer.valueOf(selectIndex));
            } else {// 之前未选择
                selectItemList.add(selectIndex);
            }
        }
        // Re-syncs the selected state of every option from the list. Each option's tag is an
        // Integer id, so contains() matches it by value.
        for (int i = 0; i < ckNum; i++) {
            ck = (RelativeLayout) lyCardPublishOption.getChildAt(i).findViewById(R.id.gs_rl_card_item);
            if (selectItemList.contains(ck.getTag())) {
                ck.setSelected(true);
            } else {
                ck.setSelected(false);
            }
        }

        checkCommitStatus();
    }

    private void cardEnd() {
        // Hides both the panel and the expand view, leaving no way to reopen a card that has
        // ended.
        close();
        if (null != tvCardExpand) {
            tvCardExpand.setVisibility(View.GONE);
        }
    }

    private VotePlayerGroup votePlayerGroup;

    /**
     * 根据是否有选中项更新提交按钮的状态
     */
    private void checkCommitStatus() {

        // The commit button is disabled while nothing is picked, so commit() never submits an
        // empty selection from the UI.
        if (selectItemList.isEmpty()) {
            btnCardCommit.setBackgroundResource(R.drawable.gs_pad_card_commit_unselect);
            btnCardCommit.setEnabled(false);
            btnCardCommit.setTextColor(Color.parseColor("#ff828486"));
        } else {
            btnCardCommit.setBackgroundResource(R.drawable.gs_pop_btn);
            btnCardCommit.setEnabled(true);
            btnCardCommit.setTextColor(getContext().getResources().getColor(R.color.gs_white));
        }
    }

    private void cardPublish(VotePlayerGroup votePlayerGroup) {
        // The card layout may have been hidden by the correct/wrong banner of the previous card,
        // so it is shown again here.
        card_layout.setVisibility(View.VISIBLE);
        card_title_tv.setText(getString(R.string.card_expand_tip));
        this.votePlayerGroup = votePlayerGroup;
        // Only the first question of the group is used, here and in every other method.
        isSingleType = "single".equals(votePlayerGroup.getM_questions().get(0).getM_strType());// 是否单选
        int optionsNum = votePlayerGroup.getM_questions().get(0).getM_answers().size();
        List<VotePlayerAnswer> options = votePlayerGroup.getM_questions().get(0).getM_answers();
        int len = options.size();
        // Item ids are 1-based: option i gets id i + 1, the form stored in selectItemList and in
        // the commit record.
        final int[] items = new int[len]; // 保存选项的item id
        for (int i = 0; i < options.size(); i++) { // 遍历选项
            items[i] = i + 1;
        }
        // Clears the previous card's commit flag and picks, then disables the commit button,
        // before any option is built.
        bHaveCommited = false;
        selectItemList.clear();
        checkCommitStatus();
        cardShow();
        lyCardPublish.setVisibility(View.VISIBLE);
        lyCardResult.setVisibility(View.GONE);

        ivClose.setVisibility(View.GONE);
        ivSojin.setVisibility(View.VISIBLE);

        // Drops the option views of any previous card before adding the new ones.
        lyCardPublishOption.removeAllViews();

        // 是单选,并且只有两个选项,则直接显示对和错
        if (isSingleType && optionsNum == 2) {
            View cardOption2View = LayoutInflater.from(getContext()).inflate(R.layout.gs_pad_card_item_option_layout, null);
            final ImageView gs_iv_card_true = (ImageView) cardOption2View.findViewById(R.id.gs_iv_card_true);
            final ImageView gs_iv_card_false = (ImageView) cardOption2View.findViewById(R.id.gs_iv_card_false);

            final int itemId0 = items[0];
            final int itemId1 = items[1];

            gs_iv_card_true.setTag(itemId0);
            gs_iv_card_false.setTag(itemId1);
            gs_iv_card_true.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping an icon that is already selected deselects it and leaves the list
                    // empty, so the commit button goes back to disabled.
                    gs_iv_card_true.setSelected(!gs_iv_card_true.isSelected());
                    gs_iv_card_false.setSelected(false);
                    selectItemList.clear();
                    if (gs_iv_card_true.isSelected()) {
                        selectItemList.add(itemId0);
                    }
                    checkCommitStatus();
                }
            });
            gs_iv_card_false.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItemList.clear();
                    // The selected state is read before it is toggled, so an unselected icon adds
                    // its id and a selected one leaves the list empty.
                    if (!gs_iv_card_false.isSelected()) {
                        selectItemList.add(itemId1);
                    }
                    gs_iv_card_false.setSelected(!gs_iv_card_false.isSelected());
                    gs_iv_card_true.setSelected(false);
                    checkCommitStatus();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lyCardPublishOption.addView(cardOption2View, lp);
        } else {// 其他情况,逐个显示字母选项
            for (int i = 0; i < optionsNum; i++) {
                final int itemId = items[i];
                View optionView = LayoutInflater.from(getContext()).inflate(R.layout.gs_pad_card_single_item_layout, null);
                RelativeLayout gs_rl = (RelativeLayout) optionView.findViewById(R.id.gs_rl_card_item);
                gs_rl.setTag(itemId);
                TextView optionTv = (TextView) optionView.findViewById(R.id.gs_tv_card_choose);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                optionTv.setText("" + (char) (65 + i));
                // Every letter button after the first gets a left margin, which spaces the buttons
                // along the row.
                if (i > 0) {
                    lp.leftMargin = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("card_page_publish_option_item"));
                }
                lyCardPublishOption.addView(optionView, lp);
                optionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cardOptionsSelect(itemId);
                    }
                });
            }
        }
    }

    @Override
    public void onCardPublish(final VotePlayerGroup votePlayerGroup) {
        post(new Runnable() {

            @Override
            public void run() {
                // Clears any saved commit record first, so a record from an earlier card can't be
                // restored for this one.
                clearCommit();
                cardPublish(votePlayerGroup);
            }
        });
    }

    @Override
    public void onCardEnd() {
        post(new Runnable() {

            @Override
            public void run() {
                // Ending the card also drops the saved record.
                clearCommit();
                cardEnd();
            }
        });
    }

    @Override
    public void onCardResultPublish(final VotePlayerGroup votePlayerGroup) {
        // Unlike publish and end, this callback keeps the saved record, because the result phase
        // may need it to restore the user's picks.
        post(new Runnable() {

            @Override
            public void run() {
                cardResultPublish(votePlayerGroup);
            }
        });
    }

    private void cardResultPublish(VotePlayerGroup votePlayerGroup) {
        card_title_tv.setText(getString(R.string.gs_card_result));
        this.votePlayerGroup = votePlayerGroup;
        boolean isSingle = "single".equals(votePlayerGroup.getM_questions().get(0).getM_strType());
        // Total number of submitters; it is the denominator of every progress bar.
        int submiteds = votePlayerGroup.getM_questions().get(0).getTotal(); // 答题总人数

        int optionsNum = votePlayerGroup.getM_questions().get(0).getM_answers().size();
        int[] itemSubmitted = new int[optionsNum]; // 每个选项的答题人数
        int[] itemOptions = new int[optionsNum]; // 保存教师可以选择的选项
        for (int i = 0; i < optionsNum; i++) {
            List<VotePlayerAnswer> options = votePlayerGroup.getM_questions().get(0).getM_answers();
            itemSubmitted[i] = options.get(i).getTotal();
            // 1 marks an option the teacher flagged as correct. If every entry is 0, no answer has
            // been revealed.
            itemOptions[i] = options.get(i).isM_bCorrect() ? 1 : 0;
        }

        // When nothing was committed this session, for example after re-entering the live, the
        // picks are rebuilt from the saved record.
        if (!bHaveCommited) {// 如果本次未提交,读取保存的答题记录
            selectItemList.clear();
            CardSubmitBean bean = PreferUtil.getIns().getObjectData(CardSubmitBean.class, "KEY_SAVED_CARD_COMMIT");
            GenseeLog.d(TAG, "cardSubmitBean=[" + bean + "]");
            if (bean != null) {
                String serverCardId = bean.cardId;
                String serverLiveId = bean.getLiveId();
                long serverUserId = bean.getUserId();
                List<Integer> serverCardItemIds = bean.getItemids();
                // The saved picks are reused only when the live id, the user id and the card id
                // all match the current ones.
                if (PlayerLive.getIns().getLiveIdOrNumber().equals(serverLiveId)
                        && PlayerLive.getIns().getSelf().getId() == serverUserId
                        && votePlayerGroup.getM_strId().equals(serverCardId)) {
                    if (serverCardItemIds != null && serverCardItemIds.size() > 0) {
                        selectItemList.addAll(serverCardItemIds);
                    }
                }
            }
        }

        cardShow();
        lyCardPublish.setVisibility(View.GONE);
        lyCardResult.setVisibility(View.VISIBLE);

        ivClose.setVisibility(View.VISIBLE);
        ivSojin.setVisibility(View.GONE);

        if (null != tvCardExpand) {
            tvCardExpand.setVisibility(View.GONE);
        }

        // Fills the total-submitters string resource with the count.
        tvCardAllSubmitted.setText(String.format(getString(ResManager.getStringId("card_attent_count")), submiteds));

        // A user counts as having answered whenever the list is non-empty, whether the picks came
        // from this session's commit or from the restored record.
        boolean isStuCommited = selectItemList.size() > 0; // 学生是否答题
        boolean isHaveRet = false; // 老师是否公布答案
        String teacherStr = "";
        String myCommit = "";

        if (isStuCommited) {// 学生已答题
            tvCardResultMy.setVisibility(View.VISIBLE);
            if (isSingle && optionsNum <= 2) {// 单选且不多于二个选项
                // In true/false mode, id 1 maps to "A" and is shown as 对; any other first id is
                // shown as 错.
                if ("A".equals("" + ((char) (selectItemList.get(0) + 65 - 1)))) {
                    myCommit = "对";
                } else {
                    myCommit = "错";
                }
            } else {// 多选或多于2个选项
                // Sorting puts the letters in ascending order: ids [3, 1] become "AC". The teacher
                // string below is also built in ascending order, so the two strings can be
                // compared directly.
                Collections.sort(selectItemList);
                for (int item : selectItemList) {
                    myCommit += ((char) (65 + item - 1));
                }
            }
            tvCardResultMy.setText(myCommit);
        } else {
            tvCardResultMy.setVisibility(View.GONE);
        }

        // 判断老师是否显示答案
        for (int i = 0; i < optionsNum; i++) {
            if (itemOptions[i] > 0) {
                isHaveRet = true;
                break;
            }
        }

        if (isHaveRet) {// 如果老师显示答案
            lyCardResultTeach.setVisibility(View.VISIBLE);
            tvCardResultTeach.setVisibility(View.VISIBLE);
            if (isSingle && optionsNum <= 2) {// 单选只有二个选项,并且老师有答案
                // Index 1 is checked first, so if both options were flagged correct, 错 is shown.
                if (itemOptions[1] > 0) {
                    teacherStr = "错";
                } else if (itemOptions[0] > 0) {
                    teacherStr = "对";
                }

            } else {// 多选或多于2个选项
                for (int i = 0; i < optionsNum; i++) {
                    if (itemOptions[i] > 0) {
                        teacherStr += "" + (char) (65 + i);
                    }
                }
            }
            tvCardResultTeach.setText(teacherStr);
        } else {
            lyCardResultTeach.setVisibility(View.GONE);
            tvCardResultTeach.setVisibility(View.GONE);
        }

        // 本次已提交且老师公布答案时,显示自己的答题结果
        if (isStuCommited && isHaveRet) {
            // The banner shows only for a commit made this session. The card is hidden while the
            // banner is up, and dismissRunnable restores it after 1.5 s.
            if (bHaveCommited) {
                card_layout.setVisibility(View.GONE);
                // Equal strings mean exactly the same set of letters, because both strings are
                // sorted the same way. "AB" against "ABC" counts as wrong.
                showMyCardResult(myCommit.equals(teacherStr));
            } else {
                card_layout.setVisibility(View.VISIBLE);
            }
        } else {
            card_layout.setVisibility(View.VISIBLE);
        }

        // 如果有老师显示答案且学生选择了选项,则判断学生选项是否错误
        if (isHaveRet && selectItemList.size() > 0 && selectItemList.size() > 0) {
            boolean isStudRight = true;

            for (int item : selectItemList) {
                if (itemOptions[item - 1] < 1) {
                    isStudRight = false;
                    break;
                }
            }

            if (isStudRight) { // 如果学生选项均正确
                for (int i = 0; i < optionsNum; i++) {
                    if (itemOptions[i] > 0 && selectItemList.contains(i + 1)) {// 如果老师答案不为0,并且学生答案包含此item
                    } else {
                    }
                }
            }
        }

        RecyclerView cardResultProgress = (RecyclerView) findViewById(R.id.card_result_publish_rv);
        cardResultProgress.setVisibility(View.VISIBLE);
        // At most four columns: 6 options give 4 columns in two rows, while 3 options give 3
        // columns.
        cardResultProgress.setLayoutManager(new GridLayoutManager(getContext(), optionsNum < 4 ? optionsNum : 4));
        CardResultAdapter adapter = new CardResultAdapter(itemSubmitted, itemOptions, submiteds);
        // Uses the same true/false rule as the summary texts above, so the grid labels match them.
        adapter.setIsSingle(isSingle && optionsNum <= 2);
        cardResultProgress.setAdapter(adapter);
    }

    private void showMyCardResult(boolean isCorrect) {
        llMyCardResult.setVisibility(View.VISIBLE);
        tv_my_card_result.setText(getString(isCorrect ? R.string.gs_card_my_sucess : R.string.gs_card_my_error));
        iv_my_card_result.setImageResource(isCorrect ? R.drawable.gs_card_true : R.drawable.gs_card_error);
        // Schedules the delayed hide. hintMyCardResult also removes the callback, so a pending run
        // is cancelled once the banner has been hidden.
        delayDismissRunnable();
    }

    private void hintMyCardResult() {
        llMyCardResult.setVisibility(View.GONE);
        card_layout.setVisibility(View.VISIBLE);
        removeCallbacks(dismissRunnable);
    }

    private void delayDismissRunnable() {
        postDelayed(dismissRunnable, 1500);
    }

    @Override
    protected void initData(Object data) {

    }

    public void setCenter() {
        // getContext() must be a PadReceiverActivity, or the cast throws. The root view's width is
        // set to the activity's screen width.
        PadReceiverActivity activity = (PadReceiverActivity) getContext();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        layoutParams.width = activity.getScreenWidth();
        rootView.setLayoutParams(layoutParams);
    }

    public void cardShow() {
        // Does nothing if the panel is already visible. Otherwise it hides the expand view,
        // resizes the panel, shows it and raises it above the other views.
        if (rootView.getVisibility() != View.VISIBLE) {
            if (null != tvCardExpand) {
                tvCardExpand.setVisibility(View.GONE);
            }
            setCenter();
            rootView.setVisibility(View.VISIBLE);
            setInFrontOfAll();
        }
    }

    public void clearCommit() {
        // Deletes the saved commit record through PreferUtil.
        PreferUtil.getIns().clearCardCommit();
    }
}
