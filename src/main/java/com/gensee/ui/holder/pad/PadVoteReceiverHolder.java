/*
 * Shows one vote (a group of single-choice, multi-choice or text questions) as a pad overlay,
 * collects the viewer's answers, submits them and then shows either a score or the published
 * per-answer results. The vote source calls onPopVoteGroup or onVotResultPublish, which post to
 * popVoteGroup; that stores the group in mVoteGroup and rebuilds one container per question in
 * lyVoteOptions. Each row keeps its question and answer indexes in its holder tag, so notifyData
 * can re-bind every row from the model after a choice or a submit. Answer rows write choices
 * straight into the shared VotePlayerGroup objects, and check() re-evaluates the commit button
 * after each change. Commit goes through summitSuccess, which scores gradable questions and then
 * either locks the rows or closes and asks for the next vote.
 */
package com.gensee.ui.holder.pad;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gensee.adapter.AbstractViewHolder;
import com.gensee.core.PlayerLive;
import com.gensee.eschool.R;
import com.gensee.ui.BaseActivity;
import com.gensee.ui.PadReceiverActivity;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.holder.vote.impl.VoteImpl;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;
import com.gensee.vote.VotePlayerAnswer;
import com.gensee.vote.VotePlayerGroup;
import com.gensee.vote.VotePlayerQuestion;

import java.util.List;

/**
 * Implements both VoteImpl callbacks so the single VoteImpl passed in drives which vote is shown
 * and when its results replace it.
 */
public class PadVoteReceiverHolder extends BaseHolder implements VoteImpl.OnVoteReceiverHolderListener, VoteImpl.OnVotImplResultListener {
    private TextView tvVoteName;
    private ImageView ivVoteClose;
    private Button btnVoteCommit;
    private LinearLayout lyVoteOptions;
    private LinearLayout lyVoteForce, lyVoteCommit;
    private LinearLayout lyVoteCount;
    private ImageView ivVoteCount;
    private TextView tvVoteCount;
    /**
     * The vote currently on screen; getGroup, getChild and every row binding read from it, so it
     * must be set before processVoteOptions or notifyData runs.
     */
    private VotePlayerGroup mVoteGroup;
    /**
     * True once the viewer has submitted the current vote; rows then bind as read-only.
     * popVoteGroup resets it for each new vote.
     */
    private boolean bVoteSubmmit = false;
    private ScrollView mVoteScrollView;
    private VoteImpl voteImpl;
    private TextView vote_force_tv;
    private RecyclerView gs_vote_rv;

    /**
     * The object argument must be a VoteImpl, or the cast throws ClassCastException; the holder
     * registers itself for both pop and result callbacks right away.
     */
    public PadVoteReceiverHolder(View view, Object object) {
        super(view, object);
        voteImpl = (VoteImpl) object;
        voteImpl.setOnVoteReceiverHolderListener(this);
        voteImpl.setOnVotImplResultListener(this);
    }

    /**
     * Decides whether the commit button is enabled. A vote past its deadline or with published
     * results, or one that is not forced, always allows commit; a forced open vote allows it only
     * once the group reports an answer.
     */
    private void check(VotePlayerGroup votePlayerGroup) {
        if (votePlayerGroup == null) {
            return;
        }

        boolean isVoteResultPublished = votePlayerGroup.isM_bDeadline() || votePlayerGroup.isM_bPublishResult();
        boolean allow = false;
        if (isVoteResultPublished || !votePlayerGroup.isM_bForce()) {
            allow = true;
        } else {

            if (votePlayerGroup.haveAnswer()) {
                allow = true;
            }
        }
        checkCommitStatus(allow);
    }

