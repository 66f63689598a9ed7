/*
 * Keeps live Q&A messages (RtQaMsg) in one SQLite table that is wiped at construction and serves
 * time-ordered, paged and per-owner queries over it. The constructor deletes the database file,
 * opens a new one and creates the table. Every public method first checks the closed flag, then
 * gets the table name through getQaTableName, which reruns the CREATE TABLE IF NOT EXISTS
 * statement while isTableOK is false. Rows go in through _insertQa and come out through
 * dataToQaObject, both keyed by the same column names. Once closeDb has run, calls return null, an
 * empty list, -1, 0 or nothing instead of touching the database.
 */
package com.gensee.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gensee.entity.qa.RtQaMsg;
import com.gensee.utils.GenseeLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayerQaDataBaseManager {

    private static final String TAG = "PlayerQaDataBaseManager";

    /**
     * Stays null when the helper throws, and in that case the constructor marks the manager
     * closed.
     */
    private SQLiteDatabase mDatabase;

    /**
     * Gate checked by every public method; it becomes true when opening fails or when closeDb
     * closes an open database.
     */
    private boolean isClosed;

    /**
     * While false, each getQaTableName call runs the CREATE statement; closeDb sets it back to
     * false.
     */
    private boolean isTableOK = false;

    public PlayerQaDataBaseManager(Context context) {
        PlayerQaDataBaseHelper dbHelper;
        DatabaseContext dbContext = new DatabaseContext(context.getApplicationContext());
        // Start every session with a fresh database
        try{
            // A failure here is only logged, so a missing file or a delete error does not stop the
            // database from being opened.
            dbContext.deleteDatabase("GsPlayerQa.db");
        }catch (Exception e){
            GenseeLog.w(TAG, "deleteDatabase qadb exception or not exist");
        }
        try {
            dbHelper = new PlayerQaDataBaseHelper(dbContext);
            mDatabase = dbHelper.getWritableDatabase();
        }catch (Exception e){
            GenseeLog.e(TAG, "PlayerQaDb Create Failure");
            e.printStackTrace();
        }
        if (mDatabase == null) {
            GenseeLog.e(TAG, "mDatabase is null");
            isClosed = true;
        }else{
            // isClosed is set to false before the table is created, so a CREATE failure can still
            // flip it to true through closeDb.
            isClosed = false;
            getQaTableName(mDatabase);
        }
    }

    private boolean isDbClose(){
        return isClosed;
    }

    /**
     * Returns the fixed table name on every path, even if creation failed; the failure is visible
     * only through isClosed, which closeDb sets.
     */
    private String getQaTableName(SQLiteDatabase db){
        if (!isTableOK) {
            try {
                String createTableSql = "CREATE TABLE IF NOT EXISTS " + "table_player_qa" + " (" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "colTimestamp" + " INTEGER,"
                        + "colQId" + " TEXT,"
                        + "colQuestTimgstamp" + " INTEGER,"
                        + "colQuestOwnerName" + " TEXT,"
                        + "colQuestOwnerId" + " INTEGER,"
                        + "colQuestion" + " TEXT,"
                        + "colAnswerOwner" + " TEXT,"
                        + "colAnswerId" + " TEXT,"
                        + "colAnswerTimestamp" + " INTEGER,"
                        + "colReadFlag" + " INTEGER,"
                        + "colAnswer" + " TEXT);";
                // IF NOT EXISTS makes repeated runs a no-op that leaves existing rows in place.
                db.execSQL(createTableSql);
            } catch (Exception e) {
                // Closing here makes every later public call bail out at its isDbClose check
                // rather than query a table that may not exist.
                closeDb();
                GenseeLog.e(TAG, e);
            }
        }
        return "table_player_qa";
    }

    /**
     * Inserts the whole list as one transaction, so rows from an earlier element are rolled back
     * if any later element throws.
     */
    public void insertQaMsgList(List<RtQaMsg> list) {
        if (isDbClose()) {
            return;
        }
        String tableName = getQaTableName(mDatabase);
        try {
            mDatabase.beginTransaction();
            // A single ContentValues is reused for every row; _insertQa clears it before each
            // fill.
            ContentValues cv = new ContentValues();
            for (int i = 0; i < list.size(); i++) {
                _insertQa(list.get(i), cv);
                mDatabase.insert(tableName, null, cv);
            }
            // Reached only if every insert ran without throwing; a null list throws inside the
            // try, is printed, and the empty transaction still ends.
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Without setTransactionSuccessful, endTransaction rolls back every insert made in
            // this batch.
            mDatabase.endTransaction();
        }
    }

    /**
     * Copies every RtQaMsg field into its column, so it must stay in step with the CREATE
     * statement and with dataToQaObject. The returned object is the one passed in when it is
     * non-null.
     */
    private ContentValues _insertQa(RtQaMsg qa, ContentValues cv) {
        if (cv == null) {
            cv = new ContentValues();
        } else {
            // Clearing stops values from the previous row from carrying over into the next insert.
            cv.clear();
        }
        cv.put("colQId", qa.getQuestId());
        cv.put("colTimestamp", qa.getTimestamp());
        cv.put("colQuestion", qa.getQuestion());
        cv.put("colQuestTimgstamp", qa.getQuestTimgstamp());
        cv.put("colQuestOwnerName", qa.getQuestOwnerName());
        cv.put("colQuestOwnerId", qa.getQuestOwnerId());
        cv.put("colAnswerId", qa.getAnswerId());
        cv.put("colAnswer", qa.getAnswer());
        cv.put("colAnswerOwner", qa.getAnswerOwner());
        cv.put("colAnswerTimestamp", qa.getAnswerTimestamp());
        cv.put("colReadFlag", qa.getReadFlag());
        return cv;
    }

    /**
     * get the newest qa by timestamp
     */
    public RtQaMsg getLatestQaMsg() {
        if (isDbClose())
            return null;
        // With limit 1 the loop runs at most once; on an empty table moveToFirst leaves the cursor
        // after the last row, so null is returned.
        String tableName = getQaTableName(mDatabase);
        RtQaMsg rtQA = null;
        Cursor cursor = null;
        try {
            String sql = "select * from " + tableName + " order by colTimestamp desc limit ?";
            cursor = mDatabase.rawQuery(sql, new String[] { "1" });
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                rtQA = dataToQaObject(cursor);
                cursor.moveToNext();
            }
        } catch (Throwable e) {
            GenseeLog.e(TAG, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return rtQA;
    }

    /**
     * Fetches the newest `limit` rows newest-first, then reverses them. For example, with
     * timestamps 10, 20, 30 and 40 and limit 3, the query yields 40, 30, 20 and the caller gets
     * 20, 30, 40.
     */
    public List<RtQaMsg> getLatestQaMsgsList(int limit) {
        List<RtQaMsg> list = new ArrayList<RtQaMsg>();
        if (isDbClose())
            return list;
        String tableName = getQaTableName(mDatabase);
        RtQaMsg rtQA = null;
        Cursor cursor = null;
        try {
            String sql = "select * from " + tableName + " order by colTimestamp desc limit ?";
            cursor = mDatabase.rawQuery(sql, new String[] { "" + limit });
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                rtQA = dataToQaObject(cursor);
                list.add(rtQA);
                cursor.moveToNext();
            }
        } catch (Throwable e) {
            GenseeLog.e(TAG, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        Collections.reverse(list);
        return list;
    }

    /**
     * query qa before the timestamp, limited in count
     */
    public List<RtQaMsg> queryQaMsgsLimitPre(int limit, long timeStamp) {
        List<RtQaMsg> list = new ArrayList<RtQaMsg>();
        if (isDbClose())
            return list;
        String tableName = getQaTableName(mDatabase);
        RtQaMsg rtQA = null;
        Cursor cursor = null;
        try {
            String sql = "select * from " + tableName + " where colTimestamp<? order by colTimestamp desc limit ?";
            cursor = mDatabase.rawQuery(sql, new String[] { "" + timeStamp,"" + limit });
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                rtQA = dataToQaObject(cursor);
                list.add(rtQA);
                cursor.moveToNext();
            }
        } catch (Throwable e) {
            GenseeLog.e(TAG, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        Collections.reverse(list);
        return list;
    }

    /**
     * query qa after the timestamp, limited in count
     */
    public List<RtQaMsg> queryQaMsgsLimitNext(int limit, long timeStamp) {
        List<RtQaMsg> list = new ArrayList<RtQaMsg>();
        if (isDbClose())
            return list;
        String tableName = getQaTableName(mDatabase);
        RtQaMsg rtQA = null;
        Cursor cursor = null;
        try {
            String sql = "select * from " + tableName + " where colTimestamp>? order by colTimestamp limit ?";
            cursor = mDatabase.rawQuery(sql, new String[] { "" + timeStamp,"" + limit });
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                rtQA = dataToQaObject(cursor);
                list.add(rtQA);
                cursor.moveToNext();
            }
        } catch (Throwable e) {
            GenseeLog.e(TAG, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Returns every row of one question owner, oldest first, with no limit.
     */
    public List<RtQaMsg> queryQaMsgsByOwnerId(long ownerId) {
        List<RtQaMsg> list = new ArrayList<RtQaMsg>();
        if (isDbClose())
            return list;
        String tableName = getQaTableName(mDatabase);
        RtQaMsg rtQA = null;
        Cursor cursor = null;
        try {
            String sql = "select * from " + tableName + " where colQuestOwnerId=? order by colTimestamp";
            cursor = mDatabase.rawQuery(sql, new String[] { "" + ownerId });
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                rtQA = dataToQaObject(cursor);
                list.add(rtQA);
                cursor.moveToNext();
            }
        } catch (Throwable e) {
            GenseeLog.e(TAG, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * remove qa from table
     */
    public int removeAllQaMsgs() {
        if (isDbClose())
            return 0;
        int count = 0;
        // Seen only when isClosed is false, which the constructor never allows with a null
        // mDatabase.
        if (null != mDatabase) {
            String tableName = getQaTableName(mDatabase);
            try {
                this.mDatabase.beginTransaction();
                count = mDatabase.delete(tableName, null, null);
                this.mDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                GenseeLog.w(TAG, e.getMessage());
            } finally {
                this.mDatabase.endTransaction();
            }
        }
        return count;
    }

    /**
     * Looks up columns by name, which works because every query here selects all columns with
     * select *.
     */
    private RtQaMsg dataToQaObject(Cursor cursor) {
        RtQaMsg qa = new RtQaMsg();
        qa.setAnswer(cursor.getString(cursor.getColumnIndex("colAnswer")));
        qa.setAnswerId(cursor.getString(cursor.getColumnIndex("colAnswerId")));
        qa.setAnswerOwner(cursor.getString(cursor.getColumnIndex("colAnswerOwner")));
        qa.setAnswerTimestamp(cursor.getLong(cursor.getColumnIndex("colAnswerTimestamp")));
        qa.setQuestId(cursor.getString(cursor.getColumnIndex("colQId")));
        qa.setQuestion(cursor.getString(cursor.getColumnIndex("colQuestion")));
        qa.setQuestOwnerId(cursor.getLong(cursor.getColumnIndex("colQuestOwnerId")));
        qa.setQuestOwnerName(cursor.getString(cursor.getColumnIndex("colQuestOwnerName")));
        qa.setQuestTimgstamp(cursor.getLong(cursor.getColumnIndex("colQuestTimgstamp")));
        qa.setTimestamp(cursor.getLong(cursor.getColumnIndex("colTimestamp")));
        qa.setReadFlag(cursor.getInt(cursor.getColumnIndex("colReadFlag")));
        return qa;
    }

    /**
     * Sets flag 1 to 0 on rows at or before timeStamp. Flag 1 is what queryRtQaMsgNewsByUUId
     * counts as new, so this clears those counts up to that time. Returns -1 when closed, which
     * keeps it apart from 0 updated rows.
     */
    public int updateRtQaMsgReadFlag( long timeStamp) {
        if (isDbClose())
            return -1;
        String tableName = getQaTableName(mDatabase);
        ContentValues cv = new ContentValues();
        cv.put("colReadFlag", 0);
        int count = mDatabase.update(tableName, cv, "colReadFlag=? and colTimestamp<=?", new String[] {
                "1", "" + timeStamp });
        return count;
    }

    /**
     * Counts rows for one question id with flag 1 and a timestamp at or before timeStamp. When
     * isAnswered is true it counts only rows whose answer is not empty.
     */
    public int queryRtQaMsgNewsByUUId(String sUUId, boolean isAnswered,
                                      long timeStamp) {
        if (isDbClose())
            return -1;
        String tableName = getQaTableName(mDatabase);
        Cursor cursor;
        if (isAnswered) {
            // In SQL, colAnswer<>'' is also false for a NULL answer, so rows with no stored answer
            // are excluded as well.
            String sql = "select * from " + tableName
                    + " where colQId=? and colAnswer<>? and colTimestamp<=? and colReadFlag=?";
            cursor = mDatabase.rawQuery(sql, new String[] { sUUId, "",
                    "" + timeStamp, "" + "1" });
        } else {
            String sql = "select * from " + tableName
                    + " where colQId=? and colTimestamp<=? and colReadFlag=?";
            cursor = mDatabase.rawQuery(sql, new String[] { sUUId,
                    "" + timeStamp, "" + "1" });
        }
        int rst = 0;
        if (cursor != null) {
            // Only the row count is used; no row is converted to an RtQaMsg.
            rst = cursor.getCount();
            cursor.close();
        }
        return rst;
    }

    /**
     * Uses the same filters as queryRtQaMsgNewsByUUId but ignores the read flag and deletes the
     * matching rows. It returns the number removed, or -1 when closed.
     */
    public int removeRtQaMsgByUUID(String sUUId, boolean isAnswered,
            long timeStamp) {
        if (isDbClose())
            return -1;
        String tableName = getQaTableName(mDatabase);
        int rst;
        if (isAnswered) {
            rst = mDatabase.delete(tableName,
                    "colQId=? and colAnswer<>? and colTimestamp<=?", new String[] {
                            sUUId, "", "" + timeStamp });
        } else {
            rst = mDatabase.delete(tableName,
                    "colQId=? and colTimestamp<=?", new String[] {
                            sUUId, "" + timeStamp });
        }
        return rst;
    }

    /**
     * Does not change isTableOK, so the next method that calls getQaTableName recreates an empty
     * table.
     */
    public void dropQaTable() {
        if (isDbClose())
            return;
        mDatabase.execSQL("DROP TABLE IF EXISTS table_player_qa");
    }

    /**
     * isClosed is set only when an open database is actually closed; isTableOK is reset either
     * way.
     */
    public void closeDb() {
        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
            isClosed = true;
        }
        isTableOK = false;
    }

    /**
     * Same as getLatestQaMsgsList but limited to one question owner; the newest `limit` rows come
     * back oldest-first.
     */
    public List<RtQaMsg> getLatestQaMsgsByOwnerId(int limit, long userId) {
        List<RtQaMsg> list = new ArrayList<RtQaMsg>();
        if (isDbClose())
            return list;
        String tableName = getQaTableName(mDatabase);
        RtQaMsg rtQA = null;
        Cursor cursor = null;
        try {
            String sql = "select * from " + tableName + " where colQuestOwnerId=? order by colTimestamp desc limit ?";
            cursor = mDatabase.rawQuery(sql, new String[] { "" + userId ,"" + limit});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                rtQA = dataToQaObject(cursor);
                list.add(rtQA);
                cursor.moveToNext();
            }
        } catch (Throwable e) {
            GenseeLog.e(TAG, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        Collections.reverse(list);
        return list;
    }

    /**
     * Owner-filtered version of queryQaMsgsLimitPre: strictly earlier rows, newest `limit` taken,
     * then reversed to ascending order.
     */
    public List<RtQaMsg> queryQaMsgsByOwnerIdLimitPre(long userId, int limit,
                                                      long timeStamp) {
        List<RtQaMsg> list = new ArrayList<RtQaMsg>();
        if (isDbClose())
            return list;
        String tableName = getQaTableName(mDatabase);
        RtQaMsg rtQA = null;
        Cursor cursor = null;
        try {
            String sql = "select * from " + tableName
                    + " where colQuestOwnerId=? and colTimestamp<? order by colTimestamp desc limit ?";
            cursor = mDatabase.rawQuery(sql, new String[] { "" + userId, "" + timeStamp,"" + limit });
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                rtQA = dataToQaObject(cursor);
                list.add(rtQA);
                cursor.moveToNext();
            }
        } catch (Throwable e) {
            GenseeLog.e(TAG, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        Collections.reverse(list);
        return list;
    }

    /**
     * Owner-filtered version of queryQaMsgsLimitNext: strictly later rows in ascending order, with
     * the first `limit` kept and no reverse.
     */
    public List<RtQaMsg> queryQaMsgsByOwnerIdLimitNext(
            long userId, int limit, long timeStamp) {
        List<RtQaMsg> list = new ArrayList<RtQaMsg>();
        if (isDbClose())
            return list;
        String tableName = getQaTableName(mDatabase);
        RtQaMsg rtQA = null;
        Cursor cursor = null;
        try {
            String sql = "select * from " + tableName
                    + " where colQuestOwnerId=? and colTimestamp>? order by colTimestamp limit ?";
            cursor = mDatabase.rawQuery(sql, new String[] { "" + userId, "" + timeStamp, "" + limit });
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                rtQA = dataToQaObject(cursor);
                list.add(rtQA);
                cursor.moveToNext();
            }
        } catch (Throwable e) {
            GenseeLog.e(TAG, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }
}
