/*
 * Stores chat messages in one SQLite table and reads them back in pages. insertMsg maps a message
 * subclass to a colType number and writes its fields. Every query variant builds a where clause
 * with its arguments and calls query, which orders by colTimestamp and limits the row count;
 * dataToChatObject then rebuilds the subclass from colType. If opening the database fails,
 * mDatabase stays null and each method returns at once with nothing done, an empty list, 0 or -1.
 * After closeDb the same checks apply.
 */
package com.gensee.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.HongbaoMessage;
import com.gensee.entity.chat.MedalMessage;
import com.gensee.entity.chat.PraiseMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.entity.chat.SysMessage;
import com.gensee.entity.chat.TipMessage;
import com.gensee.utils.GenseeLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Chat messages of one live session in GsPlayerChat.db. colTimestamp is the message time, kept
 * unique by MsgQueue, and orders every query; pages are returned oldest first.
 */
public class PlayerChatDataBaseManager {

    private static final String TAG = "PlayerChatDataBaseManager";
    private static final String DB_NAME = "GsPlayerChat.db";
    private static final String TABLE = "table_player_chat";

    /**
     * Stored in colType. typeOf and dataToChatObject must use the same numbers, and changing one
     * changes how existing rows are read back.
     */
    private static final int TYPE_PUBLIC = 0;
    private static final int TYPE_PRIVATE = 1;
    private static final int TYPE_SYS = 2;
    private static final int TYPE_TIP = 3;
    private static final int TYPE_HONGBAO = 4;
    private static final int TYPE_MEDAL = 5;
    private static final int TYPE_PRAISE = 6;

    private SQLiteDatabase mDatabase;

    public PlayerChatDataBaseManager(Context context) {
        try {
            // Any failure here is logged and leaves mDatabase null, which isDbClose reports as
            // closed.
            mDatabase = new ChatDbHelper(context.getApplicationContext()).getWritableDatabase();
        } catch (Exception e) {
            GenseeLog.e(TAG, "PlayerChatDb Create Failure");
            GenseeLog.e(TAG, e);
        }
    }

    private boolean isDbClose() {
        return mDatabase == null || !mDatabase.isOpen();
    }

    public void insertMsg(AbsChatMessage msg) {
        if (isDbClose()) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("colMsgId", msg.getId());
        cv.put("colType", typeOf(msg));
        cv.put("colTimestamp", msg.getTime());
        cv.put("colText", msg.getText());
        cv.put("colRich", msg.getRich());
        cv.put("colSendUserId", msg.getSendUserId());
        cv.put("colSendUserName", msg.getSendUserName());
        cv.put("colSenderRole", msg.getSenderRole());
        cv.put("colChatId", msg.getChatId());
        // Receiver columns are filled only for private messages; other rows leave them null.
        if (msg instanceof PrivateMessage) {
            cv.put("colReceiveUserId", ((PrivateMessage) msg).getReceiveUserId());
            cv.put("colReceiveName", ((PrivateMessage) msg).getReceiveName());
        }
        // New rows are stored as 1, meaning unread; updateRtChatMsgReadFlag sets them to 0.
        cv.put("colReadFlag", 1);
        try {
            // Exceptions from the insert are logged, not thrown, and the row id it returns is not
            // used.
            mDatabase.insert(TABLE, null, cv);
        } catch (Exception e) {
            GenseeLog.e(TAG, e);
        }
    }

    public List<AbsChatMessage> queryLatest(int limit) {
        // An empty where means no filter, so this returns the newest limit rows of the whole
        // table.
        return query("", new String[0], true, limit);
    }

    public List<AbsChatMessage> queryPre(long timeStamp, int limit) {
        // Older page: the limit rows just before timeStamp, fetched nearest first and then
        // reversed in query.
        return query("colTimestamp<?", new String[]{"" + timeStamp}, true, limit);
    }

    public List<AbsChatMessage> queryNext(long timeStamp, int limit) {
        // Newer page: ascending from just after timeStamp, so these are the limit rows nearest to
        // it.
        return query("colTimestamp>?", new String[]{"" + timeStamp}, false, limit);
    }