    /**
     * The disabled style uses a grey text colour and a separate background so the state is visible
     * as well as non-clickable.
     */
    private void checkCommitStatus(boolean hasChoose) {
        if (!hasChoose) {
            btnVoteCommit.setEnabled(false);
            btnVoteCommit.setBackgroundResource(R.drawable.gs_pad_card_commit_unselect);
            btnVoteCommit.setTextColor(Color.parseColor("#ff828486"));
        } else {
            btnVoteCommit.setEnabled(true);
            btnVoteCommit.setBackgroundResource(R.drawable.gs_pop_btn);
            btnVoteCommit.setTextColor(getContext().getResources().getColor(R.color.gs_white));
        }
    }

    @Override
    public void onClick(View view) {
        // Views are matched by resource ids looked up by name, so these names must match the ids
        // used in initComp.
        if (view.getId() == ResManager.getId("vote_commit_btn")) {// 提交答案
            commit();
        } else if (view.getId() == ResManager.getId("vote_close_iv")) {
            close();
        }
    }

    /*有的投票可能是填空或简答，不需要判错对*/
    private boolean isHaveCorrected() {
        boolean isHaveCorrected = false;
        for (VotePlayerQuestion quest:mVoteGroup.getM_questions()) {
            if (!"text".equals(quest.getM_strType())) {
                for (VotePlayerAnswer ans:quest.getM_answers()) {
                    if (ans.isM_bCorrect()) {
                        isHaveCorrected = true;
                        break;
                    }
                }
               if (isHaveCorrected) {
                   break;
               }
            }
        }
        return isHaveCorrected;
    }

    private void commit() {
        // The network check runs first, so an offline viewer gets an error dialog and nothing is
        // submitted or recorded; the context must be a BaseActivity for that dialog.
        if (!GenseeUtils.isNetEnable(getContext())) {
            ((BaseActivity) getContext()).showCancelErrMsg(getString(ResManager.getStringId("gs_net_disconnect")), getString(ResManager.getStringId("gs_i_known")));
            return;
        }
        if (mVoteGroup == null) {
            return;
        }
        if (voteImpl == null) {
            return;
        }

        GenseeUtils.hideSoftInputmethod(getContext());
        // For a forced vote, the first unanswered question stops the commit and the scroll view
        // moves to it. The offset is the summed height of the question containers before it. For
        // example, if questions 0 and 1 are answered with heights 200 and 150 and question 2 is
        // not, the view scrolls to 350.
        if (mVoteGroup.isM_bForce()) {
            int height = 0;
            List<VotePlayerQuestion> quests = mVoteGroup.getM_questions();
            for (int i = 0; i < quests.size(); i++) {
                    VotePlayerQuestion quest = quests.get(i);
                    if (!quest.haveAnswer()) {
                        mVoteScrollView.scrollTo(0, height);
                        return;
                    } else {
                        // Container index i matches question index i because processVoteOptions
                        // adds exactly one container per question, in order.
                        View view = lyVoteOptions.getChildAt(i);
                        if (null != view) {
                            height += view.getHeight();
                        }
                    }
            }
        }

        // A vote the VoteImpl already reports as finished is not sent again, but it still goes
        // through summitSuccess so the screen shows the same locked or closed state.
        if (voteImpl.isVoteFinish(mVoteGroup.getM_strId()) == true) {
            summitSuccess();
            return;
        }

        PlayerLive.getIns().voteSubmit(mVoteGroup);
        summitSuccess();
    }

