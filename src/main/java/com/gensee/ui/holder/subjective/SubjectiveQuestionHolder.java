/*
 * Runs the timed subjective question panel. When a vote is published it shows the panel and counts
 * down the vote's time limit once a second, and it hides itself when time runs out or the vote
 * reaches its deadline. The student either declines to answer or opens SelectorPictureHolder,
 * whose photo passes through SubjectivePictureCommitHolder back into subjectiveCommit.
 * subjectiveCommit puts one question into the current vote and answers it through EventbuSDK.
 * mVote holds the vote from the latest event and must be set before a commit can go out, and
 * hiding this holder also hides both child holders and stops the countdown.
 */
package com.gensee.ui.holder.subjective;

import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.eschool.R;
import com.gensee.event.EventSubmitter;
import com.gensee.event.EventTask;
import com.gensee.eventbu.EventbuSDK;
import com.gensee.ui.BaseActivity;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.PadReceiverActivity;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.utils.DisplayUtils;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeToast;
import com.gensee.utils.GenseeUtils;
import com.gensee.vote.Answer;
import com.gensee.vote.Question;
import com.gensee.vote.Vote;

import java.util.Timer;
import java.util.TimerTask;

public class SubjectiveQuestionHolder extends BaseHolder implements SubjectiveImpl.OnSubjectiveListener {
    private String TAG = "SubjectiveQuestionHolder";
    private View gs_subjective_root;
    private View gs_subjective_rl;
    TextView gs_subjective_timter;
    Button gs_btn_no_answer;
    Button gs_btn_selector_picture;
    private Timer subjectiveTimer;
    private TimerTask subjectiveTask;
    private int nTotalTime;

    private SelectorPictureHolder selectorPictureHolder;

    private SubjectivePictureCommitHolder subjectivePictureCommitHolder;

    private EventbuSDK eventbuSDK;
    private Vote mVote;

    /**
     * obj must be the SubjectiveImpl whose vote events drive this holder, and objects[0] must be
     * the EventbuSDK used to submit answers.
     */
    public SubjectiveQuestionHolder(View root, Object obj, Object... objects) {
        super(root, obj, objects);

        SubjectiveImpl subjectiveImpl = (SubjectiveImpl) obj;
        subjectiveImpl.setOnSubjectiveListener(this);

        eventbuSDK = (EventbuSDK) objects[0];
    }

    @Override
    protected void initComp(Object obj) {
        gs_subjective_root = findViewById(R.id.gs_subjective_root);
        gs_subjective_rl = findViewById(R.id.gs_subjective_rl);
        gs_subjective_timter = (TextView) findViewById(R.id.gs_subjective_timter);
        gs_btn_no_answer = (Button) findViewById(R.id.gs_btn_no_answer);
        gs_btn_selector_picture = (Button) findViewById(R.id.gs_btn_selector_picture);
        gs_btn_no_answer.setOnClickListener(this);
        gs_btn_selector_picture.setOnClickListener(this);

        // Both child holders receive this holder so that their show calls can re-run
        // setSubjectivePramas, and the picker also needs the commit holder to pass on the
        // compressed photo.
        selectorPictureHolder = new SelectorPictureHolder(findViewById(R.id.gs_subjective_photo_rl), this);

        subjectivePictureCommitHolder = new SubjectivePictureCommitHolder(findViewById(R.id.gs_subjective_photo_commit), this);

        selectorPictureHolder.setSubjectivePictureCommitHolder(subjectivePictureCommitHolder);
    }

