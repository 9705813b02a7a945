package org.cocos2dx.lib;

import android.app.Activity;

/** Stand-in for the cocos2d-x engine's helper: only the member that the app reads. */
public class Cocos2dxHelper {
    public static Activity sActivity;
}
