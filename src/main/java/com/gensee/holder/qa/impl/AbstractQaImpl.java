package com.gensee.holder.qa.impl;

import com.gensee.entity.qa.RtQaMsg;

/**
 * Base of the Q&A logic: questions the user asks and questions or answers the room sends go into
 * QaMsgQueue, which stores them and refreshes the Q&A lists.
 */
public abstract class AbstractQaImpl {

    /**
     * A question or answer to show, e.g. the user's own question right after it was sent.
     */
    public void addMsg(RtQaMsg msg) {
        QaMsgQueue.getIns().addMsg(msg);
    }
}
