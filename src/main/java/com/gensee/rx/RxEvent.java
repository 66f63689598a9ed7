package com.gensee.rx;

import com.gensee.routine.UserInfo;

/**
 * The events carried on RxBus.
 */
public class RxEvent {

    /** A user received a medal. */
    public static class OnMedalNotify {
        private String name;
        private long userId;

        public OnMedalNotify(String name, long userId) {
            this.name = name;
            this.userId = userId;
        }

        public String getName() {
            return name;
        }
    }

    /** A user's remaining praise count changed. */
    public static class OnPraiseCountNotify {
        private int praiseCount;
        private long receiverId;

        public OnPraiseCountNotify(int praiseCount, long receiverId) {
            this.praiseCount = praiseCount;
            this.receiverId = receiverId;
        }

        public int getPraiseCount() {
            return praiseCount;
        }

        public long getReceiverId() {
            return receiverId;
        }
    }

    /** A praise to show as an effect. */
    public static class OnPraiseNotify {
    }

    /** Whether the local user can send praise. */
    public static class OnPraiseEnableEvent {
        private boolean enable;

        public OnPraiseEnableEvent(boolean enable) {
            this.enable = enable;
        }
    }

    /** Number of praises merged into one batch. */
    public static class OnPraiseTotalEvent {
        private int total;

        public OnPraiseTotalEvent(int total) {
            this.total = total;
        }
    }

    /** A user joined, left, or the list must be reset on reconnect. */
    public static class OnUserListNotify {
        public static final int userJoin = 1;
        public static final int userLeave = 2;
        public static final int userReconnect = 3;

        public UserInfo userInfo;
        public int userStatus;

        public OnUserListNotify(UserInfo userInfo, int userStatus) {
            this.userInfo = userInfo;
            this.userStatus = userStatus;
        }
    }
}
