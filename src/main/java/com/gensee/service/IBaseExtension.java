package com.gensee.service;

import com.gensee.entity.LoginResEntity;

/**
 * A room feature carried over the player's extension messages. It is registered with the player,
 * initialised with the room login, and handed every extension message of the room.
 */
public interface IBaseExtension {

    void init(LoginResEntity entity);

    /**
     * One extension message of the room; each extension ignores messages that are not its own.
     */
    void notify(String data);
}
