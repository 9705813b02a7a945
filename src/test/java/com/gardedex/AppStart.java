/*
 * Runs the app once end to end under Robolectric. It starts ServiceStandIn with a campaigns file,
 * builds AppActivity, then follows each activity start until a screen starts nothing. Finally it
 * prints that screen's visible texts and every log line tagged Game, which records the calls into
 * the game.
 */
package com.gardedex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would: the service stand-in on loopback, then the launcher activity and
 * any activity that it starts. Prints the screen's texts and what the game was told.
 * Run with: mvn -q test -Dtest=AppStart [-Dcampaigns=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // The campaigns path comes from the campaigns system property and defaults to
        // campaigns.json in the working directory.
        AppTestBase.startServiceStandIn(new File(System.getProperty("campaigns", "campaigns.json")));

        Activity shown = Robolectric.buildActivity(AppActivity.class).setup().get();
        Intent next;
        // Each built activity may start another, e.g. AppActivity starting PCActivity; the loop
        // ends when the current one starts nothing.
        while ((next = shadowOf(shown).getNextStartedActivity()) != null) {
            // The class is loaded by name from the intent's component, and asSubclass throws
            // ClassCastException for a class that is not an Activity.
            Class<? extends Activity> started = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(started, next).setup().get();
        }
        // A fixed wait rather than the polling in AppTestBase.await.
        Thread.sleep(1000); // lets background requests reach the service stand-in

        System.out.println("Screen: " + shown.getClass().getName());
        printTexts(shown.getWindow().getDecorView());
        // The count is printed first, so a run with no game calls still shows 0.
        System.out.println("Game lines: " + ShadowLog.getLogsForTag("Game").size());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Game")) System.out.println("Game: " + item.msg);
    }

    private static void printTexts(View view) {
        // A hidden view hides its whole subtree, since its children are never visited.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) System.out.println("  [" + ((TextView) view).getText() + "]");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
