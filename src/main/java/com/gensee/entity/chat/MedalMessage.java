package com.gensee.entity.chat;

/**
 * Medal notice in the chat list.
 */
public class MedalMessage extends AbsChatMessage {
}
