package com.gensee.ui.holder.card.impl;

import com.gensee.ui.holder.vote.impl.VoteImpl;
import com.gensee.utils.GenseeLog;
import com.gensee.vote.VotePlayerGroup;

/**
 * Receives the card events that VoteImpl separates from ordinary votes and hands them to the
 * card holder on screen.
 */
public class CardImpl implements VoteImpl.OnCardImplListener {
    private static final String TAG = "CardImpl";

    private OnCardHolderListener onCardHolderListener;

    public void setOnCardHolderListener(OnCardHolderListener onCardHolderListener) {
        this.onCardHolderListener = onCardHolderListener;
    }

    @Override
    public void onCardPublish(VotePlayerGroup votePlayerGroup) {
        if (onCardHolderListener != null) {
            onCardHolderListener.onCardPublish(votePlayerGroup);
        }
    }

    @Override
    public void onCardResultPublish(VotePlayerGroup votePlayerGroup) {
        if (onCardHolderListener != null) {
            onCardHolderListener.onCardResultPublish(votePlayerGroup);
        }
    }

    @Override
    public void onCardSubmit(long voteid, int[] options) {
        GenseeLog.d(TAG, "onCardSubmit voteid = " + voteid);
    }

    @Override
    public void onCardEnd() {
        if (onCardHolderListener != null) {
            onCardHolderListener.onCardEnd();
        }
    }

    public interface OnCardHolderListener {
        void onCardPublish(VotePlayerGroup votePlayerGroup);

        void onCardEnd();

        void onCardResultPublish(VotePlayerGroup votePlayerGroup);
    }
}
