/*
 * The game activity: after MainActivity's start-up it publishes itself in a static field, sets up
 * the Facebook SDK and a LocalDataManager that holds a Facebook CallbackManager, and starts
 * deltaDNA from string resources. loginFacebook registers a callback that passes a successful
 * login's token to LocalDataManager and then starts the login flow. onActivityResult hands results
 * to the same CallbackManager, and only that completes the login.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;

import com.deltadna.android.sdk.DDNA;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.gardedex.activity.MainActivity;
import com.gardedex.binions.R;
import com.gardedex.manager.LocalDataManager;

import java.util.Collections;

public class AppActivity extends MainActivity {
    public static AppActivity _instance;
    public LocalDataManager localDataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only after MainActivity's onCreate, and the PCheck it runs, have returned.
        _instance = this;

        FacebookSdk.sdkInitialize(getApplicationContext());
        localDataManager = new LocalDataManager();
        // loginFacebook and onActivityResult both read callbackManager, so it must exist before
        // either runs.
        localDataManager.callbackManager = CallbackManager.Factory.create();

        DDNA.initialise(new DDNA.Configuration(getApplication(),
                getString(R.string.ddna_environment_key),
                getString(R.string.ddna_collect_url),
                getString(R.string.ddna_engage_url)));
        DDNA.instance().startSdk();
    }

    public void loginFacebook() {
        // Cancel and error are ignored, so the game hears only of a successful login.
        LoginManager.getInstance().registerCallback(localDataManager.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                LocalDataManager.setFacebookSession(result.getAccessToken());
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });
        // Asks only for public_profile; AppTest shows this starts FacebookActivity.
        LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("public_profile"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the login result never reaches the callback registered in
        // loginFacebook.
        localDataManager.callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
