/*
 * Runs a one-question answer card over a live session: CardImpl calls the listener methods, which
 * queue cardPublish, cardEnd or cardResultPublish through post. cardPublish builds the option
 * buttons for the first question of a VotePlayerGroup; clicks collect 1-based option ids in
 * selectItemList; commit writes those ids back as chosen flags and submits the group through
 * PlayerLive. cardResultPublish swaps the same root view to a result panel with per-option counts,
 * the marked answer and whether the user's pick matched it. votePlayerGroup, selectItemList,
 * isSingleType and bHaveCommited are shared by both phases, so a publish must come before commit
 * or any click on the options.
 */
package com.gensee.ui.holder.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.holder.card.impl.CardImpl;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.ResManager;
import com.gensee.view.VoteProgressBar;
import com.gensee.vote.VotePlayerAnswer;
import com.gensee.vote.VotePlayerGroup;
import com.gensee.vote.VotePlayerQuestion;

import java.util.ArrayList;
import java.util.List;

public class CardHolder extends BaseHolder implements CardImpl.OnCardHolderListener {
    private static final String TAG = "CardHolder";
    private ImageView ivClose;
    private ImageView ivSojin;
    private LinearLayout lyCardPublish;
    private LinearLayout lyCardPublishOption;
    private Button btnCardCommit;
    private LinearLayout lyCardResultOptions;
    private TextView tvCardResultMy;
    private ImageView ivCardResultMy;
    private TextView tvCardResultTeach;
    private ImageView ivCardResultTeach;
    private LinearLayout lyCardResultTeach;
    private TextView tvCardAllSubmitted;
    private ImageView ivCardResultCount;
    private TextView tvCardResultTip;
    private LinearLayout lyCardResult;
    /**
     * Holds option ids, not indices: answer i has id i+1, so picking B and D of four options
     * stores [2, 4].
     */
    private List<Integer> selectItemList;//作答答案集合
    /**
     * Set by cardPublish and replaced by cardResultPublish; commit reads it, so commit depends on
     * a publish having run first.
     */
    private VotePlayerGroup votePlayerGroup;
    private boolean isSingleType;
    private LinearLayout lyCareResultTip;
    private TextView tvCardExpand;
    /**
     * Set by commit and cleared by cardPublish; cardResultPublish keeps the user's selection for
     * display only when this is true.
     */
    private boolean bHaveCommited = false;
    private CardImpl cardImpl;

    /**
     * The object must be a CardImpl or the cast throws; the holder registers itself so CardImpl's
     * card events reach this instance.
     */
    public CardHolder(View rootView, Object object) {
        super(rootView, object);
        cardImpl = (CardImpl) object;
        cardImpl.setOnCardHolderListener(this);
        selectItemList = new ArrayList<>();
    }

