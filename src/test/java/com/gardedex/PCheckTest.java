/*
 * Tests PCheck on the built AppActivity. An installed pirate package blocks the app and reports
 * the saved phone number and the app's name, and the block persists after the package is removed.
 * A folder on external storage is found once deep is set, a clean check starts nothing, and the
 * one-screen flag suppresses a second screen. Reports reach ServiceStandIn as Lambda events, and
 * the player id falls back through several saved keys.
 */
package com.gardedex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.gardedex.activity.MainActivity;
import com.gardedex.activity.PCActivity;
import com.gardedex.binions.R;
import com.gardedex.util.PCheck;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import server.ServiceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PCheckTest extends AppTestBase {
    /** Runs a check as if no screen had been opened yet, and returns the activity that it started. */
    private Intent check(boolean full, boolean deep) {
        // Drops the start-up screen, so the return value belongs to this check alone.
        shadowOf(app).getNextStartedActivity();
        // Resets the static flag; otherwise an earlier screen would stop this check from opening
        // one.
        MainActivity.bPCActivityStarted = false;
        new PCheck(app, full, deep);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pirateAppBlocksEvenAfterItIsRemoved() throws Exception {
        // This phone number prefixes the reported detail.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("phoneNumber", "5550100").commit();
        PackageInfo cheat = new PackageInfo();
        cheat.packageName = "com.cheat.engine.sta";
        shadowOf(app.getPackageManager()).installPackage(cheat);

        // A pirate-app block starts PCActivity without extras, so the screen shows its default
        // texts.
        Intent blocked = check(false, false);
        assertEquals(PCActivity.class.getName(), blocked.getComponent().getClassName());
        assertNull(blocked.getExtras());
        // The detail is phone number, colon, reason and the matched app's name.
        awaitReceived("\"eventDetail\":\"5550100: A pirate app is installed on the device (Cheat Engine)\"");

        shadowOf(app.getPackageManager()).deletePackage(cheat.packageName);
        // With the package gone the check still blocks and names the app unknown, so the earlier
        // finding outlives the package.
        assertEquals(PCActivity.class.getName(), check(false, false).getComponent().getClassName());
        awaitReceived("device (unknown)");

        // The com.appcih folder on external storage is reported as GameCih once deep is set.
        File folder = new File(Environment.getExternalStorageDirectory(), "com.appcih");
        folder.mkdirs();
        check(false, true);
        awaitReceived("device (GameCih)");
    }

    @Test
    public void cleanCheckAllowsAndOnlyOneScreenOpens() {
        // With no pirate app and no earlier finding, the check starts nothing.
        assertNull(check(false, false));
        shadowOf(app).getNextStartedActivity();
        // With the flag already set, even a check with both flags true opens no screen.
        MainActivity.bPCActivityStarted = true;
        new PCheck(app, true, true);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void playerIdFallsBack() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("player", "p-1").putString("UUID", "u-1").putString("GuestUUID", "g-1").commit();
        // Each step removes one key and expects the next id in turn: player, then UUID, then
        // GuestUUID, then unknown.
        String[][] steps = {{null, "p-1"}, {"player", "u-1"}, {"UUID", "g-1"}, {"GuestUUID", "unknown"}};
        for (String[] step : steps) {
            if (step[0] != null) prefs.edit().remove(step[0]).commit();
            // Clearing received makes the wait match only this check's event.
            ServiceStandIn.received.clear();
            check(true, true);
            awaitReceived("\"playerUUID\":\"" + step[1] + "\"");
        }
    }

    @Test
    public void blockedScreenShowsExtrasOrDefaults() {
        // The extra keys are string resources, as in PCActivity's lookups.
        Intent intent = new Intent(app, PCActivity.class)
                .putExtra(app.getString(R.string.pc_title_parm), "Title")
                .putExtra(app.getString(R.string.pc_body_parm), "Body")
                .putExtra(app.getString(R.string.pc_enable_install_parm), "true");
        PCActivity screen = Robolectric.buildActivity(PCActivity.class, intent).setup().get();
        assertEquals("Title", ((TextView) screen.findViewById(R.id.pc_title)).getText().toString());
        assertEquals("Body", ((TextView) screen.findViewById(R.id.pc_body)).getText().toString());
        screen.findViewById(R.id.pc_install).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store URI is built from the test app's package name.
        assertEquals("market://details?id=com.gardedex.binions", store.getDataString());

        screen = Robolectric.buildActivity(PCActivity.class, new Intent(app, PCActivity.class)).setup().get();
        assertEquals(app.getString(R.string.pc_default_title), ((TextView) screen.findViewById(R.id.pc_title)).getText().toString());
        assertEquals(app.getString(R.string.pc_default_body), ((TextView) screen.findViewById(R.id.pc_body)).getText().toString());
        // Without the install extra the button stays GONE, since the activity only ever makes it
        // visible.
        assertEquals(View.GONE, screen.findViewById(R.id.pc_install).getVisibility());
    }
}
