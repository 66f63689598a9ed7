/*
 * Drives the vote panel. VoteImpl hands it groups through onPopVoteGroup and onVotResultPublish,
 * and each of these posts a Runnable that shows the group. popVoteGroup sets mVoteGroup and the
 * bars, then processVoteOptions builds one block of rows per question; notifyData later rebinds
 * those same rows after a choice or a submit. Row holders read and write the question and answer
 * objects of mVoteGroup directly, and each change calls check to set the commit button. commit
 * leads to summitSuccess, and close hides the panel and asks VoteImpl for the next group.
 */
package com.gensee.ui.holder.vote;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gensee.adapter.AbstractViewHolder;
import com.gensee.core.PlayerLive;
import com.gensee.ui.BaseActivity;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.holder.vote.impl.VoteImpl;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;
import com.gensee.view.VoteProgressBar;
import com.gensee.vote.VotePlayerAnswer;
import com.gensee.vote.VotePlayerGroup;
import com.gensee.vote.VotePlayerQuestion;

import java.util.List;

/**
 * Phone vote panel: shows one VotePlayerGroup at a time (VoteImpl queues the others), takes the
 * answers, submits them and shows the score, or the published result with its counts.
 */
public class VoteReceiverHolder extends BaseHolder implements VoteImpl.OnVoteReceiverHolderListener,
        VoteImpl.OnVotImplResultListener {
    private TextView tvVoteName;
    private ImageView ivVoteClose;
    private Button btnVoteCommit;
    private LinearLayout lyVoteOptions;
    private LinearLayout lyVoteForce, lyVoteCommit;
    private LinearLayout lyVoteCount;
    private ImageView ivVoteCount;
    private TextView tvVoteCount;
    private ScrollView mVoteScrollView;
    /**
     * Group on screen; null until the first popVoteGroup, and commit and removeVoteGroupResult do
     * nothing while it is null.
     */
    private VotePlayerGroup mVoteGroup;
    /**
     * Set once the score is shown, which makes every row read-only on the next rebind;
     * popVoteGroup clears it for each new group.
     */
    private boolean bVoteSubmmit = false;
    private VoteImpl voteImpl;

    /**
     * object must be the VoteImpl this panel shows the votes of.
     */
    public VoteReceiverHolder(View view, Object object) {
        super(view, object);
        // The cast throws ClassCastException if object isn't a VoteImpl; the panel registers for
        // both of its callbacks right away.
        voteImpl = (VoteImpl) object;
        voteImpl.setOnVoteReceiverHolderListener(this);
        voteImpl.setOnVotImplResultListener(this);
    }

    @Override
    protected void initData(Object object) {
    }

    @Override
    protected void initComp(Object object) {
        tvVoteName = (TextView) findViewById(ResManager.getId("vote_name_tv"));
        ivVoteClose = (ImageView) findViewById(ResManager.getId("vote_close_iv"));
        btnVoteCommit = (Button) findViewById(ResManager.getId("vote_commit_btn"));
        lyVoteCommit = (LinearLayout) findViewById(ResManager.getId("vote_bottom_commit_ly"));
        lyVoteOptions = (LinearLayout) findViewById(ResManager.getId("vote_options_ly"));
        lyVoteForce = (LinearLayout) findViewById(ResManager.getId("vote_force_ly"));
        lyVoteCount = (LinearLayout) findViewById(ResManager.getId("vote_bottom_count_ly"));
        ivVoteCount = (ImageView) findViewById(ResManager.getId("vote_count_iv"));
        tvVoteCount = (TextView) findViewById(ResManager.getId("vote_count_tv"));
        mVoteScrollView = (ScrollView) findViewById(ResManager.getId("vote_scrollview_sc"));
        ivVoteClose.setOnClickListener(this);
        btnVoteCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids come from ResManager at click time and are compared with the clicked view's id, so
        // only these two views act.
        if (view.getId() == ResManager.getId("vote_commit_btn")) {
            commit();
        } else if (view.getId() == ResManager.getId("vote_close_iv")) {
            close();
        }
    }

    /**
     * Commit is allowed on a closed vote, on a vote that isn't forced, and on a forced vote that
     * has an answer.
     */
    private void check(VotePlayerGroup votePlayerGroup) {
        if (votePlayerGroup == null) {
            return;
        }
        // Example: a forced, open vote with no answer yet gives false on all four tests, so the
        // button stays disabled until a choice or text arrives.
        boolean allow = votePlayerGroup.isM_bDeadline() || votePlayerGroup.isM_bPublishResult()
                || !votePlayerGroup.isM_bForce() || votePlayerGroup.haveAnswer();
        btnVoteCommit.setEnabled(allow);
    }

    private void commit() {
        if (!GenseeUtils.isNetEnable(getContext())) {
            ((BaseActivity) getContext()).showCancelErrMsg(getString(ResManager.getStringId("gs_net_disconnect")),
                    getString(ResManager.getStringId("gs_i_known")));
            return;
        }
        if (mVoteGroup == null || voteImpl == null) {
            return;
        }
        GenseeUtils.hideSoftInputmethod(getContext());
        // A forced vote scrolls to its first unanswered question and is not sent.
        if (mVoteGroup.isM_bForce()) {
            // Sum of the heights of the blocks above the first unanswered question; child i of
            // lyVoteOptions is the block of question i, as processVoteOptions builds them.
            int height = 0;
            List<VotePlayerQuestion> quests = mVoteGroup.getM_questions();
            for (int i = 0; i < quests.size(); i++) {
                if (!quests.get(i).haveAnswer()) {
                    mVoteScrollView.scrollTo(0, height);
                    return;
                }
                View view = lyVoteOptions.getChildAt(i);
                if (null != view) {
                    height += view.getHeight();
                }
            }
        }
        // A vote whose result is already out isn't sent again.
        if (!voteImpl.isVoteFinish(mVoteGroup.getM_strId())) {
            PlayerLive.getIns().voteSubmit(mVoteGroup);
        }
        // Runs even when the vote was not sent, so a finished vote still shows its score or
        // closes.
        summitSuccess();
    }

    /**
     * Scores the questions that have a correct answer: below 60 % failure, below 80 % success,
     * else good. With nothing to score the panel closes.
     */
    private void summitSuccess() {
        // Recorded in VoteImpl before scoring, whether or not the score is shown.
        voteImpl.addToHaveCommitList(mVoteGroup.getM_strId());
        ivVoteClose.setVisibility(View.VISIBLE);
        lyVoteForce.setVisibility(View.GONE);
        int total = 0;
        int rightCount = 0;
        for (VotePlayerQuestion quest : mVoteGroup.getM_questions()) {
            // Text questions and questions with no correct answer are left out of both counts.
            if ("text".equals(quest.getM_strType()) || !hasCorrect(quest)) {
                continue;
            }
            total++;
            boolean answerRight = true;
            for (VotePlayerAnswer ans : quest.getM_answers()) {
                // A question counts as right only when every answer's chosen state matches its
                // correct state, so missing one correct choice or adding a wrong one fails it.
                if (ans.isM_bCorrect() != ans.isM_bChoose()) {
                    answerRight = false;
                    break;
                }
            }
            if (answerRight) {
                rightCount++;
            }
        }
        if (total > 0) {
            // Integer division, e.g. 2 right of 3 gives 200 / 3 = 66, so the success text and
            // icon; 4 of 5 gives 80, so good.
            int correctRate = rightCount * 100 / total;
            String str;
            if (correctRate < 60) {
                str = getString(ResManager.getStringId("vote_count_failure"));
                ivVoteCount.setImageResource(ResManager.getDrawableId("gs_vote_error"));
            } else if (correctRate < 80) {
                str = getString(ResManager.getStringId("vote_count_success"));
                ivVoteCount.setImageResource(ResManager.getDrawableId("gs_vote_midal"));
            } else {
                str = getString(ResManager.getStringId("vote_count_good"));
                ivVoteCount.setImageResource(ResManager.getDrawableId("gs_vote_sucess"));
            }
            lyVoteCommit.setVisibility(View.GONE);
            lyVoteCount.setVisibility(View.VISIBLE);
            tvVoteCount.setText(str);
            bVoteSubmmit = true;
            // Rebinds rows with bVoteSubmmit set, which disables them and marks the correct
            // answers.
            notifyData();
        } else {
            // With no scorable question there is nothing to show, so the panel goes straight to
            // the next group.
            close();
        }
    }

    private static boolean hasCorrect(VotePlayerQuestion quest) {
        for (VotePlayerAnswer ans : quest.getM_answers()) {
            if (ans.isM_bCorrect()) {
                return true;
            }
        }
        return false;
    }

    private void close() {
        GenseeUtils.hideSoftInputmethod(getContext());
        // Hidden before popNextVoteGroup, so a following group finds the root not visible and
        // popVoteGroup brings it to the front again.
        rootView.setVisibility(View.GONE);
        if (null != voteImpl) {
            voteImpl.popNextVoteGroup(true);
        }
    }

    @Override
    public void onPopVoteGroup(final VotePlayerGroup votePlayerGroup) {
        post(new Runnable() {
            @Override
            public void run() {
                VotePlayerGroup group = votePlayerGroup;
                // A result group that VoteImpl holds for this vote is shown in place of the popped
                // one.
                VotePlayerGroup resultGroup = voteImpl.getResuleVoteGroup(votePlayerGroup);
                if (resultGroup != null) {
                    group = resultGroup;
                }
                // Shown first so mVoteGroup holds this group; removeVoteGroupResult then finds the
                // ids equal and, for a published group, drops it from VoteImpl's result queue.
                popVoteGroup(group);
                removeVoteGroupResult(group);
            }
        });
    }

    @Override
    public void onVotResultPublish(final VotePlayerGroup votePlayerGroup) {
        post(new Runnable() {
            @Override
            public void run() {
                // A result for a vote that is not on screen is ignored here and stays in VoteImpl.
                removeVoteGroupResult(votePlayerGroup);
            }
        });
    }

    /**
     * A published result of the vote on screen replaces it and leaves VoteImpl's queue.
     */
    private void removeVoteGroupResult(VotePlayerGroup votePlayerGroup) {
        if (votePlayerGroup == null || mVoteGroup == null) {
            return;
        }
        if (votePlayerGroup.getM_strId().equals(mVoteGroup.getM_strId()) && votePlayerGroup.isM_bPublishResult()) {
            popVoteGroup(votePlayerGroup);
            voteImpl.removeResultVoteGroup(votePlayerGroup);
        }
    }

    private void popVoteGroup(VotePlayerGroup votePlayerGroup) {
        if (rootView.getVisibility() != View.VISIBLE) {
            setInFrontOfAll();
            rootView.setVisibility(View.VISIBLE);
        }
        mVoteGroup = votePlayerGroup;
        // Closed means no answering: the commit bar and force notice are hidden and rows show
        // counts instead of choice icons.
        boolean closed = votePlayerGroup.isM_bPublishResult() || votePlayerGroup.isM_bDeadline();
        lyVoteCount.setVisibility(View.GONE);
        lyVoteCommit.setVisibility(closed ? View.GONE : View.VISIBLE);
        lyVoteForce.setVisibility(!closed && votePlayerGroup.isM_bForce() ? View.VISIBLE : View.GONE);
        // Cleared before processVoteOptions so the new rows are editable.
        bVoteSubmmit = false;
        // An open forced vote can't be closed before it is answered.
        ivVoteClose.setVisibility(!closed && votePlayerGroup.isM_bForce() ? View.GONE : View.VISIBLE);
        tvVoteName.setText(votePlayerGroup.getM_strText());
        check(votePlayerGroup);
        processVoteOptions();
        // Rebuilt content starts at the top, since the scroll position of the previous group would
        // not match.
        mVoteScrollView.scrollTo(0, 0);
    }

    /**
     * One vertical block per question: a header tagged VoteGroupHolder, then one row per answer
     * (one text row for a text question) tagged VoteChildHolder.
     */
    private void processVoteOptions() {
        // The whole row tree is rebuilt, so holders of the previous group are dropped with their
        // views.
        lyVoteOptions.removeAllViews();
        List<VotePlayerQuestion> quests = mVoteGroup.getM_questions();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int q = 0; q < quests.size(); q++) {
            LinearLayout block = new LinearLayout(getContext());
            block.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams blockParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (q > 0) {
                // Gap between question blocks only, so the first block sits at the top.
                blockParams.topMargin = getContext().getResources().getDimensionPixelSize(
                        ResManager.getDimenId("vote_group_item_padding_top"));
            }
            lyVoteOptions.addView(block, blockParams);

            View header = inflater.inflate(ResManager.getLayoutId("gs_vote_group_item_layout"), null);
            VoteGroupHolder groupHolder = new VoteGroupHolder(header);
            groupHolder.initValue(q);
            // Tags are how notifyData finds these holders again; the block itself carries no tag.
            header.setTag(groupHolder);
            block.addView(header);

            VotePlayerQuestion quest = quests.get(q);
            // A text question gets one row for its input, so childIndex is 0 and its answers list
            // is not read.
            int rows = "text".equals(quest.getM_strType()) ? 1 : quest.getM_answers().size();
            for (int a = 0; a < rows; a++) {
                View row = inflater.inflate(ResManager.getLayoutId("gs_vote_item_layout"), null);
                VoteChildHolder childHolder = new VoteChildHolder(row);
                childHolder.initValue(q, a);
                row.setTag(childHolder);
                block.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Rebinds the rows that processVoteOptions built, in the same order.
     */
    private void notifyData() {
        for (int q = 0; q < lyVoteOptions.getChildCount(); q++) {
            LinearLayout block = (LinearLayout) lyVoteOptions.getChildAt(q);
            // Answer index restarts at 0 in each block and counts only child rows, so the header
            // does not shift it.
            int a = 0;
            for (int j = 0; j < block.getChildCount(); j++) {
                Object tag = block.getChildAt(j).getTag();
                if (tag instanceof VoteGroupHolder) {
                    ((VoteGroupHolder) tag).initValue(q);
                } else if (tag instanceof VoteChildHolder) {
                    ((VoteChildHolder) tag).initValue(q, a++);
                }
            }
        }
    }

    private VotePlayerQuestion getGroup(int position) {
        // position is a question index; one outside the list throws IndexOutOfBoundsException.
        return mVoteGroup.getM_questions().get(position);
    }

    private class VoteGroupHolder extends AbstractViewHolder {
        private TextView tvQuestionName;

        public VoteGroupHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            tvQuestionName = (TextView) view.findViewById(ResManager.getId("vote_question_name_tv"));
        }

        @Override
        public void initValue(int position) {
            VotePlayerQuestion quest = getGroup(position);
            // A type other than the three known ones leaves the label empty; e.g. a single
            // question at position 0 reads "<single label>  1.  <question text>".
            String type = "";
            if ("single".equals(quest.getM_strType())) {
                type = getString(ResManager.getStringId("vote_single_choice"));
            } else if ("multi".equals(quest.getM_strType())) {
                type = getString(ResManager.getStringId("vote_multi_choice"));
            } else if ("text".equals(quest.getM_strType())) {
                type = getString(ResManager.getStringId("vote_text_choice"));
            }
            tvQuestionName.setText(type + "  " + (position + 1) + ".  " + quest.getM_strText());
        }
    }

    private class VoteChildHolder extends AbstractViewHolder {
        private LinearLayout lyQuestionNotText;
        private ImageView ivAnswerSuccess, ivAnswerSingle, ivAnswerMulti;
        private TextView tvAnswer;
        private EditText edtVoteText;
        private TextView tvVoteText;
        private LinearLayout lyProgressBar;
        private VoteProgressBar mVoteProgressBar;
        private TextView tvAnswerCount;
        /**
         * Kept so a rebind can remove the watcher it added before, which stops watchers piling up
         * on the same EditText.
         */
        private TextWatcher textWatcher;

        public VoteChildHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            lyQuestionNotText = (LinearLayout) view.findViewById(ResManager.getId("vote_not_text_ly"));
            ivAnswerSuccess = (ImageView) view.findViewById(ResManager.getId("vote_answer_success_iv"));
            ivAnswerSingle = (ImageView) view.findViewById(ResManager.getId("vote_answer_single_iv"));
            ivAnswerMulti = (ImageView) view.findViewById(ResManager.getId("vote_answer_multi_iv"));
            tvAnswer = (TextView) view.findViewById(ResManager.getId("vote_answer_tv"));
            edtVoteText = (EditText) view.findViewById(ResManager.getId("vote_text_edt"));
            tvVoteText = (TextView) view.findViewById(ResManager.getId("vote_text_tv"));
            lyProgressBar = (LinearLayout) view.findViewById(ResManager.getId("vote_progress_ly"));
            mVoteProgressBar = (VoteProgressBar) view.findViewById(ResManager.getId("vote_progress_bar_pb"));
            tvAnswerCount = (TextView) view.findViewById(ResManager.getId("vote_progree_count_tv"));
        }

        @Override
        public void initValue(int position) {
        }

        public void initValue(final int groupIndex, int childIndex) {
            final VotePlayerQuestion quest = getGroup(groupIndex);
            boolean closed = mVoteGroup.isM_bPublishResult() || mVoteGroup.isM_bDeadline();
            // Read-only after submit or when closed; only closed also swaps the inputs for counts.
            boolean readOnly = bVoteSubmmit || closed;
            lyProgressBar.setVisibility(View.GONE);
            if ("text".equals(quest.getM_strType())) {
                lyQuestionNotText.setVisibility(View.GONE);
                if (textWatcher != null) {
                    edtVoteText.removeTextChangedListener(textWatcher);
                }
                edtVoteText.setVisibility(closed ? View.GONE : View.VISIBLE);
                edtVoteText.setEnabled(!readOnly);
                // setText runs while no watcher is attached, so filling the field from the model
                // does not write back or call check; equal text is left alone.
                if (quest.getM_strAnwser() != null && !quest.getM_strAnwser().equals(edtVoteText.getText().toString())) {
                    edtVoteText.setText(quest.getM_strAnwser());
                }
                textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        quest.setM_strAnwser(s.toString());
                        check(mVoteGroup);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                };
                edtVoteText.addTextChangedListener(textWatcher);
                // On a closed text question the input gives way to a line with the number of
                // replies.
                tvVoteText.setVisibility(closed ? View.VISIBLE : View.GONE);
                if (closed) {
                    tvVoteText.setText(String.format(getString(ResManager.getStringId("vote_text_join_count")), quest.getTotal()));
                }
                return;
            }
            edtVoteText.setVisibility(View.GONE);
            tvVoteText.setVisibility(View.GONE);
            lyQuestionNotText.setVisibility(View.VISIBLE);
            final boolean single = "single".equals(quest.getM_strType());
            final VotePlayerAnswer child = quest.getM_answers().get(childIndex);
            // 65 is the character A, so answers are lettered A, B, C by position.
            tvAnswer.setText((char) (65 + childIndex) + ".  " + child.getM_strText());
            ivAnswerSingle.setVisibility(single && !closed ? View.VISIBLE : View.GONE);
            ivAnswerMulti.setVisibility(!single && !closed ? View.VISIBLE : View.GONE);
            ivAnswerSingle.setSelected(child.isM_bChoose());
            ivAnswerMulti.setSelected(child.isM_bChoose());
            lyQuestionNotText.setEnabled(!readOnly);
            // INVISIBLE keeps the icon's space, so answer texts stay aligned whether or not they
            // are marked correct.
            ivAnswerSuccess.setVisibility(readOnly && child.isM_bCorrect() ? View.VISIBLE : View.INVISIBLE);
            if (closed) {
                int questionCount = quest.getTotal();
                int count = child.getTotal();
                lyProgressBar.setVisibility(View.VISIBLE);
                // A total of 0 gives a max of 100 and a shown rate of 0%; e.g. 3 of 8 votes gives
                // 300 / 8 = 37%.
                mVoteProgressBar.setMax(questionCount > 0 ? questionCount : 100);
                mVoteProgressBar.setProgress(count);
                tvAnswerCount.setText(String.format(getString(ResManager.getStringId("gs_vote_count")),
                        String.valueOf(count), (questionCount > 0 ? count * 100 / questionCount : 0) + "%"));
            }
            lyQuestionNotText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A single choice keeps one answer chosen, a multiple choice toggles this one.
                    boolean choose = !child.isM_bChoose();
                    if (single) {
                        for (VotePlayerAnswer answer : quest.getM_answers()) {
                            answer.setM_bChoose(false);
                        }
                    }
                    child.setM_bChoose(choose);
                    // Rebinds every row so the other answers' icons show the reset, then the
                    // commit button is rechecked.
                    notifyData();
                    check(mVoteGroup);
                }
            });
        }
    }
}
