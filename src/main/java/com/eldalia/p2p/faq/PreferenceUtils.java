/*
 * Reads and writes app settings in a single private SharedPreferences file. The account name and
 * password go through DesCrypto before storage and after reading. Each account's lock password is
 * stored as its lowercase MD5 hex without DES, under a key prefixed by the account name, next to a
 * per-account on/off boolean. Every write commits synchronously.
 */
package com.eldalia.p2p.faq;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * SharedPreferences读取与存取工具类
 */

public class PreferenceUtils {


    public static void setAccountName(Context context, String accountName) {
        putEncryptedString(context, "SP_ACCOUNT_NAME", accountName, true);
    }

    public static String getAccountName(Context context) {
        return getEncryptedString(context, "SP_ACCOUNT_NAME", true);
    }

    public static void setAccountPassword(Context context, String accountPassword) {
        putEncryptedString(context, "SP_ACCOUNT_PASSWORD", accountPassword, true);
    }

    public static String getAccountPassword(Context context) {
        return getEncryptedString(context, "SP_ACCOUNT_PASSWORD", true);
    }


    public static void setLockPasswordSwitch(Context context, String accountName, boolean isOpen) {
        // The key is accountName plus a suffix, so each account has its own switch; a null name
        // becomes the literal prefix null.
        putBoolean(context, accountName + "_SP_LOCK_PASSWORD_SWITCH", isOpen);
    }

    public static boolean isLockPasswordSwitchOn(Context context, String accountName) {
        return getBoolean(context, accountName + "_SP_LOCK_PASSWORD_SWITCH", false);
    }

    public static void setLockPassword(Context context, String accountName, String lockPassword) {

        // An empty or null lock password is stored unhashed, so hasLockPassword then reports
        // false.
        if (!TextUtils.isEmpty(lockPassword)) {
            lockPassword = Md5.md5(lockPassword);
        }

        putEncryptedString(context, accountName + "_SP_LOCK_PASSWORD", lockPassword, false);
    }

    public static String getLockPassword(Context context, String accountName) {
        return getEncryptedString(context, accountName + "_SP_LOCK_PASSWORD", false);
    }

    public static boolean checkLockPassword(Context context, String accountName, String lockPassword) {

        String existingLockPassword = getLockPassword(context, accountName);

        // With no stored password every attempt fails; otherwise the input is hashed the same way
        // as in setLockPassword and compared with the stored hash.
        if (TextUtils.isEmpty(existingLockPassword)) {
            return false;
        }else{
            return existingLockPassword.equals(Md5.md5(lockPassword));
        }
    }

    public static boolean hasLockPassword(Context context, String accountName) {
        return !TextUtils.isEmpty(getLockPassword(context, accountName));
    }


    public static void putEncryptedString(Context context, String key, String value, boolean encrypt) {

        if (encrypt) {
            // If encryption fails, DesCrypto hands back the plain value, which is then stored as
            // is.
            value = DesCrypto.encrypt("DES_SP_ENCODE_KEY", value);
        }
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static String getEncryptedString(Context context, String key, boolean decrypt) {

        // A missing key reads as an empty string, which is returned without decrypting; a decrypt
        // failure returns the stored text.
        String value = getPreferences(context).getString(key, "");

        if (!TextUtils.isEmpty(value) && decrypt) {
            value = DesCrypto.decrypt("DES_SP_ENCODE_KEY", value);
        }
        return value;
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue){
       return getPreferences(context).getBoolean(key, defValue);
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("CONFIGURE_SP_NAME", Context.MODE_PRIVATE);
    }
}
