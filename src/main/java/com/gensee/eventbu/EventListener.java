package com.gensee.eventbu;

import com.gensee.understands.UnderStandEvent;
import com.gensee.vote.Vote;

/**
 * Events the teacher sends through the event extension: the "understand?" prompt and the
 * subjective (picture) vote.
 */
public interface EventListener {
    void onUnderstands(UnderStandEvent underStandEvent);

    void onVotePublish(Vote vote);

    void onVoteAnswer(Vote vote);

    void onVoteDeadline(Vote vote);
}