    /**
     * Records the vote as committed, then scores it. Only non-text questions with at least one
     * correct answer count toward tatol. A question counts as right only when the chosen answers
     * exactly match the correct ones: any correct answer left unchosen, or any wrong answer
     * chosen, fails it.
     */
    private void summitSuccess() {
        voteImpl.addToHaveCommitList(mVoteGroup.getM_strId());
        ivVoteClose.setVisibility(View.VISIBLE);
        lyVoteForce.setVisibility(View.GONE);
        int tatol = 0;
        int rightCount = 0;
        for (VotePlayerQuestion quest : mVoteGroup.getM_questions()) {
            if (!"text".equals(quest.getM_strType())) {
                List<VotePlayerAnswer> answers = quest.getM_answers();
                boolean isHaveCorrected = false;
                for (VotePlayerAnswer ans:answers) {
                    if (ans.isM_bCorrect()) {
                        isHaveCorrected = true;
                        tatol++;
                        break;
                    }
                }
                if (isHaveCorrected) {
                    boolean answerRight = true;
                    for (VotePlayerAnswer ans:answers) {
                        if (ans.isM_bCorrect() && !ans.isM_bChoose() || !ans.isM_bCorrect() && ans.isM_bChoose()) {
                            answerRight = false;
                            break;
                        }
                    }
                    if (answerRight) {
                        rightCount++;
                    }
                }

            }
        }

        if (tatol > 0) {
            // Integer percentage that rounds down. For example, 3 right out of 4 gives 300 / 4 =
            // 75, which falls in the 60 to 79 band and shows the middle icon and text; 4 of 4
            // gives 100 and the top band; 1 of 2 gives 50 and the failure band.
            int correctRate = rightCount * 100 / tatol;
            String str;
            if (correctRate < 60) {
                str = getString(ResManager.getStringId("vote_count_failure"));
                ivVoteCount.setImageResource(R.drawable.gs_vote_error);
            } else if (correctRate < 80) {
                str = getString(ResManager.getStringId("vote_count_success"));
                ivVoteCount.setImageResource(R.drawable.gs_vote_midal);
            } else {
                str = getString(ResManager.getStringId("vote_count_good"));
                ivVoteCount.setImageResource(R.drawable.gs_vote_sucess);
            }
            lyVoteCommit.setVisibility(View.GONE);
            lyVoteCount.setVisibility(View.VISIBLE);
            tvVoteCount.setText(str);
            // The flag must be set before notifyData so each re-bound row sees the vote as
            // submitted and disables its inputs and shows the correct marks.
            bVoteSubmmit = true;
            notifyData();
        } else {
            // With nothing gradable there is no score to show, so the overlay closes at once and
            // the next vote is requested.
            close();
        }
    }

    /**
     * Hides the keyboard and the overlay, then asks the VoteImpl for the next queued vote, which
     * may call onPopVoteGroup again.
     */
    private void close() {
        GenseeUtils.hideSoftInputmethod(getContext());
        rootView.setVisibility(View.GONE);
        if (null != voteImpl) {
            voteImpl.popNextVoteGroup(true);
        }

    }

    @Override
    protected void initData(Object object) {

    }

    @Override
    protected void initComp(Object object) {
        // Views are found by resource name through ResManager, except the force tip and
        // RecyclerView, which use generated ids directly.
        tvVoteName = (TextView) findViewById(ResManager.getId("vote_name_tv"));
        ivVoteClose = (ImageView) findViewById(ResManager.getId("vote_close_iv"));
        btnVoteCommit = (Button) findViewById(ResManager.getId("vote_commit_btn"));
        lyVoteCommit = (LinearLayout) findViewById(ResManager.getId("vote_bottom_commit_ly"));
        ivVoteClose.setOnClickListener(this);
        btnVoteCommit.setOnClickListener(this);
        lyVoteOptions = (LinearLayout) findViewById(ResManager.getId("vote_options_ly"));
        lyVoteForce = (LinearLayout) findViewById(ResManager.getId("vote_force_ly"));
        lyVoteCount = (LinearLayout) findViewById(ResManager.getId("vote_bottom_count_ly"));
        ivVoteCount = (ImageView) findViewById(ResManager.getId("vote_count_iv"));
        tvVoteCount = (TextView) findViewById(ResManager.getId("vote_count_tv"));
        mVoteScrollView = (ScrollView) findViewById(ResManager.getId("vote_scrollview_sc"));
        vote_force_tv = (TextView) findViewById(R.id.vote_force_tv);
        gs_vote_rv = (RecyclerView) findViewById(R.id.gs_vote_rv);
    }

