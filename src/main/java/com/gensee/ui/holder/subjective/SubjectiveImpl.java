/*
 * Receives classroom events from the event bus SDK, logs each one and forwards it to whichever
 * listener is set. Understand events go to the OnUnderstandListener, and vote publish, answer and
 * deadline events go to the OnSubjectiveListener. Each kind holds a single listener, so a new
 * setter call replaces the old one, and when no listener is set an event is only logged.
 */
package com.gensee.ui.holder.subjective;

import com.gensee.eventbu.EventListener;
import com.gensee.understands.UnderStandEvent;
import com.gensee.utils.GenseeLog;
import com.gensee.vote.Vote;

public class SubjectiveImpl implements EventListener {

    private String TAG = "SubjectiveImpl";
    private OnSubjectiveListener onSubjectiveListener;
    private OnUnderstandListener onUnderstandListener;

    @Override
    public void onUnderstands(UnderStandEvent underStandEvent) {

        GenseeLog.i(TAG, "onUnderstands underStandEvent=[" + underStandEvent + "]");

        if (onUnderstandListener != null) {
            onUnderstandListener.onUnderstands(underStandEvent);
        }
    }

    @Override
    public void onVotePublish(Vote vote) {
        GenseeLog.i(TAG, "onVotePublish vote=[" + vote + "]");

        if (onSubjectiveListener != null) {
            onSubjectiveListener.onVotePublish(vote);
        }
    }

    @Override
    public void onVoteAnswer(Vote vote) {
        GenseeLog.i(TAG, "onVoteAnswer vote=[" + vote + "]");
        if (onSubjectiveListener != null) {
            onSubjectiveListener.onVoteAnswer(vote);
        }
    }

    @Override
    public void onVoteDeadline(Vote vote) {
        GenseeLog.i(TAG, "onVoteDeadline vote=[" + vote + "]");
        if (onSubjectiveListener != null) {
            onSubjectiveListener.onVoteDeadline(vote);
        }
    }

    /**
     * SubjectiveQuestionHolder installs itself here from its constructor, and passing null stops
     * vote events from being forwarded.
     */
    public void setOnSubjectiveListener(OnSubjectiveListener onSubjectiveListener) {
        this.onSubjectiveListener = onSubjectiveListener;
    }

    public void setOnUnderstandListener(OnUnderstandListener onUnderstandListener) {
        this.onUnderstandListener = onUnderstandListener;
    }

    /**
     * Listeners are called synchronously on whatever thread delivered the event, so an implementer
     * that touches views must post to the UI thread itself, as SubjectiveQuestionHolder does.
     */
    public interface OnSubjectiveListener {
        public void onVotePublish(Vote vote);

        public void onVoteAnswer(Vote vote);

        public void onVoteDeadline(Vote vote);
    }

    public interface OnUnderstandListener {
        public void onUnderstands(UnderStandEvent underStandEvent);
    }
}