    public List<AbsChatMessage> querySelfLatest(long userId, int limit) {
        return query("colSendUserId=?", new String[]{"" + userId}, true, limit);
    }

    public List<AbsChatMessage> querySelfPre(long userId, long timeStamp, int limit) {
        return query("colSendUserId=? and colTimestamp<?",
                new String[]{"" + userId, "" + timeStamp}, true, limit);
    }

    public List<AbsChatMessage> querySelfNext(long userId, long timeStamp, int limit) {
        return query("colSendUserId=? and colTimestamp>?",
                new String[]{"" + userId, "" + timeStamp}, false, limit);
    }

    /**
     * Matches private rows in either direction between the two users; privateArgs supplies the
     * five values in placeholder order.
     */
    private static final String PRIVATE_WHERE = "colType=?"
            + " and ((colSendUserId=? and colReceiveUserId=?) or (colSendUserId=? and colReceiveUserId=?))";

    public List<AbsChatMessage> queryPrivateLatest(long selfId, long toUserId, int limit) {
        return query(PRIVATE_WHERE, privateArgs(selfId, toUserId), true, limit);
    }

    public List<AbsChatMessage> queryPrivatePre(long selfId, long toUserId, long timeStamp, int limit) {
        return query(PRIVATE_WHERE + " and colTimestamp<?",
                privateArgs(selfId, toUserId, "" + timeStamp), true, limit);
    }

    public List<AbsChatMessage> queryPrivateNext(long selfId, long toUserId, long timeStamp, int limit) {
        return query(PRIVATE_WHERE + " and colTimestamp>?",
                privateArgs(selfId, toUserId, "" + timeStamp), false, limit);
    }

    /**
     * For selfId 1 and toUserId 2 the arguments are "1" (the private type), "1", "2", "2", "1",
     * followed by any extra values such as the timestamp bound.
     */
    private String[] privateArgs(long selfId, long toUserId, String... more) {
        String[] args = new String[5 + more.length];
        args[0] = "" + TYPE_PRIVATE;
        args[1] = "" + selfId;
        args[2] = "" + toUserId;
        args[3] = "" + toUserId;
        args[4] = "" + selfId;
        System.arraycopy(more, 0, args, 5, more.length);
        return args;
    }

    /**
     * newest: the `limit` rows closest to now (else closest after the condition), returned oldest
     * first either way.
     */
    private List<AbsChatMessage> query(String where, String[] args, boolean newest, int limit) {
        List<AbsChatMessage> list = new ArrayList<AbsChatMessage>();
        if (isDbClose()) {
            return list;
        }
        // The limit is bound to the last placeholder, so it is appended after the caller's
        // arguments.
        String[] allArgs = new String[args.length + 1];
        System.arraycopy(args, 0, allArgs, 0, args.length);
        allArgs[args.length] = "" + limit;
        // Example: queryPre(5000, 20) runs "select * from table_player_chat where colTimestamp<?
        // order by colTimestamp desc limit ?" with the arguments "5000" and "20".
        String sql = "select * from " + TABLE + (where.length() > 0 ? " where " + where : "")
                + " order by colTimestamp" + (newest ? " desc" : "") + " limit ?";
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery(sql, allArgs);
            while (cursor.moveToNext()) {
                list.add(dataToChatObject(cursor));
            }
        } catch (Throwable e) {
            GenseeLog.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Descending results are reversed, so every page comes back oldest first.
        if (newest) {
            Collections.reverse(list);
        }
        return list;
    }

    public int removeMsgById(String msgId) {
        if (isDbClose()) {
            return 0;
        }
        // Returns the number of rows deleted.
        return mDatabase.delete(TABLE, "colMsgId=?", new String[]{msgId});
    }

    public int removeMsgBySender(long userId) {
        if (isDbClose()) {
            return 0;
        }
        return mDatabase.delete(TABLE, "colSendUserId=?", new String[]{"" + userId});
    }

