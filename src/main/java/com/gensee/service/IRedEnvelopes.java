package com.gensee.service;

import com.gensee.entity.LoginResEntity;
import com.gensee.entity.RewardResult;

/**
 * Receives the room's red envelope ("hongbao") notices.
 */
public interface IRedEnvelopes {

    void init(LoginResEntity entity);

    void notify(RewardResult rewardResult);
}
