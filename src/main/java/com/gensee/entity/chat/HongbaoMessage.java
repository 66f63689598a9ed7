package com.gensee.entity.chat;

/**
 * Red-packet notice in the chat list.
 */
public class HongbaoMessage extends AbsChatMessage {
}
