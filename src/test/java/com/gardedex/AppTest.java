/*
 * Checks what a normal start leaves behind, on the AppActivity that AppTestBase builds before each
 * test. It covers the static references, the calls into the game, the blocked screen with update
 * texts, and saved values and per-file versions in LocalDataManager. It also covers passing a
 * Facebook session to the game, and version, name and touch facts from Utils.
 */
package com.gardedex;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.gardedex.activity.PCActivity;
import com.gardedex.binions.R;
import com.gardedex.manager.LocalDataManager;
import com.gardedex.manager.NativeLinkManager;
import com.gardedex.util.Utils;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppTest extends AppTestBase {
    @Test
    public void startLoadsTheGameAndEndsOnTheBlockedScreen() {
        // _instance is set by AppActivity and sActivity by the engine, and both must point at the
        // built activity.
        assertSame(app, AppActivity._instance);
        assertSame(app, Cocos2dxHelper.sActivity);
        // A call into the game appears as a Game log line written as the call with its arguments.
        NativeLinkManager.showCreditsTab();
        assertEquals(List.of("showCreditsTab()"), gameLines());

        // The start's PCheck opens PCActivity with the update texts and the install button
        // enabled.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PCActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(app.getString(R.string.pc_update_title), next.getStringExtra(app.getString(R.string.pc_title_parm)));
        assertEquals(app.getString(R.string.pc_update_body), next.getStringExtra(app.getString(R.string.pc_body_parm)));
        assertEquals("true", next.getStringExtra(app.getString(R.string.pc_enable_install_parm)));
        // A second null read proves only one screen was started.
        assertNull(shadowOf(app).getNextStartedActivity());
        // startEvent is the SUSPICIOUS line AppTestBase waited for; with no saved player id the
        // UUID is unknown.
        assertTrue(startEvent, startEvent.contains("\"playerUUID\":\"unknown\""));
    }

    @Test
    public void savedDataRoundTrips() {
        LocalDataManager data = app.localDataManager;
        // Missing keys read as 0, 0 and the empty string, never null.
        assertEquals(0.0, data.getDoubleForKey("d"), 0);
        assertEquals(0L, data.getLongForKey("l"));
        assertEquals("", data.getStringForKey("s"));
        data.saveDoubleForKey(-2.75, "d");
        // Long.MAX_VALUE checks that a long round-trips without loss.
        data.saveLongForKey(Long.MAX_VALUE, "l");
        data.saveStringForKey("chips", "s");
        assertEquals(-2.75, data.getDoubleForKey("d"), 0);
        assertEquals(Long.MAX_VALUE, data.getLongForKey("l"));
        assertEquals("chips", data.getStringForKey("s"));

        assertEquals("", data.getVersionForFile("reels.png"));
        data.setVersionForFile("7", "reels.png");
        assertEquals("7", data.getVersionForFile("reels.png"));
        // After resetVersionData the file reads as empty again.
        data.resetVersionData();
        assertEquals("", data.getVersionForFile("reels.png"));
    }

    @Test
    public void facebookSessionReachesTheGame() {
        assertEquals("", app.localDataManager.GetFBID());
        // The token is made current before the next LocalDataManager is built, and that
        // construction alone reports the id and token, then login success, to the game.
        AccessToken.setCurrentAccessToken(new AccessToken("token-1", FacebookSdk.getApplicationId(), "user-1",
                null, null, null, null, null, null, null));
        try {
            LocalDataManager data = new LocalDataManager();
            assertEquals(List.of("setFBID(user-1, token-1)", "setFBLoginSuccess()"), gameLines());
            assertEquals("user-1", data.GetFBID());
        } finally {
            // Clearing the token keeps it out of later tests.
            AccessToken.setCurrentAccessToken(null);
        }

        // Drains the start-up screen so the next read sees only the login's activity.
        shadowOf(app).getNextStartedActivity();
        app.localDataManager.loginFacebook();
        assertEquals(FacebookActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appFactsComeFromTheManifest() {
        // The version name, version code and app name come from the test manifest and resources.
        assertEquals("1.0", app.localDataManager.GetAppVersion());
        assertEquals("1.0", Utils.getAppVersion(app));
        assertEquals("1", Utils.getVersionCode(app));
        assertEquals("Binions", Utils.getApplicationName(app));

        View view = new View(app);
        // The view spans left 10, top 20, right 110 and bottom 70, so it is 100 wide and 50 high.
        view.layout(10, 20, 110, 70);
        // The three touches probe the edges: (99, 49) counts as inside, while x = 100 and y = 50
        // do not, although the laid-out view reaches to 110 and 70.
        assertTrue(Utils.isMotionEventInsideView(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 99, 49, 0)));
        assertFalse(Utils.isMotionEventInsideView(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 25, 0)));
        assertFalse(Utils.isMotionEventInsideView(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0)));
    }
}
