/*
 * Keeps saved login accounts in one SQLite table, reached through a single shared helper that
 * opens a writable database as soon as it is built. User names and passwords go through
 * StorageCipher.encryptBase64 on the way in and decryptBase64 on the way out. Names are
 * lower-cased before encoding, so every lookup by name encodes the lower-cased name the same way
 * and can match the stored column exactly. DbAccount converts between a cursor row, plain fields
 * and ContentValues. Both list queries return rows newest first by last_login_time.
 */
package com.peldevik.overseas.sdk.login.request;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.peldevik.overseas.sdk.common.util.StorageCipher;
import com.peldevik.overseas.sdk.common.util.Logger;

import java.util.ArrayList;

public class AccountDbHelper extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "cmge_sdk_account";

    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_USER_NAME = "user_name";
    public static final String COLUMN_USER_PASSWORD = "user_password";
    public static final String COLUMN_IS_VALID = "is_valid";
    public static final String COLUMN_AUTO_LOGIN = "auto_login";
    public static final String COLUMN_LAST_LOGIN_TIME = "last_login_time";

    /**
     * Opened once in the constructor and reused by every method below; no method here closes it.
     */
    private SQLiteDatabase db;
    private static final String DB_NAME = "cmge_sdk_db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, and onUpgrade only
     * re-runs the create-if-absent statement, so an existing table keeps its columns and rows.
     */
    private static final int DB_VERSION = 10;

    private static AccountDbHelper instance;

    private AccountDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // getWritableDatabase runs onCreate or onUpgrade when needed, so the table exists before
        // getInstance returns.
        db = getWritableDatabase();
    }

    /**
     * Lazily builds the one instance under the class lock; the context from the first call is the
     * one used, and contexts passed later are ignored.
     */
    public static synchronized AccountDbHelper getInstance(Context context) {
        if (instance == null)
            instance = new AccountDbHelper(context);

        return instance;
    }

    public static class DbAccount {
        /**
         * Integer.MIN_VALUE marks an unset id, which isInvalid rejects.
         */
        public int userId = Integer.MIN_VALUE;
        public String userName = "";
        public String userPassword = "";
        public int isValid = 1;
        public int autoLogin = 1;
        public long lastLoginTime = 0;

        /**
         * Reads the row the cursor already points at and does not move it, so callers must
         * position it first; a null cursor or one past the last row gives null. A stored password
         * that reads "null", even with spaces around it, becomes empty.
         */
        public static DbAccount fromCursor(Cursor c) {
            DbAccount ret = null;
            if (c != null && !c.isAfterLast()) {
                ret = new DbAccount();
                ret.userId = c.getInt(c.getColumnIndex(COLUMN_USER_ID));
                ret.userName = StorageCipher.decryptBase64(c.getString(c.getColumnIndex(COLUMN_USER_NAME)));
                ret.userPassword = StorageCipher.decryptBase64(c.getString(c.getColumnIndex(COLUMN_USER_PASSWORD)));
                if (ret.userPassword.trim().equals("null"))
                    ret.userPassword = "";
                ret.isValid = c.getInt(c.getColumnIndex(COLUMN_IS_VALID));
                ret.autoLogin = c.getInt(c.getColumnIndex(COLUMN_AUTO_LOGIN));
                ret.lastLoginTime = c.getLong(c.getColumnIndex(COLUMN_LAST_LOGIN_TIME));
            }
            return ret;
        }

        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put(COLUMN_USER_ID, userId);
            // The name is lower-cased before encoding, so the same name in any case is written as
            // the same column value.
            values.put(COLUMN_USER_NAME, StorageCipher.encryptBase64(userName.toLowerCase()));
            values.put(COLUMN_USER_PASSWORD, StorageCipher.encryptBase64(this.userPassword));
            values.put(COLUMN_IS_VALID, isValid);
            values.put(COLUMN_AUTO_LOGIN, autoLogin);
            // A time of 0 means "now": 0 is replaced by System.currentTimeMillis() at the moment
            // of writing, while 5000 would be stored as 5000.
            values.put(COLUMN_LAST_LOGIN_TIME, lastLoginTime == 0 ? System.currentTimeMillis() : lastLoginTime);
            return values;
        }

        public boolean isInvalid() {
            // Insert, update and hasAccount all refuse a record for which this is true.
            return userId == Integer.MIN_VALUE || "".equals(userName) || "".equals(userPassword);
        }

        @Override
        public String toString() {
            return "user_id=" + userId + " user_name=" + userName + " auto_login=" + autoLogin + " is_valid=" + isValid + " last_login_time=" + lastLoginTime + "\n";
        }
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // user_name has no unique constraint, so one row per name holds only because callers check
        // hasAccount before inserting. user_id is declared varchar but is read back with getInt.
        db.execSQL("create table if not exists " + TABLE_NAME
                + " ( _id integer primary key autoincrement ,"
                + " " + COLUMN_USER_ID + " varchar(100),"
                + COLUMN_USER_NAME + " varchar(100),"
                + COLUMN_USER_PASSWORD + " varchar(100)," + COLUMN_IS_VALID
                + " integer, " + COLUMN_AUTO_LOGIN + " integer, " + COLUMN_LAST_LOGIN_TIME + " integer);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The statement uses "if not exists", so an existing table and its rows are kept.
        onCreate(db);
    }

    public boolean deleteAccount(String account) {
        if (account == null || "".equals(account))
            return false;
        // Encoded the same way as toContentValues so the where clause matches the stored value;
        // the result is true when at least one row was removed.
        account = StorageCipher.encryptBase64(account.toLowerCase());
        String where = COLUMN_USER_NAME + "=?";
        String[] whereValue = {account};
        int count = db.delete(TABLE_NAME, where, whereValue);

        if (count > 0)
            return true;
        return false;
    }

    /**
     * 标注一个帐号为无效
     *
     * @param account
     * @return
     */
    public int invalidateAccount(String account) {
        if (account == null || "".equals(account))
            return -1;
        // Returns -1 for a null or empty name before touching the database, otherwise the number
        // of rows set to is_valid 0; those rows drop out of queryValidAccounts but still appear in
        // queryAllAccounts.
        account = StorageCipher.encryptBase64(account.toLowerCase());
        String where = COLUMN_USER_NAME + "=?";
        String[] whereValue = {account};
        ContentValues values = new ContentValues();
        values.put(COLUMN_IS_VALID, 0);
        return db.update(TABLE_NAME, values, where, whereValue);
    }

    /**
     * 删除所有帐号
     *
     * @return
     */
    public boolean deleteAllAccounts() {
        // A null where clause removes every row; false means the table was already empty.
        int count = db.delete(TABLE_NAME, null, null);
        return count > 0;
    }

    /**
     * 更新一条帐号的数据
     *
     * @param a
     * @return
     */
    public int updateAccount(DbAccount a) {
        // Returns -1 for a rejected record, otherwise the number of rows updated. All columns are
        // rewritten, and a lastLoginTime of 0 becomes the current time.
        if (a == null || a.isInvalid())
            return -1;
        Logger.logWithTag("DBHelper.updateAccount() - ", a.toString());

        String where = COLUMN_USER_NAME + "=?";
        String encryptedName = StorageCipher.encryptBase64(a.userName.toLowerCase());
        String[] whereValue = {encryptedName};
        int ret = db.update(TABLE_NAME, a.toContentValues(), where, whereValue);
        if (ret > 0) {
            Logger.logWithTag("DBHelper.updateAccount(...)", "update a record");
        }
        return ret;
    }

    /**
     * 查找所有账号
     *
     * @return
     */
    public ArrayList<DbAccount> queryAllAccounts() {
        ArrayList<DbAccount> accounts = new ArrayList<DbAccount>();
        // Newest login first; the cursor is closed once every row has been read.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null,
                COLUMN_LAST_LOGIN_TIME + " desc");
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {

                DbAccount account = DbAccount.fromCursor(cursor);
                if (account != null) {
                    accounts.add(account);
                }
                cursor.moveToNext();
            }
        }

        cursor.close();
        return accounts;
    }

    /**
     * 查找所有可用账号
     *
     * @return
     */
    public ArrayList<DbAccount> queryValidAccounts() {

        ArrayList<DbAccount> accounts = new ArrayList<DbAccount>();
        // Only rows with is_valid 1, newest first. Rows whose decoded name is blank after trimming
        // are also skipped.
        String selection = COLUMN_IS_VALID + "=1";
        Cursor cursor = db.query(TABLE_NAME, null, selection, null, null,
                null, COLUMN_LAST_LOGIN_TIME + " desc");
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {

                DbAccount account = DbAccount.fromCursor(cursor);
                if (account != null && !"".equals(account.userName.trim())) {
                    accounts.add(account);
                }
                cursor.moveToNext();
            }
        }

        cursor.close();
        return accounts;

    }

    /**
     * 插入一条新的账号数据
     *
     * @param account
     * @return
     */
    public long insertAccount(DbAccount account) {
        if (account == null || account.isInvalid())
            return -1;
        // Returns -1 for a rejected record. SQLiteDatabase.insert also returns -1 when it fails,
        // and the new row id otherwise.
        long ret = db.insert(TABLE_NAME, null, account.toContentValues());
        if (ret > 0) {
            Logger.logWithTag("DBHelper.insertNewAccount(...)", "insert a record");
        }
        return ret;
    }

    /**
     * 检查数据库中是否存在指定的账号
     *
     * @param a
     * @return
     */
    public boolean hasAccount(DbAccount a) {
        if (a == null || a.isInvalid())
            return false;
        // Encodes the lower-cased name exactly as stored, so any casing of the same name counts as
        // present.
        String encryptedName = StorageCipher.encryptBase64(a.userName.toLowerCase());
        String selection = COLUMN_USER_NAME + "=?";
        String[] selectionArgs = {encryptedName};
        Cursor cursor = db.query(TABLE_NAME, null, selection, selectionArgs,
                null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count >= 1;
    }


}