    /**
     * Runs the work through post rather than inline. If the VoteImpl already holds a stored result
     * group for this vote, that result group is shown instead of the incoming one.
     */
    @Override
    public void onPopVoteGroup(final VotePlayerGroup votePlayerGroup) {
        post(new Runnable() {
            @Override
            public void run() {
                VotePlayerGroup votePlayerGroup1 = votePlayerGroup;
                if (voteImpl != null) {
                    VotePlayerGroup voteresultGroup = voteImpl.getResuleVoteGroup(votePlayerGroup);
                    if (voteresultGroup != null) {
                        votePlayerGroup1 = voteresultGroup;
                    }
                }
                popVoteGroup(votePlayerGroup1);
                // After popVoteGroup, mVoteGroup is this same group, so the id test in
                // removeVoteGroupResult passes. A group with published results is then bound again
                // and its stored copy is removed from the VoteImpl.
                removeVoteGroupResult(votePlayerGroup1);
            }
        });
    }

    @Override
    public void onVotResultPublish(final VotePlayerGroup votePlayerGroup) {
        post(new Runnable() {
            @Override
            public void run() {
                removeVoteGroupResult(votePlayerGroup);
            }
        });
    }

    /**
     * Acts only when the incoming group has the same id as the vote on screen and its results are
     * published. A result for some other vote, or a result arriving when no vote is shown, is
     * ignored.
     */
    public void removeVoteGroupResult(VotePlayerGroup votePlayerGroup) {
        if (votePlayerGroup == null || mVoteGroup == null) {
            return;
        }

        GenseeLog.d("removeVoteGroupResult", "votePlayerGroup.getM_strId().equals(mVoteGroup.getM_strId())=[" + votePlayerGroup.getM_strId().equals(mVoteGroup.getM_strId()) + "]" + ",votePlayerGroup.isM_bPublishResult()=[" + votePlayerGroup.isM_bPublishResult() + "]");
        if (votePlayerGroup.getM_strId().equals(mVoteGroup.getM_strId()) && votePlayerGroup.isM_bPublishResult()) {
            popVoteGroup(votePlayerGroup);
            if (voteImpl != null) {
                voteImpl.removeResultVoteGroup(votePlayerGroup);
            }
        }
    }

    private void popVoteGroup(VotePlayerGroup votePlayerGroup) {
        // Positioning and raising happen only when the overlay is hidden, so re-popping a visible
        // vote does not move it again.
        if (rootView.getVisibility() != View.VISIBLE) {
            setCenter();// 平板分会场主会场，都在中间
            setInFrontOfAll();
            rootView.setVisibility(View.VISIBLE);
        }
        mVoteGroup = votePlayerGroup;
        // Once results are published or the deadline has passed, neither the commit bar nor the
        // score bar shows; the rows show result bars instead.
        if (votePlayerGroup.isM_bPublishResult() || votePlayerGroup.isM_bDeadline()) {
            lyVoteCount.setVisibility(View.GONE);
            lyVoteCommit.setVisibility(View.GONE);
        } else {
            lyVoteCount.setVisibility(View.GONE);
            lyVoteCommit.setVisibility(View.VISIBLE);
        }
        ivVoteClose.setVisibility(View.VISIBLE);
        vote_force_tv.setText(getString(R.string.gs_pad_vote_force_tip));
        // The force tip shows only for a forced vote that is still open, which is the same case
        // where the close icon is hidden below.
        lyVoteForce.setVisibility(!votePlayerGroup.isM_bDeadline() && !votePlayerGroup.isM_bPublishResult() && votePlayerGroup.isM_bForce() ? View.VISIBLE : View.GONE);
        check(votePlayerGroup);

        if (!votePlayerGroup.isM_bDeadline() && !votePlayerGroup.isM_bPublishResult() && votePlayerGroup.isM_bForce()) {
            ivVoteClose.setVisibility(View.GONE);
        }
        // Reset before the close icon visibility below, so that expression reduces to: hidden only
        // for a forced, open vote.
        bVoteSubmmit = false;

        tvVoteName.setText(votePlayerGroup.getM_strText());
        ivVoteClose.setVisibility(bVoteSubmmit || votePlayerGroup.isM_bPublishResult() || votePlayerGroup.isM_bDeadline() || !votePlayerGroup.isM_bForce() ? View.VISIBLE : View.GONE);
        processVoteOptions();
    }

