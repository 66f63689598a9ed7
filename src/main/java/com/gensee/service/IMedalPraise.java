package com.gensee.service;

/**
 * Medal and praise extension of the player: requests go to the room's praise service, its answers
 * come back through notify and reach the IMedalPraiseCallback.
 */
public interface IMedalPraise extends IBaseExtension {

    void sendPraise(String praiseType, long receiverId, String receiverName, String comment);

    void getPraiseTotal(String praiseType);

    void getPraiseRecvList(String praiseType, int count);

    boolean isPraiseEnable();

    boolean isMedalEnable();
}
