/*
 * Persists a user's name, user ID and password in one private SharedPreferences file, and passes
 * the password through AesCipher with a fixed passphrase on the way in and out. Every method opens
 * the same preferences by name, so values written by saveCredentials, saveCredentialsWithUser or
 * saveUserId are what the load methods and hasUserId read back. Each value is written with its own
 * synchronous commit, so a save is several separate writes rather than one.
 */
package com.pv.twonkyvideo.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Utility class used to save encrypted credentials for a user.
 */
public class CredentialStore {
    private static final String logTag = CredentialStore.class.getSimpleName();

    private static final String PREFS_FILE = "com.pv.twonkyvideo_priv_preferences";
    private static final String EXTRA_USERNAME = "username";
    private static final String EXTRA_USERID = "userId";
    private static final String EXTRA_PASSWORD = "password";

    /**
     * Passphrase given to AesCipher for both encrypt and decrypt; if it changes, passwords stored
     * earlier no longer decrypt to their original text.
     */
    private static final String g_iv = "PLACEHOLDER_ENCRYPTION_KEY";

    public static final void saveCredentials(String username, String password, Context ctx) {
        final SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE, Activity.MODE_PRIVATE);
        prefs.edit().putString(EXTRA_USERNAME, username).commit();

        // Encrypted the password on the phone storage.
        final String encryptedPassword = AesCipher.encrypt(g_iv, password);

        // AesCipher.encrypt returns null when key derivation or the cipher fails; in that case a
        // warning is logged and the password is stored exactly as given.
        if (encryptedPassword == null) {
            Log.w(logTag, "Password has not been encrypted");
            prefs.edit().putString(EXTRA_PASSWORD, password).commit();
        } else {
            prefs.edit().putString(EXTRA_PASSWORD, encryptedPassword).commit();
        }
    }

    
    /**
     * Does the same as saveCredentials, then writes the user ID last in a commit of its own.
     */
    public static final void saveCredentialsWithUser(String username, String password, 
    		String userId, Context ctx) {
        final SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE, Activity.MODE_PRIVATE);
        prefs.edit().putString(EXTRA_USERNAME, username).commit();

        // Encrypted the password on the phone storage.
        final String encryptedPassword = AesCipher.encrypt(g_iv, password);

        if (encryptedPassword == null) {
            Log.w(logTag, "Password has not been encrypted");
            prefs.edit().putString(EXTRA_PASSWORD, password).commit();
        } else {
            prefs.edit().putString(EXTRA_PASSWORD, encryptedPassword).commit();
        }
        
        prefs.edit().putString(EXTRA_USERID, userId).commit();
    }
    
    /**
     * Overwrites all three values with empty strings rather than removing them. The empty password
     * still goes through encrypt, so unless encryption fails the stored password is a non-empty
     * hex string that loadPassword decrypts back to an empty one, while hasUserId becomes false.
     */
    public static final void clearCredentials(Context ctx) {
    	saveCredentialsWithUser("", "", "", ctx);
    }

    public static final String loadPassword(Context ctx) {
        final SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE, Activity.MODE_PRIVATE);
        final String encryptedPassword = prefs.getString(EXTRA_PASSWORD, "");

        // Only a missing or empty entry returns an empty string directly; any other value goes to
        // AesCipher.decrypt, which returns null when the cipher rejects it.
        if (!"".equals(encryptedPassword)) {
            return AesCipher.decrypt(g_iv, encryptedPassword);
        }

        return "";
    }

    public static final String loadUsername(Context ctx) {
        final SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE, Activity.MODE_PRIVATE);
        return prefs.getString(EXTRA_USERNAME, "");
    }
    
    public static final String loadUserId(Context ctx) {
        final SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE, Activity.MODE_PRIVATE);
        return prefs.getString(EXTRA_USERID, "");
    }  
    
    public static final void saveUserId(String userId, Context ctx) {
        final SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE, Activity.MODE_PRIVATE);
        prefs.edit().putString(EXTRA_USERID, userId).commit();
    }  
    
    public static final boolean hasUserId(Context ctx) {
        final SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE, Activity.MODE_PRIVATE);
        return !"".equals(prefs.getString(EXTRA_USERID, ""));
    }    
}
