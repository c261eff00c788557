/*
 * Combines two stores of saved accounts: the SQLite table behind AccountDbHelper and an encrypted
 * text file on external storage at StorageKeys.YLCTS_CACHE_PATH. Saving first writes the database
 * row, updating it if a row with the same lower-cased name exists and inserting one otherwise.
 * Unless the save is database-only, it then merges the account into the file by reading the whole
 * file, replacing or appending the entry, sorting and rewriting it. Reading the last account
 * prefers the newest valid database row and falls back to the file. Reading from the database can
 * also switch off the static LoginView.autoLoginEnabled flag.
 */
package com.peldevik.overseas.sdk.login.request;

import android.Manifest;
import android.content.Context;
import android.os.Environment;

import com.peldevik.overseas.sdk.common.config.AppSignature;
import com.peldevik.overseas.sdk.common.config.StorageKeys;
import com.peldevik.overseas.sdk.common.info.AccountInfo;
import com.peldevik.overseas.sdk.common.info.SdkPrefs;
import com.peldevik.overseas.sdk.common.info.SessionCache;
import com.peldevik.overseas.sdk.common.util.StorageCipher;
import com.peldevik.overseas.sdk.common.util.DeviceStore;
import com.peldevik.overseas.sdk.common.util.Logger;
import com.peldevik.overseas.sdk.login.LoginActivity;
import com.peldevik.overseas.sdk.login.request.AccountDbHelper.DbAccount;
import com.peldevik.overseas.sdk.login.views.LoginView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class AccountStore {


    public static int pendingFlag = 0;

    /**
     * The valid value written for every saved account, and the value loadLocalAccounts requires
     * when onlyValid is set.
     */
    public static int validValue = 1;

    /**
     * 从本地SQL中读取用于自动登录的账号信息
     *
     * @param context
     * @return
     */

    public static AccountInfo getDbLoginAccount(Context context) {

        // Stays null when the table has no valid rows; otherwise the first row, which is the most
        // recent login, is used.
        AccountInfo accountInfo = null;

        AccountDbHelper dbHelper = AccountDbHelper.getInstance(context);
        ArrayList<DbAccount> dbAccounts = dbHelper.queryValidAccounts();
        if (dbAccounts.size() > 0) {
            Logger.logMessage("Get Login Account from DB");
            DbAccount account = dbAccounts.get(0);
            accountInfo = new AccountInfo();
            accountInfo.username = account.userName;
            accountInfo.password = account.userPassword;
            // When auto-login is stored as 1, the password is not blank and
            // LoginActivity.isDirectLogin is false, the shared LoginView.autoLoginEnabled flag is
            // turned off if SdkPrefs reports the account login type. The same three conditions
            // then mark the returned info for auto-login.
            if (account.autoLogin == 1 && !"".equals(account.userPassword.trim()) && !LoginActivity.isDirectLogin) {
                if (SdkPrefs.getLoginType(context) == AppSignature.accountLoginType) {
                    LoginView.autoLoginEnabled = false;
                }
            }
            if (account.autoLogin == 1 && !"".equals(account.userPassword.trim()) && !LoginActivity.isDirectLogin)
                accountInfo.autoLogin = true;
        }

        return accountInfo;
    }

    /**
     * 按用户名从本地SQL中读取账号信息
     *
     * @param context
     * @return
     */

    public static AccountInfo getLoginAccountByName(Context context, String userName) {

        AccountInfo accountInfo = null;
        // A null context or a null or blank name returns null without opening the database.
        if (context == null || userName == null || userName.trim().equals("")) {
            return accountInfo;
        }

        AccountDbHelper dbHelper = AccountDbHelper.getInstance(context);
        ArrayList<DbAccount> dbAccounts = dbHelper.queryValidAccounts();
        if (dbAccounts.size() > 0) {
            Logger.logMessage("Get Login Account from DB");
            for (DbAccount account : dbAccounts) {
                // The argument is compared as given against the trimmed stored name, and stored
                // names are lower-cased. For example, "Bob" does not match a stored "bob", but
                // "bob" does.
                if (account.userName != null && userName.equals(account.userName.trim())) {
                    accountInfo = new AccountInfo();
                    accountInfo.username = account.userName;
                    accountInfo.password = account.userPassword;
                    break;
                }
            }
        }

        return accountInfo;
    }

    /**
     * Returns an empty list when the storage permission is missing, external storage is not
     * mounted, or the file is absent or empty. Otherwise it reads the file with a single read into
     * a buffer 10 bytes longer than the file, and decrypts only the bytes that were read. Records
     * are split on ',' and fields on ':'.
     */
    public static ArrayList<LocalAccount> loadLocalAccounts(Context ctx, boolean onlyValid) {
        ArrayList<LocalAccount> ret = new ArrayList<LocalAccount>();

        if (!DeviceStore.hasPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) || !android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()))
            return ret;
        File file = new File(Environment
                .getExternalStorageDirectory().getAbsoluteFile()
                + StorageKeys.YLCTS_CACHE_PATH);
        if (file.exists()) {
            //read all accounts
            int length = (int) file.length();
            if (length == 0) return ret;
            byte[] b = new byte[length + 10];
            try (FileInputStream in = new FileInputStream(file)) {
                int nTemp = in.read(b, 0, b.length);
                if (nTemp != -1) {
                    // Only the nTemp bytes actually read are decrypted, not the 10 spare bytes of
                    // the buffer.
                    byte[] ret_temp = StorageCipher.getInstance().decrypt(b, 0, nTemp);
                    String fileStr = new String(ret_temp, "utf-8");
                    if (!"".equals(fileStr)) {
                        String[] strTempFinal = fileStr.split(",");
                        //split account strings into fields by ':'
                        if (strTempFinal != null && strTempFinal.length > 0) {
                            for (int i = 0; i < strTempFinal.length; i++) {
                                String strTemp = strTempFinal[i];
                                // For example, the record "bob:pa%3Ass:1:5000" gives name "bob",
                                // password "pa:ss", valid 1 and time 5000. Fewer than four fields,
                                // or a non-numeric valid or time value, throws a RuntimeException.
                                String[] acc_Info = strTemp.split(":");
                                LocalAccount tempAcc = new LocalAccount();
                                try {
                                    tempAcc.username = unescapeField(acc_Info[0]);
                                    tempAcc.password = unescapeField(acc_Info[1]);
                                    if (tempAcc.password.trim().equals("null"))
                                        tempAcc.password = "";
                                    tempAcc.valid = Integer.parseInt(acc_Info[2]);
                                    tempAcc.lastLoginTime = Long.parseLong(acc_Info[3]);
                                } catch (RuntimeException e) {
                                    // a malformed record is skipped, the others are kept
                                    continue;
                                }
                                // With onlyValid false, every parsed record is returned whatever
                                // its valid value.
                                if (!onlyValid || tempAcc.valid == validValue)
                                    ret.add(tempAcc);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any read, decrypt or decoding failure ends the read; records already added are
                // still returned.
                Logger.logWithTag("getLocalAccountsAsArrayList(。。。。)- ", e.getLocalizedMessage());
            }
        }
        return ret;
    }

    /**
     * ':' and ',' separate the fields and records of the accounts file, so they are written as
     * %3A and %2C inside a field, and '%' as %25.
     */
    private static String escapeField(String field) {
        // '%' is replaced first so the '%' added by the later replacements is not escaped again.
        // For example, "a%:b" becomes "a%25%3Ab".
        return field.replace("%", "%25").replace(":", "%3A").replace(",", "%2C");
    }

    private static String unescapeField(String field) {
        // "%25" is restored last, so a field written from a literal "%3A" (stored as "%253A")
        // comes back as "%3A" and not as ":".
        return field.replace("%3A", ":").replace("%2C", ",").replace("%25", "%");
    }

    /**
     * 将指定账户信息保存至本地
     *
     * @param context
     * @param la
     */
    public static void removeAccount(Context context, LocalAccount la) {
        // Goes through saveLocalAccount, so the matching entry is overwritten with la's password,
        // valid value and time rather than taken out of the file.
        saveLocalAccount(context, la);
    }

    public static void saveLocalAccount(Context context, LocalAccount la) {
        // Returns without writing when the permission or mounted storage is missing, or when la is
        // null or has an empty name or password.
        if (!DeviceStore.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) || !android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()))
            return;
        if (la == null || la.isEmpty()) return;
        String strUser = la.username.toLowerCase();
        String strPass = la.password;
        int valid = la.valid;
        long last_login_time = la.lastLoginTime;

        // The whole file is loaded, invalid entries included, because it is rewritten in full
        // below.
        ArrayList<LocalAccount> laList = loadLocalAccounts(context, false);
        boolean isUpdated = false;
        int i = 0;
        for (; i < laList.size(); i++) {
            LocalAccount tla = laList.get(i);
            // Names are matched ignoring case; the first match is updated in place. A time of 0
            // keeps the entry's earlier time.
            if (tla.username.equalsIgnoreCase(strUser)) {
                isUpdated = true;
                tla.valid = valid;
                tla.password = strPass;
                if (last_login_time != 0) tla.lastLoginTime = last_login_time;
                break;
            }
        }
        // An unmatched account is appended with its lower-cased name.
        if (!isUpdated) laList.add(new LocalAccount(strUser, strPass, valid, last_login_time));

        //sort laList
        Collections.sort(laList);
        // After the ascending sort the newest entry is last. Records are joined as
        // name:password:valid:time, with ',' between records and none after the last one; for
        // example, two entries give "a:x:1:10,b:y:1:20".
        String str = "";
        try {

            File file = new File(Environment
                    .getExternalStorageDirectory().getAbsoluteFile()
                    + StorageKeys.YLCTS_CACHE_PATH);
            File fileDir = file.getParentFile();
            if (!fileDir.exists())
                fileDir.mkdirs();
            if (file.exists()) {

                // The old file is deleted and recreated, so the file always holds exactly the
                // sorted list.
                file.delete();
            }
            file.createNewFile();
            FileOutputStream out;
            out = new FileOutputStream(file);

            for (i = 0; i < laList.size(); i++) {
                LocalAccount tla = laList.get(i);
                if (i == laList.size() - 1) {
                    str += escapeField(tla.username) + ":" + escapeField(tla.password) + ":" + tla.valid + ":" + tla.lastLoginTime;
                } else {
                    str += escapeField(tla.username) + ":" + escapeField(tla.password) + ":" + tla.valid + ":" + tla.lastLoginTime + ",";
                }
            }
            byte[] temp = str.getBytes("utf-8");
            // The whole UTF-8 text is encrypted as one block, which is the form loadLocalAccounts
            // decrypts in one step.
            out.write(StorageCipher.getInstance().encrypt(temp));
            out.flush();
            out.close();

        } catch (Exception e) {
            // Failures are only logged and are not reported to the caller.
            Logger.logMessage(e.getLocalizedMessage());
        }
    }

    /**
     * 保存账号到数据库和本地
     *
     * @param context
     * @param username
     * @param password
     * @param userId
     * @param last_login_time
     */
    public static void saveAccount(Context context, String username, String password, int userId, long last_login_time) {
        // Writes to both the database and the accounts file.
        storeAccount(context, username, password, userId, last_login_time, true);
    }

    private static void storeAccount(Context ctx, String username, String pwd, int uid, long last_login_time, boolean toLocal) {
        // Nothing is stored unless both validators return RESULT_OK, that is, unless the name and
        // the password are non-empty.
        if (!AccountValidator.checkUsernameNotEmpty(username, ctx).equals(AccountValidator.RESULT_OK) || !AccountValidator.checkPasswordNotEmpty(pwd, ctx).equals(AccountValidator.RESULT_OK))
            return;
        AccountDbHelper dbHelper = AccountDbHelper.getInstance(ctx);
        DbAccount dbAccount = new DbAccount();
        dbAccount.autoLogin = 1;
        dbAccount.userName = username;
        dbAccount.userPassword = pwd;
        dbAccount.userId = uid;
        dbAccount.isValid = validValue;
        dbAccount.lastLoginTime = last_login_time;
        // hasAccount matches on the lower-cased name, so saving "Bob" after "bob" updates one row
        // instead of adding a second.
        if (dbHelper.hasAccount(dbAccount))
            dbHelper.updateAccount(dbAccount);
        else
            dbHelper.insertAccount(dbAccount);

        // 保存到本地
        if (toLocal) {
            LocalAccount la = new LocalAccount(username, pwd, validValue, last_login_time);
            saveLocalAccount(ctx, la);
        }
    }

    /**
     * Same steps as storeAccount with the file write included, except that userId comes from
     * SessionCache.getUserType.
     */
    public static void saveAccountRecord(Context ctx, String username, String pwd, long last_login_time) {
        if (!AccountValidator.checkUsernameNotEmpty(username, ctx).equals(AccountValidator.RESULT_OK) || !AccountValidator.checkPasswordNotEmpty(pwd, ctx).equals(AccountValidator.RESULT_OK))
            return;
        AccountDbHelper dbHelper = AccountDbHelper.getInstance(ctx);
        DbAccount dbAccount = new DbAccount();
        dbAccount.autoLogin = 1;
        dbAccount.userName = username;
        dbAccount.userPassword = pwd;
        dbAccount.userId = SessionCache.getUserType(ctx);
        dbAccount.isValid = validValue;
        dbAccount.lastLoginTime = last_login_time;
        if (dbHelper.hasAccount(dbAccount))
            dbHelper.updateAccount(dbAccount);
        else
            dbHelper.insertAccount(dbAccount);
        LocalAccount la = new LocalAccount(username, pwd, validValue, last_login_time);
        saveLocalAccount(ctx, la);
    }

    public static AccountInfo getLastLoginAccount(Context context) {

        AccountInfo accountInfo = null;

        AccountDbHelper dbHelper = AccountDbHelper.getInstance(context);
        // With valid database rows this behaves like getDbLoginAccount, including the change to
        // LoginView.autoLoginEnabled.
        ArrayList<DbAccount> dbAccounts = dbHelper.queryValidAccounts();
        if (dbAccounts.size() > 0) {
            Logger.logMessage("Get Login Account from DB");
            DbAccount account = dbAccounts.get(0);
            accountInfo = new AccountInfo();
            accountInfo.username = account.userName;
            accountInfo.password = account.userPassword;
            if (account.autoLogin == 1 && !"".equals(account.userPassword.trim()) && !LoginActivity.isDirectLogin) {
                if (SdkPrefs.getLoginType(context) == AppSignature.accountLoginType) {
                    LoginView.autoLoginEnabled = false;
                }
            }
            if (account.autoLogin == 1 && !"".equals(account.userPassword.trim()) && !LoginActivity.isDirectLogin)
                accountInfo.autoLogin = true;

        } else {
            // Falls back to valid file entries only when the database has no valid rows. The last
            // entry is taken because the file is written sorted oldest to newest, and this path
            // never sets autoLogin.
            ArrayList<LocalAccount> localAccounts = loadLocalAccounts(context, true);
            if (localAccounts.size() > 0) {
                Logger.logMessage("Get Login Account from Accounts file");
                LocalAccount account = localAccounts.get(localAccounts.size() - 1);
                accountInfo = new AccountInfo();
                accountInfo.username = account.username;
                accountInfo.password = account.password;
            }
        }
        return accountInfo;
    }

    /**
     * 保存账号到数据库
     *
     * @param context
     * @param username
     * @param password
     * @param userId
     * @param last_login_time
     */
    public static void saveAccountToDb(Context context, String username, String password, int userId, long last_login_time) {
        // Database only; the accounts file is left unchanged.
        storeAccount(context, username, password, userId, last_login_time, false);
    }

    /**
     * Every constructor that takes a name lower-cases it, so a null name throws
     * NullPointerException. Instances sort by lastLoginTime, ascending.
     */
    public static class LocalAccount implements Comparable {
        public String username = "";
        public String password = "";
        public int valid = 1;
        public long lastLoginTime = 0;

        public LocalAccount() {
        }

        public LocalAccount(String username, String password) {
            this.username = username.toLowerCase();
            this.password = password;
        }

        public LocalAccount(String username, String password, int valid) {
            this.username = username.toLowerCase();
            this.password = password;
            this.valid = valid;
        }

        public LocalAccount(String username, String password, int valid, long lastLoginTime) {
            this.username = username.toLowerCase();
            this.password = password;
            this.valid = valid;
            this.lastLoginTime = lastLoginTime;
        }

        /**
         * saveLocalAccount skips an account for which this is true.
         */
        public boolean isEmpty() {
            return "".equals(username) || "".equals(password);
        }

        public String toString() {
            return "username=" + username + ",password=" + password + ",valid=" + valid + ",last_login_time=" + lastLoginTime;
        }

        public int compareLastLogin(LocalAccount o) {
            // Uses comparisons instead of subtraction, so large long times cannot overflow an int
            // result; for example, 10 against 20 gives -1.
            return lastLoginTime < o.lastLoginTime ? -1 : lastLoginTime == o.lastLoginTime ? 0 : 1;
        }

        @Override
        public int compareTo(Object another) {
            // The raw Comparable means a non-LocalAccount argument throws ClassCastException.
            return compareLastLogin((LocalAccount) another);
        }
    }
}
