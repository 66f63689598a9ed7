/*
 * Keeps a process-wide registry of meeting users keyed by id and guarded by a read-write lock.
 * After each join, leave or update it notifies one optional UpdateUserInterface. userJoin also
 * records the local user when the joining id matches the id passed in. The list getters copy map
 * values into fresh lists under the read lock, and getSortUserList orders such a copy by role and
 * state. An externally set user count takes precedence over the map size until clear resets it.
 */
package com.gensee.user;

import com.gensee.routine.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class UserManager {
    /**
     * Volatile so the double-checked locking in getIns sees a fully constructed instance.
     */
    private static volatile UserManager ins;
    private ReentrantReadWriteLock userLock = new ReentrantReadWriteLock();
    private UserInfo localInfo;
    /**
     * Repeat joins and updates copy fields into the stored object, so references handed out
     * earlier see the changes.
     */
    private HashMap<Long, UserInfo> userMap = new HashMap<Long, UserInfo>(8);
    /**
     * Zero means no count was set; getUserCount then falls back to the map size.
     */
    private int nUserCount;
    private UpdateUserInterface updateUserInterface;

    private UserManager() {
    }

    /**
     * Only one listener is held; a later call replaces the earlier one, and null turns
     * notifications off.
     */
    public void seUpdateUserInterface(
            UpdateUserInterface updateUserInterfaces) {
        this.updateUserInterface = updateUserInterfaces;
    }

    /**
     * Callers invoke this after releasing the write lock, so the callback runs without holding it.
     */
    private void updateUserView() {
        if (null == updateUserInterface) {
            return;
        }

        updateUserInterface.updateUserView();
    }

    public interface UpdateUserInterface {

        public void updateUserView();
    }

    public static UserManager getIns() {
        if (null == ins) {
            synchronized (UserManager.class) {
                if (null == ins) {
                    ins = new UserManager();
                }
            }
        }
        return ins;
    }

    /**
     * userId is the local user's id. When an entry already exists, localInfo holds the passed
     * object while the map keeps the older instance with copied fields.
     */
    public void userJoin(final UserInfo userInfo, long userId) {
        if (null == userInfo) {
            return;
        }

        userLock.writeLock().lock();
        try {
            long id = userInfo.getId();
            if (userId == id) {
                localInfo = userInfo;
            }
            UserInfo userInfoOld = userMap.get(id);
            if (null == userInfoOld) {
                userMap.put(id, userInfo);
            } else {
                userInfoOld.copyUser(userInfo);
            }
        } finally {
            userLock.writeLock().unlock();
        }

        updateUserView();
    }

    /**
     * An unknown id leaves the map unchanged but still notifies the listener.
     */
    public void userLeave(long userId) {
        userLock.writeLock().lock();
        try {
            userMap.remove(userId);
        } finally {
            userLock.writeLock().unlock();
        }

        updateUserView();
    }

    /**
     * Only users already present are updated; unknown ids are not inserted. A null userInfo throws
     * inside the try block, and the finally block still releases the lock.
     */
    public void userUpdate(UserInfo userInfo, int updateType) {
        userLock.writeLock().lock();
        try {
            UserInfo userInfoOld = userMap.get(userInfo.getId());
            if (null != userInfoOld) {
                userInfoOld.copyUser(userInfo);
            }
        } finally {
            userLock.writeLock().unlock();
        }

        updateUserView();
    }

    /**
     * Excludes host, assistant and presenter; the order follows HashMap iteration and is not
     * defined.
     */
    public List<UserInfo> getStudentUserList(){
        List<UserInfo> mList = new ArrayList<UserInfo>();

        userLock.readLock().lock();
        try {
            for (Map.Entry<Long, UserInfo> entry : userMap.entrySet()) {
                UserInfo userInfo = entry.getValue();
                if (userInfo.isHost() || userInfo.isAssistant() || userInfo.isPresenter()){
                    continue;
                }

                mList.add(entry.getValue());
            }
        } finally {
            userLock.readLock().unlock();
        }
        return mList;
    }

    /**
     * Each call returns a new list, but its elements are the same UserInfo objects the map holds.
     */
    public List<UserInfo> getUserList() {
        List<UserInfo> mList = new ArrayList<UserInfo>();

        userLock.readLock().lock();
        try {
            for (Map.Entry<Long, UserInfo> entry : userMap.entrySet()) {
                mList.add(entry.getValue());
            }
        } finally {
            userLock.readLock().unlock();
        }
        return mList;
    }

    /**
     * Sorting runs outside the lock on the copy; the comparator reads localInfo without locking.
     */
    public List<UserInfo> getSortUserList(){
        List<UserInfo> arr =  getUserList();
         Collections.sort(arr,new ComparatorSortUtil());
        return arr;
    }
    /**
     * Sort order is host, presenter, panelist, local user, raised hand, attendee, web attendee,
     * LOD user, then name. Each test returns only when exactly one side matches, so the higher-ranked
     * flag decides. The name comparison needs non-null names.
     */
    private class ComparatorSortUtil implements Comparator<UserInfo> {
        public int compare(UserInfo o1, UserInfo o2) {
            if (o1.isHost() && !o2.isHost()) {
                return -1;
            }

            if (o2.isHost() && !o1.isHost()) {
                return 1;
            }

            if (o1.isPresenter() && !o2.isPresenter()){
                return -1;
            }

            if (o2.isPresenter() && !o1.isPresenter()){
                return 1;
            }

            if (o1.IsPanelist() && !o2.IsPanelist()){
                return -1;
            }

            if (o2.IsPanelist() && !o1.IsPanelist()){
                return 1;
            }

            // The local user ranks after the role flags but before hand state, so a local attendee
            // comes before another attendee with a raised hand.
            if (null != localInfo) {
                if (o1.getId() == localInfo.getId()) {
                    return -1;
                }

                if (o2.getId() == localInfo.getId()) {
                    return 1;
                }
            }

            boolean isHanup1 = o1.IsHandup();
            boolean isHanup2 = o2.IsHandup();
            if (isHanup1 != isHanup2) {
                if (isHanup1) {
                    return -1;
                }

                if (isHanup2) {
                    return 1;
                }
            }

            if (o1.IsAttendee() && !o2.IsAttendee()){
                return -1;
            }

            if (o2.IsAttendee() && !o1.IsAttendee()){
                return 1;
            }

            if (o1.IsAttendeeWeb() && !o2.IsAttendeeWeb()){
                return -1;
            }

            if (o2.IsAttendeeWeb() && !o1.IsAttendeeWeb()){
                return 1;
            }

            if (o1.IsLodUser() && !o2.IsLodUser()){
                return -1;
            }

            if (o2.IsLodUser() && !o1.IsLodUser()){
                return 1;
            }

            // String.compareTo is case-sensitive, so "Zoe" sorts before "adam".
            return o1.getName().compareTo(o2.getName());
        }
    }

    public UserInfo getUserByUserId(long userId) {
        userLock.readLock().lock();
        try {
            return userMap.get(userId);
        } finally {
            userLock.readLock().unlock();
        }
    }

    /**
     * An unknown id gives "" rather than null.
     */
    public String getUserNameByUserId(long userId) {
        UserInfo userInfo = getUserByUserId(userId);
        if (null != userInfo) {
            return userInfo.getName();
        }

        return "";
    }

    /**
     * localInfo and the listener are kept, and no notification is sent.
     */
    public void clear() {
        userLock.writeLock().lock();
        try {
            userMap.clear();
            nUserCount = 0;
        } finally {
            userLock.writeLock().unlock();
        }
    }

    public UserInfo getMyUserInfo() {
        return localInfo;
    }

    public boolean isHost() {
        return null == localInfo ? false : localInfo.isHost();
    }

    public boolean isPanlist(){
        return (null == localInfo ? false : localInfo.IsPanelist());
    }

    public boolean isHandUp(){
        return (null == localInfo ? false : localInfo.IsHandup());
    }

    public String getLocalName() {
        return null == localInfo ? "" : localInfo.getName();
    }

    /**
     * Example: after setUserCount(50) with 3 users mapped this returns 50; after setUserCount(0)
     * it returns 3.
     */
    public int getUserCount() {
        userLock.writeLock().lock();
        try {
            return nUserCount > 0 ? nUserCount : userMap.size();
        } finally {
            userLock.writeLock().unlock();
        }
    }

    public void setUserCount(int nUserCount) {
        userLock.writeLock().lock();
        try {
            this.nUserCount = nUserCount;
        } finally {
            userLock.writeLock().unlock();
        }
    }

    /**
     * True when a known user has any of the six client-type flags; an unknown id gives false.
     */
    public boolean isRtUser(long userId){
        UserInfo userInfo = getUserByUserId(userId);
        return null == userInfo ? false : (userInfo.IsAndroidPadClient() || userInfo.IsAndroidPhoneClient() || userInfo.IsIPadClient() ||
                    userInfo.IsMacClient() || userInfo.IsPcClient() || userInfo.IsIPhoneClient());
    }

}
