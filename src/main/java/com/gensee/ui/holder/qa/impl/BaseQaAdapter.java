package com.gensee.ui.holder.qa.impl;

import com.gensee.adapter.AbstractAdapter;

/**
 * Base of the Q&A list adapters (phone QaAdapter, pad PadQaAdapter); rows are RtQaMsg items.
 */
public abstract class BaseQaAdapter extends AbstractAdapter {

    protected OnQaAdapterListener onQaAdapterListener;

    public void setOnQaAdapterListener(OnQaAdapterListener onQaAdapterListener) {
        this.onQaAdapterListener = onQaAdapterListener;
    }

    public interface OnQaAdapterListener {
        int getLvWidth();

        /**
         * Whether the long answer with this key is shown in full.
         */
        boolean isAnswerExpand(String answer);

        void setAnswerExpand(String answer, boolean isExpand);

        void notifyView(int type, int flags);
    }
}