    /**
     * Rebuilds all rows from scratch. Each question gets a vertical container holding a header row
     * followed by answer rows. A text question always gets exactly one row at child index 0 for
     * its edit box, whatever its answer list holds; other types get one row per answer.
     */
    private void processVoteOptions() {
        if (null == mVoteGroup) {
            return;
        }
        int childCount = mVoteGroup.getM_questions().size();
        lyVoteOptions.removeAllViews();
        for (int childPosition = 0; childPosition < childCount; childPosition++) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lyVoteOptions.addView(linearLayout, params0);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.gs_pad_vote_group_item_layout, null);
            VoteGroupHolder holder = new VoteGroupHolder(view);
            VotePlayerQuestion group = getGroup(childPosition);
            int groupCurrentIndex = childPosition;
            holder.initValue(groupCurrentIndex);
            int childCountIn = group.getM_answers().size();
            view.setTag(holder);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only containers after the first get the top margin, so the list starts flush with
            // the scroll view.
            if (childPosition > 0) {
                params.topMargin = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("vote_group_item_padding_top"));
            }
            linearLayout.addView(view, params);

            if ("text".equals(group.getM_strType())) {
                View view0 = LayoutInflater.from(getContext()).inflate(R.layout.gs_pad_vote_item_layout, null);
                VoteChildHolder holder0 = new VoteChildHolder(view0);
                int childPositionIn = 0;
                holder0.initValue(groupCurrentIndex, childPositionIn);
                view0.setTag(holder0);
                ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearLayout.addView(view0, params1);
            } else {
                for (int i = 0; i < childCountIn; i++) {
                    View view0 = LayoutInflater.from(getContext()).inflate(R.layout.gs_pad_vote_item_layout, null);
                    VoteChildHolder holder0 = new VoteChildHolder(view0);
                    int childPositionIn = i;
                    holder0.initValue(groupCurrentIndex, childPositionIn);
                    view0.setTag(holder0);
                    ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    linearLayout.addView(view0, params1);
                }
            }

        }
    }

    /**
     * Walks the built rows and re-binds each from the model. It rebuilds the indexes by counting
     * tags: each VoteGroupHolder advances the question index and resets the answer index, and each
     * VoteChildHolder advances the answer index. This relies on the header row coming before its
     * answer rows in each container.
     */
    private void notifyData() {
        int groupCurrentPosition = -1;
        int childCurrentPosition;
        int groupCount = lyVoteOptions.getChildCount();
        for (int i = 0; i < groupCount; i++) {
            childCurrentPosition = -1;
            LinearLayout linearLayout = (LinearLayout) lyVoteOptions.getChildAt(i);
            int childCount = linearLayout.getChildCount();
            for (int j = 0; j < childCount; j++) {
                View view = linearLayout.getChildAt(j);
                Object tag = view.getTag();
                if (tag instanceof VoteGroupHolder) {
                    groupCurrentPosition++;
                    VoteGroupHolder voteGroupHolder = (VoteGroupHolder) tag;
                    voteGroupHolder.initValue(groupCurrentPosition);
                    childCurrentPosition = -1;
                }
                if (tag instanceof VoteChildHolder) {
                    childCurrentPosition++;
                    ((VoteChildHolder) tag).initValue(groupCurrentPosition, childCurrentPosition);
                }
            }
        }
    }

    /**
     * Header row for one question; its text is type label, two spaces, 1-based number, a dot, two
     * spaces, then the question text.
     */
    private class VoteGroupHolder extends AbstractViewHolder {

        private TextView tvQuestionName;

        public VoteGroupHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            tvQuestionName = (TextView) view.findViewById(ResManager.getId("vote_question_name_tv"));
            tvQuestionName.setTextColor(getContext().getResources().getColor(R.color.gs_white));
        }

        @Override
        public void initValue(int groupCurrentPosition) {
            VotePlayerQuestion group = getGroup(groupCurrentPosition);
            String questionType = "";
            // An unrecognised type leaves the label empty, so the header starts with the spaces
            // and number.
            if ("single".equals(group.getM_strType())) {
                questionType = getString(R.string.gs_pad_single_choice);
            } else if ("multi".equals(group.getM_strType())) {
                questionType = getString(R.string.gs_pad_multi_choice);
            } else if ("text".equals(group.getM_strType())) {
                questionType = getString(R.string.gs_pad_text_choice);
            }

            String qtext = questionType + "  " + (groupCurrentPosition + 1) + ".  " + group.getM_strText();
            tvQuestionName.setText(qtext);
        }

    }

    /**
     * One answer row, or the single text-entry row of a text question. It is bound through the
     * two-index initValue, which may run many times on the same view.
     */
    private class VoteChildHolder extends AbstractViewHolder {
        private LinearLayout lyQuestionNotText;
        private ImageView ivAnswerSuccess, ivAnswerSingle, ivAnswerMulti;
        private TextView tvAnswer;

        private TextView tvVoteText;
        private LinearLayout lyProgressBar;
        private ProgressBar mVoteProgressBar;
        private TextWatcher textWatcher;
        private EditText edtVoteText;
        private TextView tvAnswerCount;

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
            tvVoteText = (TextView) view.findViewById(ResManager.getId("vote_text_tv"));
            edtVoteText = (EditText) view.findViewById(ResManager.getId("vote_text_edt"));
            lyProgressBar = (LinearLayout) view.findViewById(ResManager.getId("vote_progress_ly"));
            mVoteProgressBar = (ProgressBar) view.findViewById(ResManager.getId("vote_progress_bar_pb"));
            tvAnswerCount = (TextView) view.findViewById(ResManager.getId("vote_progree_count_tv"));
        }

        /**
         * Every bind first resets visibility and enabled state, because notifyData re-binds
         * existing rows whose earlier state must not leak through.
         */
        public void initValue(final int groupCurrentIndex, int childCurrentIndex) {
            final VotePlayerQuestion group = getGroup(groupCurrentIndex);
            if ("single".equals(group.getM_strType())) {
                lyQuestionNotText.setVisibility(View.VISIBLE);
                ivAnswerSingle.setVisibility(View.VISIBLE);
                ivAnswerMulti.setVisibility(View.GONE);
            } else if ("multi".equals(group.getM_strType())) {
                lyQuestionNotText.setVisibility(View.VISIBLE);
                ivAnswerSingle.setVisibility(View.GONE);
                ivAnswerMulti.setVisibility(View.VISIBLE);
            } else if ("text".equals(group.getM_strType())) {
                lyQuestionNotText.setVisibility(View.GONE);
            }

            lyProgressBar.setVisibility(View.GONE);
            ivAnswerSuccess.setVisibility(View.INVISIBLE);
            ivAnswerSingle.setEnabled(true);
            ivAnswerMulti.setEnabled(true);
            lyQuestionNotText.setEnabled(true);
            edtVoteText.setEnabled(true);

            // Submitted, published or expired votes become read-only; lyQuestionNotText is
            // disabled, so its click listener set below does not fire.
            if (bVoteSubmmit || mVoteGroup.isM_bPublishResult() || mVoteGroup.isM_bDeadline()) {
                ivAnswerMulti.setEnabled(false);
                ivAnswerSingle.setEnabled(false);
                lyQuestionNotText.setEnabled(false);
                edtVoteText.setEnabled(false);
            }
            if (!"text".equals(group.getM_strType())) {
                final VotePlayerAnswer child = getChild(groupCurrentIndex, childCurrentIndex);
                if (mVoteGroup.isM_bPublishResult() || mVoteGroup.isM_bDeadline()) {
                    // 65 is the character code of 'A', so answer index 0 is labelled A, index 2 is
                    // labelled C.
                    tvAnswer.setText((char) (65 + childCurrentIndex) + ".  " + child.getM_strText());
                    lyProgressBar.setVisibility(View.VISIBLE);
                    int proAnswerCount = child.getTotal();
                    int questionCount = group.getTotal();
                    List<VotePlayerAnswer> list = mVoteGroup.getM_questions().get(groupCurrentIndex).getM_answers();
                    int totalCount = getAnswerCount(list);
                    // The bar maximum is the question's total, or 100 when the total is zero so
                    // the bar has a positive maximum; progress is this answer's own total.
                    int voteCount = questionCount > 0 ? questionCount : 100;
                    int proAnswerCountI = (totalCount > 0 ? proAnswerCount * 100 / voteCount : 0);
                    mVoteProgressBar.setMax(voteCount);
                    mVoteProgressBar.setProgress(proAnswerCount);
                    // The percentage uses integer division before getFloatOne. For example, 3 of 8
                    // gives 300 / 8 = 37. A zero question total shows "0%" instead of dividing by
                    // zero.
                    tvAnswerCount.setText(String.format(getContext().getResources().getString(R.string.gs_vote_count), String.valueOf(proAnswerCount), (questionCount > 0 ? GenseeUtils.getFloatOne(proAnswerCount * 100 / questionCount) : "0") + "%"));
                } else {
                    tvAnswer.setText((char) (65 + childCurrentIndex) + ".  " + child.getM_strText());
                }
                if (bVoteSubmmit || mVoteGroup.isM_bPublishResult() || mVoteGroup.isM_bDeadline()) {
                   // In both branches the tick follows the answer's correct flag. They differ only
                   // in the multi icon: it stays visible when the vote has gradable questions and
                   // is hidden otherwise.
                   if (isHaveCorrected()) {
                       ivAnswerSuccess.setVisibility(child.isM_bCorrect() ? View.VISIBLE : View.INVISIBLE);
                       if ("single".equals(group.getM_strType())) {
                           ivAnswerSingle.setVisibility(View.VISIBLE);
                       } else {
                           ivAnswerMulti.setVisibility(View.VISIBLE);
                       }
                   } else {
                       ivAnswerSuccess.setVisibility(child.isM_bCorrect() ? View.VISIBLE : View.INVISIBLE);
                       if ("single".equals(group.getM_strType())) {
                           ivAnswerSingle.setVisibility(View.VISIBLE);
                       } else {
                           ivAnswerMulti.setVisibility(View.GONE);
                       }
                   }

                    // With results published or the deadline passed, both choice icons are hidden
                    // regardless of the branch above, leaving only the label, tick and result bar.
                    if (mVoteGroup.isM_bPublishResult() || mVoteGroup.isM_bDeadline()) {
                        ivAnswerSingle.setVisibility(View.GONE);
                        ivAnswerMulti.setVisibility(View.GONE);
                        ivAnswerSingle.setEnabled(false);
                        ivAnswerMulti.setEnabled(false);
                        lyQuestionNotText.setEnabled(false);
                    }
                }
                // The icon's selected state mirrors the model's chosen flag, so re-binding
                // restores the viewer's choices.
                if ("single".equals(group.getM_strType())) {
                    ivAnswerSingle.setSelected(child.isM_bChoose());
                } else {
                    ivAnswerMulti.setSelected(child.isM_bChoose());
                }
                lyQuestionNotText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        /*单选只能选择一个答案*/
                        if ("single".equals(group.getM_strType())) {
                            // Clears every answer in the question first so a single-choice
                            // question holds at most one choice. The icon still shows this
                            // answer's old state, so clicking an already chosen answer toggles it
                            // off and leaves none chosen.
                            for (VotePlayerAnswer child:group.getM_answers()) {
                                if (child.isM_bChoose()) {
                                    child.setM_bChoose(false);
                                }
                            }
                            ivAnswerSingle.setSelected(!ivAnswerSingle.isSelected());
                            child.setM_bChoose(ivAnswerSingle.isSelected());
                            // notifyData is needed here because clearing other answers changed
                            // rows other than this one.
                            notifyData();
                            check(mVoteGroup);
                            rootView.requestFocus();
                        } else {
                            // Multi choice toggles only this answer, so only this row changes and
                            // no re-bind is needed.
                            ivAnswerMulti.setSelected(!ivAnswerMulti.isSelected());
                            child.setM_bChoose(ivAnswerMulti.isSelected());
                            check(mVoteGroup);
                        }
                    }
                });
            } else {
                // The row can be bound many times, so the earlier watcher is removed before adding
                // a new one; otherwise each bind would add another watcher writing to the
                // question.
                if (textWatcher != null) {
                    edtVoteText.removeTextChangedListener(textWatcher);
                }
                textWatcher = new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Every edit writes the full current text into the question's answer and
                        // re-checks the commit button.
                        group.setM_strAnwser(s.toString());
                        check(mVoteGroup);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                };
                edtVoteText.addTextChangedListener(textWatcher);
                // After results are published or the deadline passes, the edit box is replaced by
                // a text showing the question's participant total.
                if (mVoteGroup.isM_bPublishResult() || mVoteGroup.isM_bDeadline()) {
                    tvVoteText.setVisibility(View.VISIBLE);
                    tvVoteText.setText(String.format(getString(ResManager.getStringId("vote_text_join_count")), group.getTotal()));
                    edtVoteText.setVisibility(View.GONE);
                } else {
                    tvVoteText.setVisibility(View.GONE);
                    edtVoteText.setVisibility(View.VISIBLE);
                }
            }

        }

        /**
         * Answer rows are never bound with a single index; this override does nothing.
         */
        @Override
        public void initValue(int position) {
        }

    }

    /**
     * No bounds or null check: mVoteGroup must be set and the index must be a valid question
     * index, or the list access throws.
     */
    private VotePlayerQuestion getGroup(int groupCurrentPosition) {
        return mVoteGroup.getM_questions().get(groupCurrentPosition);
    }

    /**
     * Both indexes must be in range for mVoteGroup; text questions are never passed here, because
     * their row index 0 need not exist in the answer list.
     */
    private VotePlayerAnswer getChild(int groupPosition, int childPosition) {
        return mVoteGroup.getM_questions().get(groupPosition).getM_answers().get(childPosition);
    }

    /**
     * Adds up the length of each answer's user array. For example, arrays of 2 and 3 users give 5.
     * A null or empty list gives 0.
     */
    public int getAnswerCount(List<VotePlayerAnswer> answers) {
        int count = 0;
        if (answers != null && answers.size() > 0) {
            for (int i = 0; i < answers.size(); i++) {
                count += answers.get(i).getM_users().length;
            }
        } else {
            count = 0;
        }
        return count;
    }

    /**
     * Stretches the overlay to the full screen width. The context must be a PadReceiverActivity
     * and the root must sit in a RelativeLayout, or the casts throw ClassCastException.
     */
    public void setCenter() {
        PadReceiverActivity activity = (PadReceiverActivity) getContext();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        params.width = activity.getScreenWidth();
        rootView.setLayoutParams(params);
    }
}
