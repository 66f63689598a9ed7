package com.gensee.ui.holder.pad;

import java.util.List;

/**
 * One card answer as saved under KEY_SAVED_CARD_COMMIT: the card, the live, the user and the
 * chosen 1-based option ids.
 */
public class CardSubmitBean {
    String cardId;
    String liveId;
    long userId;
    List<Integer> itemids;

    public CardSubmitBean(String cardId, String liveId, long userId, List<Integer> itemids) {
        this.cardId = cardId;
        this.liveId = liveId;
        this.userId = userId;
        this.itemids = itemids;
    }

    public String getLiveId() {
        return liveId;
    }

    public long getUserId() {
        return userId;
    }

    public List<Integer> getItemids() {
        return itemids;
    }

    @Override
    public String toString() {
        return "CardSubmitBean{cardId=" + cardId + ", liveId=" + liveId + ", userId=" + userId
                + ", itemids=" + itemids + "}";
    }
}
