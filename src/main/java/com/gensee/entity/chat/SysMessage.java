package com.gensee.entity.chat;

/**
 * System broadcast shown in the chat list.
 */
public class SysMessage extends AbsChatMessage {
}
