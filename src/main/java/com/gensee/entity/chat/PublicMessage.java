package com.gensee.entity.chat;

/**
 * Public chat message.
 */
public class PublicMessage extends AbsChatMessage {
}
