package com.gensee.entity.chat;

/**
 * Notice in the chat list (e.g. someone tipped).
 */
public class TipMessage extends AbsChatMessage {
}