    public int removeAllMsgs() {
        if (isDbClose()) {
            return 0;
        }
        return mDatabase.delete(TABLE, null, null);
    }

    /**
     * Marks the unread rows at or before timeStamp as read.
     */
    public int updateRtChatMsgReadFlag(long timeStamp) {
        if (isDbClose()) {
            return -1;
        }
        ContentValues cv = new ContentValues();
        cv.put("colReadFlag", 0);
        // Only rows still flagged 1 are changed, so the return value counts messages newly marked
        // as read.
        return mDatabase.update(TABLE, cv, "colReadFlag=? and colTimestamp<=?",
                new String[]{"1", "" + timeStamp});
    }

    public void closeDb() {
        if (!isDbClose()) {
            mDatabase.close();
        }
    }

    /**
     * The first matching instanceof test decides the type, and anything unmatched is stored as
     * public.
     */
    private static int typeOf(AbsChatMessage msg) {
        if (msg instanceof PrivateMessage) {
            return TYPE_PRIVATE;
        } else if (msg instanceof TipMessage) {
            return TYPE_TIP;
        } else if (msg instanceof HongbaoMessage) {
            return TYPE_HONGBAO;
        } else if (msg instanceof MedalMessage) {
            return TYPE_MEDAL;
        } else if (msg instanceof PraiseMessage) {
            return TYPE_PRAISE;
        } else if (msg instanceof SysMessage) {
            return TYPE_SYS;
        }
        return TYPE_PUBLIC;
    }

    private AbsChatMessage dataToChatObject(Cursor cursor) {
        AbsChatMessage msg;
        // Unknown colType values are read back as PublicMessage.
        switch (cursor.getInt(cursor.getColumnIndex("colType"))) {
            case TYPE_PRIVATE:
                PrivateMessage pm = new PrivateMessage();
                pm.setReceiveUserId(cursor.getLong(cursor.getColumnIndex("colReceiveUserId")));
                pm.setReceiveName(cursor.getString(cursor.getColumnIndex("colReceiveName")));
                msg = pm;
                break;
            case TYPE_SYS:
                msg = new SysMessage();
                break;
            case TYPE_TIP:
                msg = new TipMessage();
                break;
            case TYPE_HONGBAO:
                msg = new HongbaoMessage();
                break;
            case TYPE_MEDAL:
                msg = new MedalMessage();
                break;
            case TYPE_PRAISE:
                msg = new PraiseMessage();
                break;
            default:
                msg = new PublicMessage();
                break;
        }
        msg.setId(cursor.getString(cursor.getColumnIndex("colMsgId")));
        msg.setTime(cursor.getLong(cursor.getColumnIndex("colTimestamp")));
        msg.setText(cursor.getString(cursor.getColumnIndex("colText")));
        msg.setRich(cursor.getString(cursor.getColumnIndex("colRich")));
        msg.setSendUserId(cursor.getLong(cursor.getColumnIndex("colSendUserId")));
        msg.setSendUserName(cursor.getString(cursor.getColumnIndex("colSendUserName")));
        msg.setSenderRole(cursor.getInt(cursor.getColumnIndex("colSenderRole")));
        msg.setChatId(cursor.getInt(cursor.getColumnIndex("colChatId")));
        return msg;
    }

    private static class ChatDbHelper extends SQLiteOpenHelper {

        ChatDbHelper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The column names here must match those used by insertMsg, query and
            // dataToChatObject; _id is generated and never read back.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "colMsgId TEXT,"
                    + "colType INTEGER,"
                    + "colTimestamp INTEGER,"
                    + "colText TEXT,"
                    + "colRich TEXT,"
                    + "colSendUserId INTEGER,"
                    + "colSendUserName TEXT,"
                    + "colSenderRole INTEGER,"
                    + "colChatId INTEGER,"
                    + "colReceiveUserId INTEGER,"
                    + "colReceiveName TEXT,"
                    + "colReadFlag INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
