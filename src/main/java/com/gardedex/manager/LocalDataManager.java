/*
 * Wraps the app's default SharedPreferences for typed key-value saves and keeps a separate
 * file_versions store for asset version strings. It also passes the current Facebook access token
 * to NativeLinkManager. Building an instance passes on any token already present, so an existing
 * login reaches the native side without a new sign-in. Default-preference access goes through the
 * Facebook SDK's application context.
 */
package com.gardedex.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class LocalDataManager {

    public static final String TAG = "LocalDataManager";
    public CallbackManager callbackManager;

    public LocalDataManager() {
        initFacebookToken();
    }

    private SharedPreferences.Editor getEditor() {
        return getPref().edit();
    }

    private SharedPreferences getPref() {
        return PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
    }

    public double getDoubleForKey(String keyName) {
        // Doubles are kept as their raw 64-bit pattern in a long entry, so a missing key reads
        // back as bits 0, which is 0.0. A key written by saveLongForKey would have its bits
        // reinterpreted rather than converted.
        return Double.longBitsToDouble(getPref().getLong(keyName, 0L));
    }

    public long getLongForKey(String keyName) {
        SharedPreferences sp = getPref();
        if (sp == null) return 0;
        return sp.getLong(keyName, 0L);
    }

    public String getStringForKey(String keyName) {
        // A missing key reads as an empty string.
        return getPref().getString(keyName, "");
    }

//region saved data for assets

    public String getVersionForFile(String file) {
        // Asset versions live in a private preferences file named file_versions on
        // Cocos2dxHelper.sActivity, separate from the default store. An unknown file reads as an
        // empty string.
        SharedPreferences prefs = Cocos2dxHelper.sActivity.getSharedPreferences("file_versions", 0);
        return prefs.getString(file, "");
    }

    public void setVersionForFile(String version, String file) {
        SharedPreferences prefs = Cocos2dxHelper.sActivity.getSharedPreferences("file_versions", 0);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(file, version);
        // apply writes in the background, so later reads in this process see the value at once
        // while the disk write finishes later.
        edit.apply();
    }

    public void resetVersionData() {
        SharedPreferences prefs = Cocos2dxHelper.sActivity.getSharedPreferences("file_versions", 0);
        SharedPreferences.Editor edit = prefs.edit();
        // Removes every stored file version and leaves the default preferences untouched.
        edit.clear();
        edit.apply();
    }

//endregion

//region SharePreference based save/load

    public void saveDoubleForKey(double value, String keyName) {
        SharedPreferences.Editor editor = getEditor();
        // Pairs with getDoubleForKey: 1.5 is stored as the long with the same bits and reads back
        // exactly.
        editor.putLong(keyName, Double.doubleToRawLongBits(value));
        editor.apply();
    }

    public void saveLongForKey(long value, String keyName) {
        SharedPreferences.Editor editor = getEditor();
        if (editor == null) return;
        editor.putLong(keyName, value);
        editor.apply();
    }

    public void saveStringForKey(String value, String keyName) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(keyName, value);
        editor.apply();
    }

//endregion

//region Facebook integration

    public void initFacebookToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            setFacebookSession(token);
        }
    }

    public void loginFacebook() {
        AppActivity._instance.loginFacebook();
    }

    public static void setFacebookSession(AccessToken token) {
        String userId = token.getUserId();
        // Hands the user ID and token string to NativeLinkManager first, and only then signals
        // login success.
        NativeLinkManager.setFBID(userId, token.getToken());
        NativeLinkManager.setFBLoginSuccess();
    }

    public String GetFBID() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Returns an empty string when no Facebook token is present.
        return (token == null) ? "" : token.getUserId();
    }

// endregion

//region Misc utilities
    public String GetAppVersion() {
        // Falls back to Loading when AppActivity._instance is null, and to V? when the package
        // lookup fails.
        Context context = AppActivity._instance;
        String str = "Loading";

        if (context != null) {
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(
                        context.getPackageName(), 0);
                str = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                str = "V?";
            }
        }
        return str;
    }

// endregion
}
