package org.cocos2dx.lib;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for the cocos2d-x engine's activity: it sets Cocos2dxHelper.sActivity and loads the game's
 * native library named by the activity's meta-data android.app.lib_name. It renders nothing.
 */
public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.sActivity = this;
        try {
            // Reads the activity's meta-data and throws on failure; the engine reads the
            // application's meta-data and only prints a lookup failure.
            Bundle meta = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
            System.loadLibrary(meta.getString("android.app.lib_name"));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("No activity info for the game library", e);
        }
    }
}