    @Override
    protected void initData(Object obj) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gs_btn_selector_picture) {
            // A second tap while the picker is already open does nothing.
            if (selectorPictureHolder.isShow()) {

            } else {
                selectorPictureHolder.show(true);
            }
        } else if (id == R.id.gs_btn_no_answer) {
            canotCommit();
        }
    }


    /**
     * Any earlier countdown is cancelled first so that two timers never decrement the same
     * counter. The child holders are reset to hidden and the decline button is enabled again for
     * the new question.
     */
    public void subjectiveStart(int nTotalTime) {
        subjectiveStop();
        gs_subjective_rl.setVisibility(View.VISIBLE);
        subjectivePictureCommitHolder.show(false);
        gs_btn_no_answer.setEnabled(true);
        show(true);
        setSubjectivePramas();

        selectorPictureHolder.show(false);

        this.nTotalTime = nTotalTime;

        setTimerText();

        // The first tick fires one second after start and then every second, and each tick is
        // handed to post rather than changing views from the Timer thread. Example: a limit of 3
        // shows 3, then 2, 1 and 0 at three seconds, when the panel hides and the timer is
        // cancelled.
        subjectiveTimer = new Timer();
        subjectiveTask = new TimerTask() {
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        SubjectiveQuestionHolder.this.nTotalTime--;
                        setTimerText();
                        if (SubjectiveQuestionHolder.this.nTotalTime == 0) {
                            show(false);
                            subjectiveStop();
                        }
                    }
                });
            }
        };
        subjectiveTimer.schedule(subjectiveTask, 1000, 1000);
    }

    private void setTimerText() {
        String gs_subjective_content = getString(R.string.gs_subjective_content);

        String timerStr = GenseeUtils.getTimerStr(nTotalTime);

        gs_subjective_content = String.format(gs_subjective_content, timerStr);

        SpannableString spannableString = new SpannableString(gs_subjective_content);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#28b28b"));
        // The countdown part of the formatted text, from just after the full-width comma up to the
        // character 后, is coloured #28b28b.
        int return1 = gs_subjective_content.indexOf("，") + 1;
        int return2 = gs_subjective_content.indexOf("后");
        spannableString.setSpan(colorSpan, return1, return2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        gs_subjective_timter.setText(spannableString);
    }

    /**
     * Cancelling discards the scheduled task as well, and the next start creates a new Timer.
     */
    public void subjectiveStop() {
        if (subjectiveTimer != null) {
            subjectiveTimer.cancel();
            subjectiveTimer = null;
        }
    }

    public SubjectivePictureCommitHolder getSubjectivePictureCommitHolder() {
        return subjectivePictureCommitHolder;
    }

    public SelectorPictureHolder getSelectorPictureHolder() {
        return selectorPictureHolder;
    }

    /**
     * Declining sends an empty answer, and the button stays disabled until the submit callback
     * enables it again.
     */
    private void canotCommit() {
        gs_btn_no_answer.setEnabled(false);
        subjectiveCommit("", "");
    }

    /**
     * Only acts while the panel is visible, making it 270dp wide with wrap-content height. In
     * PadReceiverActivity an open picker moves the panel to the top centre with a 90dp margin. In
     * LiveActivity an open picker in landscape leaves only horizontal centring. In both, any other
     * case centres the panel, while any other context gets no placement rule.
     */
    public void setSubjectivePramas() {
        if (isShow()) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(GenseeUtils.dp2px(getContext(), 270), -2);

            int screenOrientation = DisplayUtils.getScreenOrientation(getContext());
            GenseeLog.i(TAG, "selectorPictureHolder.isShow()=[" + selectorPictureHolder.isShow() + "],screenOrientation=[" + screenOrientation + "]");


            if (getContext() instanceof PadReceiverActivity) {
                if (selectorPictureHolder.isShow()) {
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    lp.topMargin = GenseeUtils.dp2px(getContext(), 90);
                } else {
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                }
            } else if (getContext() instanceof LiveActivity) {

                if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE && selectorPictureHolder.isShow()) {
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

                } else {
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                }
            }

            gs_subjective_rl.setLayoutParams(lp);
        }
    }

    @Override
    public void show(boolean isShow) {
        super.show(isShow);

        if (!isShow) {
            selectorPictureHolder.show(false);
            subjectivePictureCommitHolder.show(false);
            subjectiveStop();
        }
    }

    public void subjectiveCommit(String thumbnail, String imgsrc) {

        // Without an SDK or a vote there is nothing to answer, so the progress dialog opened by
        // the caller is closed and nothing is sent.
        if (eventbuSDK == null || mVote == null) {
            ((BaseActivity) getActivity()).dismissProgressDialog();
            GenseeLog.w(TAG, "subjectiveCommit eventbuSDK != null=[" + (eventbuSDK != null) + "],mVote != null=[" + (mVote != null) + "]");
            return;
        }
        ((BaseActivity) getActivity()).showProgressDialog("");

        Question question = new Question();
        // If either URL is empty the question carries a null answer, which is how a decline is
        // sent.
        if (TextUtils.isEmpty(thumbnail) || TextUtils.isEmpty(imgsrc)) {
            question.appendAnswer(null);
        } else {
            Answer answer = new Answer();
            answer.setThumbnail(thumbnail);
            answer.setImgsrc(imgsrc);
            question.appendAnswer(answer);
        }

        // A retry after a failed submit replaces the earlier attempt's question.
        mVote.getQuestions().clear();
        mVote.appendQuestion(question);


        // On code 200 the panel hides, which also hides both child holders and stops the
        // countdown. Any other code keeps the panel open for another attempt, and both the decline
        // and commit buttons are enabled again either way.
        eventbuSDK.answerVote(mVote, new EventSubmitter.OnSubmitListener() {
            @Override
            public void onSubmit(EventTask event) {

                gs_btn_no_answer.post(new Runnable() {
                    @Override
                    public void run() {
                        gs_btn_no_answer.setEnabled(true);
                        ((BaseActivity) getActivity()).dismissProgressDialog();

                        boolean sucess = event.getCode() == 200;

                        show(!sucess);
                        subjectivePictureCommitHolder.subjectCommitResult(sucess);

                        GenseeToast.showToast(getContext(), getContext().getString(sucess ? R.string.gs_subjective_commit_sucess : R.string.gs_subjective_commit_error), true,
                                R.drawable.gs_warming_bg, sucess ? R.drawable.gs_diagnose_ok : 0);
                    }
                });
            }
        });
    }

    /**
     * The vote is stored at once, but the countdown starts later through a post on
     * gs_subjective_rl and reads mVote at that moment.
     */
    @Override
    public void onVotePublish(Vote vote) {
        mVote = vote;
        gs_subjective_rl.post(new Runnable() {
            @Override
            public void run() {
                GenseeLog.i(TAG, "onVotePublish mVote.getTimelimit()=[" + mVote.getTimelimit() + "]");
                subjectiveStart(mVote.getTimelimit());
            }
        });
    }

    /**
     * An answer event only replaces the stored vote, which the next commit then fills in.
     */
    @Override
    public void onVoteAnswer(Vote vote) {
        mVote = vote;
    }

    /**
     * At the deadline the panel and its child holders are hidden and the countdown stops.
     */
    @Override
    public void onVoteDeadline(Vote vote) {
        mVote = vote;
        gs_subjective_rl.post(new Runnable() {
            @Override
            public void run() {
                show(false);
            }
        });
    }
}
