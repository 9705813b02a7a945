/*
 * Launcher activity: after the Cocos2d-x engine starts, it runs PCheck on itself with both flags
 * true, which may open the blocking screen.
 */
package com.gardedex.activity;

import android.os.Bundle;

import com.gardedex.util.PCheck;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MainActivity extends Cocos2dxActivity {
    // Set by PCheck when it opens PCActivity, so that it opens only once.
    public static boolean bPCActivityStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new PCheck(this, true, true);
    }
}