    /**
     * The expand label is an outside view that stands for the collapsed card; clicking it hides
     * the label and shows the card again with its current selection.
     */
    public void setTvCardExpand(TextView tvCardExpand) {
        this.tvCardExpand = tvCardExpand;
        if (tvCardExpand != null) {
            tvCardExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CardHolder.this.tvCardExpand.setVisibility(View.GONE);
                    rootView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are looked up by resource name through ResManager at each click rather than through
        // generated R constants.
        int id = v.getId();
        if (id == ResManager.getId("card_publish_commit_btn")) {
            commit();
        } else if (id == ResManager.getId("card_page_close_iv")) {
            close();
        } else if (id == ResManager.getId("card_page_suojin_iv")) {
            sojin();
        }
    }

    /**
     * Collapses rather than dismisses: the expand label is shown so the user can reopen the card,
     * while selections and state stay untouched.
     */
    private void sojin() {
        if (tvCardExpand != null) {
            tvCardExpand.setVisibility(View.VISIBLE);
        }
        close();
    }

    /**
     * Only hides the root view; no card state is reset, which is why reopening through the expand
     * label shows the earlier selection.
     */
    private void close() {
        if (rootView.getVisibility() != View.GONE)
            rootView.setVisibility(View.GONE);
    }

    @Override
    protected void initComp(Object object) {
        // Each looked-up view is used later without a null check, so every id here must exist in
        // the inflated layout.
        ivClose = (ImageView) findViewById(ResManager.getId("card_page_close_iv"));
        ivClose.setOnClickListener(this);
        ivSojin = (ImageView) findViewById(ResManager.getId("card_page_suojin_iv"));
        ivSojin.setOnClickListener(this);
        lyCardPublish = (LinearLayout) findViewById(ResManager.getId("card_publish_ly"));
        lyCardPublishOption = (LinearLayout) findViewById(ResManager.getId("card_publish_option_ly"));
        btnCardCommit = (Button) findViewById(ResManager.getId("card_publish_commit_btn"));
        btnCardCommit.setOnClickListener(this);
        lyCardResult = (LinearLayout) findViewById(ResManager.getId("card_result_publish_ly"));
        lyCardResultOptions = (LinearLayout) findViewById(ResManager.getId("card_result_publish_options_ly"));
        tvCardResultTeach = (TextView) findViewById(ResManager.getId("card_result_publish_teach_tv"));
        ivCardResultTeach = (ImageView) findViewById(ResManager.getId("card_result_publish_teach_iv"));
        lyCardResultTeach = (LinearLayout) findViewById(ResManager.getId("card_result_publish_teach_ly"));
        tvCardResultMy = (TextView) findViewById(ResManager.getId("card_result_publish_my_tv"));
        ivCardResultMy = (ImageView) findViewById(ResManager.getId("card_result_publish_my_iv"));
        tvCardAllSubmitted = (TextView) findViewById(ResManager.getId("card_result_publish_total_tv"));
        ivCardResultCount = (ImageView) findViewById(ResManager.getId("card_result_publish_bottom_iv"));
        tvCardResultTip = (TextView) findViewById(ResManager.getId("card_result_publish_bottom_tv"));
        lyCareResultTip = (LinearLayout) findViewById(ResManager.getId("card_result_publish_bottom_tip_ly"));
    }

    @Override
    protected void initData(Object object) {

    }

    /**
     * Runs only from the commit button, which checkCommitStatus enables only while at least one
     * option is picked.
     */
    private void commit() {
        // Only the first question of the group is answered; the card has no handling for further
        // questions.
        List<VotePlayerAnswer> votePlayerAnswers =  votePlayerGroup.getM_questions().get(0).getM_answers();
        for(int i = 0; i < votePlayerAnswers.size(); i++){
            boolean bExist = false;
            for(int j = 0; j < selectItemList.size(); j ++){
                // The Integer from the list is unboxed, so ids compare by value; answer index i
                // matches id i+1.
                if(selectItemList.get(j) == i + 1){
                    bExist = true;
                    break;
                }
            }

            // Every answer gets an explicit flag, so answers chosen on an earlier commit are reset
            // to false if no longer picked.
            votePlayerAnswers.get(i).setM_bChoose(bExist);
        }

        bHaveCommited = true;
        PlayerLive.getIns().voteSubmit(votePlayerGroup);
        close();
    }

    /**
     * Used by the lettered option buttons; the two-option judgment layout keeps its own click
     * handlers instead.
     */
    private void cardOptionsSelect(final int position) {
        int optionCount = lyCardPublishOption.getChildCount();
        // Single choice replaces the selection; multiple choice toggles the clicked id in or out.
        if (isSingleType) {
            selectItemList.clear();
            selectItemList.add(position);
        } else {
            // The cast makes remove take an Object; with a plain int it would remove by index and
            // drop the wrong element.
            if (selectItemList.contains(position))
                selectItemList.remove((Integer) position);
            else
                selectItemList.add(position);
        }

        for (int i = 0; i < optionCount; i++) {
            TextView tvCurrent = (TextView) lyCardPublishOption.getChildAt(i);
            // Tags were set to the Integer id, so contains matches by value and the selected state
            // mirrors the list.
            if (selectItemList.contains(tvCurrent.getTag())) {
                tvCurrent.setSelected(true);
            } else {
                tvCurrent.setSelected(false);
            }
        }
        checkCommitStatus();
    }

    private void cardEnd() {
        close();
        if (tvCardExpand != null) {
            tvCardExpand.setVisibility(View.GONE);
        }
    }

    /**
     * 更改提交按钮状态
     */
    private void checkCommitStatus() {
        // The background alpha of 100 out of 255 dims the button while it is disabled; full alpha
        // restores it once something is picked.
        if (selectItemList.isEmpty()) {
            btnCardCommit.getBackground().setAlpha(100);
            btnCardCommit.setEnabled(false);
        } else {
            btnCardCommit.getBackground().setAlpha(255);
            btnCardCommit.setEnabled(true);
        }
    }

    private void cardPublish(VotePlayerGroup votePlayerGroup) {
        this.votePlayerGroup = votePlayerGroup;
        // Only the exact type string "single" means single choice; any other value, including
        // null, is treated as multiple choice.
        isSingleType = "single".equals(votePlayerGroup.getM_questions().get(0).getM_strType());
        int nSize = votePlayerGroup.getM_questions().get(0).getM_answers().size();
        GenseeLog.i("cardPublish isSingleType:" + isSingleType + ",nSize:" + nSize);
        List<VotePlayerAnswer> votePlayerAnswers =  votePlayerGroup.getM_questions().get(0).getM_answers();
        // Builds ids 1..n in answer order; commit and the result view rely on this same numbering.
        int []nItemIds = new int[votePlayerAnswers.size()];
        for(int i = 0; i < votePlayerAnswers.size(); i++){
            nItemIds[i] = i + 1;
        }

        // Clears what is left from an earlier card so its picks are neither shown nor submitted,
        // and disables the button until a new pick.
        bHaveCommited = false;
        selectItemList.clear();
        checkCommitStatus();
        if (rootView.getVisibility() != View.VISIBLE)
            rootView.setVisibility(View.VISIBLE);
        lyCardPublish.setVisibility(View.VISIBLE);
        lyCardResult.setVisibility(View.GONE);
        ivClose.setVisibility(View.GONE);
        ivSojin.setVisibility(View.VISIBLE);
        lyCardPublishOption.removeAllViews();
        // A single-choice question with exactly two answers is drawn as a sure/error judgment
        // instead of lettered buttons.
        if (isSingleType && nSize == 2) {
            View view = LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("card_single_judgment_layout"), null);
            final TextView tvSure = (TextView) view.findViewById(ResManager.getId("card_judgment_sure_tv"));
            final TextView tvError = (TextView) view.findViewById(ResManager.getId("card_judgment_error_tv"));
            // The first answer becomes the sure button with id 1 and the second the error button
            // with id 2.
            final int nSuccessId = nItemIds[0];
            final int nErrorId = nItemIds[1];
            tvSure.setTag(nSuccessId);
            tvError.setTag(nErrorId);
            tvSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This handler flips the state first and then reads it, while the error
                    // handler reads first and flips after; both leave the id in the list only when
                    // its button ends up selected.
                    tvSure.setSelected(!tvSure.isSelected());
                    tvError.setSelected(false);
                    selectItemList.clear();
                    if (tvSure.isSelected())
                        selectItemList.add(nSuccessId);
                    checkCommitStatus();
                }
            });
            tvError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItemList.clear();
                    if (!tvError.isSelected())
                        selectItemList.add(nErrorId);
                    tvError.setSelected(!tvError.isSelected());
                    tvSure.setSelected(false);
                    checkCommitStatus();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lyCardPublishOption.addView(view, params);
        } else {
            // nIndex always equals i here, so each button's letter lines up with its id.
            int nIndex = 0;
            for (int i = 0; i < nSize; i++) {
                final int position = nItemIds[i];
                final TextView tvOption = (TextView) LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("card_publish_tv"), null);
                if (isSingleType) {
                    tvOption.setBackgroundResource(ResManager.getDrawableId("selector_card_single_iv"));
                } else {
                    tvOption.setBackgroundResource(ResManager.getDrawableId("selector_card_multi_iv"));
                }
                tvOption.setTag(position);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Letters start at 'A' (65): index 0 shows A, index 3 shows D.
                tvOption.setText("" + (char)(65 + nIndex));
                // The spacing margin goes only before the second and later buttons, so the row
                // starts flush.
                if (nIndex > 0)
                    params.leftMargin = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("card_page_publish_option_item"));
                lyCardPublishOption.addView(tvOption, params);
                tvOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cardOptionsSelect(position);
                    }
                });
                nIndex++;
            }
        }
    }

    @Override
    public void onCardPublish(final VotePlayerGroup votePlayerGroup) {
        // The views are changed from a Runnable handed to the holder's post instead of directly
        // inside the callback.
        post(new Runnable() {
            @Override
            public void run() {
                cardPublish(votePlayerGroup);
            }
        });

    }

    @Override
    public void onCardEnd() {
        post(new Runnable() {
            @Override
            public void run() {
                cardEnd();
            }
        });
    }

    @Override
    public void onCardResultPublish(final VotePlayerGroup votePlayerGroup) {
        post(new Runnable() {
            @Override
            public void run() {
                cardResultPublish(votePlayerGroup);
            }
        });
    }

    private void cardResultPublish(VotePlayerGroup votePlayerGroup) {
        this.votePlayerGroup = votePlayerGroup;
        boolean isSingle = "single".equals(votePlayerGroup.getM_questions().get(0).getM_strType());
        // The question total is the number of participants; it is shown as the count and used as
        // the divisor for each option's percentage.
        int totalSubmitted = votePlayerGroup.getM_questions().get(0).getTotal();
        int nSize = votePlayerGroup.getM_questions().get(0).getM_answers().size();
        int []itemSubmitted = new int[nSize];
        int itemOptions[] = new int[nSize];
        for(int i = 0; i < nSize; i++){
            List<VotePlayerAnswer> votePlayerAnswers =  votePlayerGroup.getM_questions().get(0).getM_answers();
            itemSubmitted[i] = votePlayerAnswers.get(i).getTotal();
            // Each answer's correct flag becomes 1 or 0, so later checks can test itemOptions[i] >
            // 0.
            itemOptions[i] = votePlayerAnswers.get(i).isM_bCorrect() ? 1 : 0;
        }
        GenseeLog.i(TAG, "isSingle:" + isSingle + ",totalSubmitted:" + totalSubmitted + ",selectItemList:" + selectItemList);
		for(int i = 0; i < nSize; i++){
            GenseeLog.i(TAG, "itemSubmitted["+i+"]:" + itemSubmitted[i]);
        }
        for(int i = 0; i < nSize; i++){
            GenseeLog.i(TAG, "itemOptions["+i+"]:" + itemOptions[i]);
        }
        // Picks that were never submitted are discarded so the result does not show an answer the
        // server never got.
        if(!bHaveCommited){
            selectItemList.clear();
        }

        if (rootView.getVisibility() != View.VISIBLE)
            rootView.setVisibility(View.VISIBLE);
        lyCardPublish.setVisibility(View.GONE);
        lyCardResult.setVisibility(View.VISIBLE);
        ivClose.setVisibility(View.VISIBLE);
        ivSojin.setVisibility(View.GONE);
        if (tvCardExpand != null) {
            tvCardExpand.setVisibility(View.GONE);
        }
        tvCardAllSubmitted.setText(String.format(getString(ResManager.getStringId("card_attent_count")), totalSubmitted));

        // True whenever the selection is not empty, whether or not those picks are correct.
        boolean isSelectCorrect = false;
        if (selectItemList.size() > 0) {
            isSelectCorrect = true;
        }

        if (isSelectCorrect) {
            tvCardResultMy.setVisibility(View.VISIBLE);
            if (isSingle && nSize <= 2) {
                ivCardResultMy.setVisibility(View.VISIBLE);
                tvCardResultMy.setText(getString(ResManager.getStringId("card_result_publish_my")) + " ");
               // In the icon form the icon is selected when the user's first id is 1, the sure
               // option.
               ivCardResultMy.setSelected(selectItemList.get(0) == 1);
            } else {
                ivCardResultMy.setVisibility(View.GONE);
                String strSelect = "";
                for (Integer select : selectItemList) {
                    // Ids are 1-based, so select-1 gives the letter offset: id 3 shows C; letters
                    // keep the list order, which is click order for multiple choice.
                    strSelect += (char)(65 + select-1);
                }
                tvCardResultMy.setText(getString(ResManager.getStringId("card_result_publish_my")) + " " + strSelect);
            }
        } else {
            tvCardResultMy.setVisibility(View.GONE);
            ivCardResultMy.setVisibility(View.GONE);
        }

        // The teacher line and the correctness tip are shown only if at least one answer is
        // flagged correct.
        boolean isAnsCorrect = false;
        for(int i = 0; i < nSize; i++){
            if(itemOptions[i] > 0){
                isAnsCorrect = true;
                break;
            }
        }

        if (isAnsCorrect) {
            lyCardResultTeach.setVisibility(View.VISIBLE);
            tvCardResultTeach.setVisibility(View.VISIBLE);
            if (isSingle && nSize <= 2) {
                ivCardResultTeach.setVisibility(View.VISIBLE);
                tvCardResultTeach.setText(getString(ResManager.getStringId("card_result_publish_teach")) + " ");
                // When both answers are flagged correct, the second check runs last and leaves the
                // icon unselected.
                if (itemOptions[0]>0){
                    ivCardResultTeach.setSelected(true);
                }
                if (itemOptions[1]>0){
                    ivCardResultTeach.setSelected(false);
                }
            } else {
                ivCardResultTeach.setVisibility(View.GONE);
                String strAnswer = "";
                for(int i = 0; i < nSize; i ++){
                    if(itemOptions[i] > 0){
                        strAnswer += (char)(65+i);
                    }
                }
                tvCardResultTeach.setText(getString(ResManager.getStringId("card_result_publish_teach")) + " " + strAnswer);
            }
        } else {
            lyCardResultTeach.setVisibility(View.GONE);
            tvCardResultTeach.setVisibility(View.GONE);
            ivCardResultTeach.setVisibility(View.GONE);
        }

        // The tip appears only when both a marked answer and a user selection exist, since
        // otherwise there is nothing to compare.
        lyCareResultTip.setVisibility(isAnsCorrect && isSelectCorrect ? View.VISIBLE : View.GONE);
        if (isAnsCorrect && isSelectCorrect) {
            // Success needs an exact set match: with A and C correct (options [1,0,1]), picks
            // [1,3] succeed, [1] fails the second loop at index 2, and [1,2] fails the first loop
            // at id 2.
            boolean isResultSuccess = false;
            if (selectItemList.size() > 0) {
                boolean allFlag = true;
                for (Integer position : selectItemList) {
                    // The id is converted back to a 0-based index into itemOptions.
                    if (itemOptions[(int)position-1] < 1) {
                        allFlag = false;
                        break;
                    }
                }

                if (allFlag) {
                    isResultSuccess = true;
                    for(int i = 0; i < nSize; i++){
                        if (itemOptions[i] > 0 && !selectItemList.contains(i+1)) {
                            isResultSuccess = false;
                            break;
                        }
                    }
                }
            }

            ivCardResultCount.setSelected(isResultSuccess);
            tvCardResultTip.setText(isResultSuccess ? getString(ResManager.getStringId("card_result_success")) : getString(ResManager.getStringId("vote_count_failure")));
            tvCardResultTip.setTextColor(isResultSuccess ? getContext().getResources().getColor(ResManager.getColorId("card_page_result_success")) :
                    getContext().getResources().getColor(ResManager.getColorId("card_page_result_failure")));
        }

        lyCardResultOptions.removeAllViews();
        for (int i = 0; i < nSize; i++) {
            View view = LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("card_result_publish_item_layout"), null);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row fills the width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            if (i > 0)
                params.topMargin = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("card_page_result_publish_item_top"));
            lyCardResultOptions.addView(view, params);

            ImageView ivResult = (ImageView) view.findViewById(ResManager.getId("card_result_success_iv"));

            if(isAnsCorrect){
                // INVISIBLE keeps the space of the icon on wrong options so rows stay aligned;
                // GONE is used when no answer is marked at all.
                ivResult.setVisibility(itemOptions[i] > 0 ? View.VISIBLE : View.INVISIBLE);
            }
            else{
                ivResult.setVisibility(View.GONE);
            }

            TextView options = (TextView) view.findViewById(ResManager.getId("card_result_options_tv"));
            ImageView optionsIv = (ImageView) view.findViewById(ResManager.getId("card_result_options_iv"));
            if (isSingle && nSize <= 2) {
                optionsIv.setVisibility(View.VISIBLE);
                options.setVisibility(View.GONE);
                // In the icon form the first row shows the selected (sure) icon and the second row
                // the unselected (error) one.
                boolean selected = i < 1 ? true : false;
                optionsIv.setSelected(selected);
            } else {
                optionsIv.setVisibility(View.GONE);
                options.setVisibility(View.VISIBLE);
                options.setText("" + (char)(65+i));
            }
            VoteProgressBar progress = (VoteProgressBar) view.findViewById(ResManager.getId("card_result_pb"));
            // With no submissions the maximum falls back to 100 so the bar never has a zero
            // maximum.
            progress.setMax(totalSubmitted > 0 ? totalSubmitted : 100);
            progress.setProgress(itemSubmitted[i]);
            TextView percent = (TextView) view.findViewById(ResManager.getId("card_result_count_tv"));
            // Multiplying before dividing keeps integer precision, and the result is truncated: 1
            // of 3 gives 33%; zero participants give 0%.
            int currentNum = totalSubmitted > 0 ? itemSubmitted[i] * 100 / totalSubmitted : 0;
            percent.setText(itemSubmitted[i] + " (" + currentNum + "%)");
        }
    }
}
