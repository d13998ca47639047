/*
 * Stores the app's login credentials and its camera and recording preferences in one private
 * SharedPreferences file named "app_setting", and reads them back with fixed defaults when a key
 * is absent. Each setter writes through an editor and commits it synchronously, so the value is on
 * disk when the call returns. All methods except setAuthToken are synchronized on the instance.
 * setAuthToken writes the token, ids and theme together, and getAuthInfo rebuilds them into an
 * AuthInfo or returns null.
 */
package com.minenia.voisnapcamera_android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.minenia.voisnapcamera_android.VoisnapApplication;
import com.minenia.voisnapcamera_android.config.VoisnapConfig;
import com.minenia.voisnapcamera_android.debug.VoisnapDebug;
import com.minenia.voisnapcamera_android.model.AuthInfo;

import jp.co.vellato.android.extension.StringEx;

public class VoisnapSettingManager implements VoisnapConfig, VoisnapDebug {
    //APP_SETTING ROOT KEY
    private static final String APP_SETTING = "app_setting";
    private SharedPreferences mAppSetting;

    public VoisnapSettingManager(Context con) {
        // MODE_PRIVATE keeps the file to this app, and every instance opened with the same name in
        // the process reads and writes the same store.
        mAppSetting = con.getSharedPreferences(APP_SETTING, Context.MODE_PRIVATE);
    }

    public void setAuthToken(String token, int[] bookId, String minenia_id, int theme_id) {
        // The checks on token, minenia_id and theme_id only log; the values are still stored as
        // given.
        if (StringEx.isBlank(token)) {
            VoisnapApplication.log("Token Length is 0, must be more than 1");
        }

        if (StringEx.isBlank(minenia_id)) {
            VoisnapApplication.log("Minenia ID is must be  more than 1 at "
                    + getClass().getName() + "#setAuthToken");
        }

        if (theme_id <= 0) {
            VoisnapApplication.log("Theme ID is must be  more than 1 at "
                    + getClass().getName() + "#setAuthToken");
        }

        SharedPreferences.Editor editor = mAppSetting.edit();
        editor.putString("token", token);
        editor.putString("minenia_id", minenia_id);
        editor.putInt("theme_id", theme_id);
        // bookId must be non-null with at least two elements, link first and favor second;
        // otherwise an exception is thrown here before commit, so none of the keys put above are
        // stored.
        editor.putInt("book_id_link", bookId[0]);
        editor.putInt("book_id_favor", bookId[1]);
        // commit writes all five keys in one step and blocks until the write finishes.
        editor.commit();
    }

    public synchronized AuthInfo getAuthInfo() {
        AuthInfo result = null;
        String token = mAppSetting.getString("token", null);
        String minenia_id = mAppSetting.getString("minenia_id", null);
        int theme_id = mAppSetting.getInt("theme_id", -1);
        int book_id_link = mAppSetting.getInt("book_id_link", -1);
        int book_id_favor = mAppSetting.getInt("book_id_favor", -1);
        int bookId[] = null;
        // Stored ids count as present only when non-negative, so a link id of 3 with no favor id
        // gives {3, -1}, and two missing ids give a null bookId.
        if (book_id_link > -1 || book_id_favor > -1) {
            bookId = new int[]{book_id_link, book_id_favor};
        }

        // Auth info exists only when both token and minenia_id were stored; theme_id and bookId
        // may still be -1 or null.
        if (token != null && minenia_id != null) {
            result = new AuthInfo(token, minenia_id, bookId, theme_id);
        }

        return result;
    }

    public synchronized void setMaxRecodingTime(int msec) {
        // Zero is accepted; a negative value throws before anything is written.
        if (msec < 0) {
            throw new IllegalArgumentException("Sec must be positive nummber at "
                    + "VoisnapSettingManager#");
        }
        mAppSetting.edit().putInt("record_time", msec).commit();
    }

    public synchronized void setAfterTakeRecodingTime(int msec) {
        if (msec < 0) {
            throw new IllegalArgumentException("Sec must be positive nummber at "
                    + "VoisnapSettingManager#");
        }
        // Like record_time, this is kept in milliseconds.
        mAppSetting.edit().putInt("after_time", msec).commit();
    }

    public synchronized int getRecordingTime() {
        // With no stored value this returns 30000, in milliseconds like the values the setters
        // take.
        return mAppSetting.getInt("record_time", 30000);
    }

    public synchronized int getAfterTakeRecordingTime() {
        // Defaults to 5000 milliseconds when nothing has been stored.
        return mAppSetting.getInt("after_time",
                5000);
    }

    public synchronized void setEnableFrontCamera(boolean ifEnable) {
        mAppSetting.edit().putBoolean("enable_frontCamera", ifEnable)
                .commit();
    }

    public synchronized boolean isEnableFrontCamera() {
        return mAppSetting.getBoolean("enable_frontCamera", false);
    }

    public synchronized void setEnableFlash(boolean ifEnable) {
        mAppSetting.edit().putBoolean("enable_flash", ifEnable)
                .commit();
    }

    public synchronized boolean isEnableFlashCamera() {
        return mAppSetting.getBoolean("enable_flash", false);
    }

    public synchronized void setFinishInitSetting() {
        // Only ever sets true; nothing here clears the flag again.
        mAppSetting.edit().putBoolean("init_setting", true).commit();
    }

    public synchronized boolean isFinishInitSetting() {
        return mAppSetting.getBoolean("init_setting", false);
    }

    public synchronized int getLatestSutekiId() {
        // Returns 0 when no id has been stored yet.
        return mAppSetting.getInt("latest_suteki_id", 0);
    }

    public synchronized void setLatestSutekiId(int latestSutekiId) {
        mAppSetting.edit().putInt("latest_suteki_id", latestSutekiId)
                .commit();
    }

    public synchronized int getLatestCommentId() {
        // Returns 0 when no id has been stored yet.
        return mAppSetting.getInt("latest_comment_id", 0);
    }

    public synchronized void setLatestCommentId(int latestCommentId) {
        mAppSetting.edit().putInt("latest_comment_id", latestCommentId)
                .commit();
    }
}
