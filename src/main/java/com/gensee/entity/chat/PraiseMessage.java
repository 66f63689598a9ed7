package com.gensee.entity.chat;

/**
 * Praise notice in the chat list.
 */
public class PraiseMessage extends AbsChatMessage {
}
