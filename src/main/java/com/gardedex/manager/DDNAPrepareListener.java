/*
 * Shows a prepared deltaDNA image message on AppActivity._instance with request code 5000, and
 * does nothing when preparation fails.
 */
package com.gardedex.manager;

import com.deltadna.android.sdk.ImageMessage;

import org.cocos2dx.cpp.AppActivity;

public class DDNAPrepareListener implements ImageMessage.PrepareListener {
    public static final String TAG = "DDNAManager";
    public static final int DDNA_REQUEST_CODE = 5000;

    @Override
    public void onPrepared(ImageMessage imageMessage) {
        imageMessage.show(AppActivity._instance, DDNA_REQUEST_CODE);
    }

    @Override
    public void onError(Throwable t) {
    }
}
