/*
 * Runs the PiracyChecker library against the running app and reacts to its verdict. The
 * constructor configures and starts a check at once. Full mode adds installer, Play licensing and
 * signing-certificate checks, and deep mode adds folder and APK scans. On success the checker is
 * released and, in full-plus-deep mode, the remembered third-party store is cleared. On failure
 * the detail goes through an AsyncTask to LambdaManager as a suspicious player event, and
 * PCActivity then replaces the app's task, unless the failure is a third-party install, which is
 * only logged or ignored.
 */
package com.gardedex.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.gardedex.activity.MainActivity;
import com.gardedex.activity.PCActivity;
import com.gardedex.aws.lambda.LambdaManager;
import com.gardedex.binions.R;
import com.gardedex.other.Constants;
import com.github.javiersantos.piracychecker.PiracyChecker;
import com.github.javiersantos.piracychecker.callbacks.PiracyCheckerCallback;
import com.github.javiersantos.piracychecker.enums.InstallerID;
import com.github.javiersantos.piracychecker.enums.PiracyCheckerError;
import com.github.javiersantos.piracychecker.enums.PirateApp;

@SuppressWarnings({"deprecation", "PointlessBooleanExpression"})
public class PCheck {
    public static final String LOG_TAG = "PCheckActivity";
    // Preference key for the name of the last third-party store logged; together with
    // last3rdPartyLogTime it limits logging to once per store per
    // THIRD_PARTY_STORE_APP_LOG_CYCLE_MS, which is 28*24*60*60*1000 = 2,419,200,000 ms, beyond int
    // range, hence the long literal.
    public static final String sTHIRD_PARTY_APP = "thirdPartyApp";
    // 28 days
    public static final long THIRD_PARTY_STORE_APP_LOG_CYCLE_MS = 28 * 24 * 60 * 60 * 1000L;

    // Live checker, or null once destroyPiracyChecker has run; each doPiracyCheck call replaces
    // it.
    public PiracyChecker checker;
    public Context context;

    // Both flags are read again by the callbacks after construction, so they decide both which
    // checks run and how the results are handled.
    public boolean bFullCheck = false;
    public boolean bDeepCheck = false;

    // The check starts inside the constructor, so context and both flags must be assigned first,
    // as they are here; results arrive later through pcCallback.
    public PCheck(Context ctx, boolean fullCheck, boolean deepCheck) {
        context = ctx;
        bFullCheck = fullCheck;
        bDeepCheck = deepCheck;

        doPiracyCheck();
    }

    // The null check lets both callbacks call this, and lets it run more than once.
    public void destroyPiracyChecker() {
        if (checker != null) {
            checker.destroy();
            checker = null;
        }
    }

    public void doPiracyCheck() {
        StringBuilder sb = new StringBuilder("doPiracyCheck: ");
        if (bFullCheck == true)
            sb.append("FullCheck ");
        if (bDeepCheck == true)
            sb.append("DeepCheck");

        String logMsg = sb.toString();

        // Detection of the listed apps and of debug builds always runs; store detection stays off.
        checker = new PiracyChecker(context);
        checker.enableUnauthorizedAppsCheck(true);
        checker.addAppToCheck(new PirateApp("XMod Games", "com.game.easytweak"));
        checker.addAppToCheck(new PirateApp("XMod Games 2", "com.xmodgame"));
        checker.addAppToCheck(new PirateApp("AppSara", "com.appsara.app"));
        checker.addAppToCheck(new PirateApp("Cheat Droid", "com.example.sharedprefseditor"));
        checker.addAppToCheck(new PirateApp("Leo PlayCard", "com.leo.playcard"));
        checker.addAppToCheck(new PirateApp("Leo PlayCard 2", "com.abert.med"));
        checker.addAppToCheck(new PirateApp("Cheat Engine", "com.cheat.engine.sta"));
        checker.addAppToCheck(new PirateApp("GameCih", "com.appcih"));
        checker.addAppToCheck(new PirateApp("SB Game Hacker", "org.sbtools.gamehack"));
        checker.addAppToCheck(new PirateApp("SB Game Hacker 2", "com.tools.sbhacker"));
        checker.addAppToCheck(new PirateApp("SB Game Hacker 3", "sb.tool.hack"));
        checker.addAppToCheck(new PirateApp("Game Guardian", "com.gotleep.gameguardian"));
        checker.addAppToCheck(new PirateApp("Game Guardian 2", "com.gameguardianpro.gg"));
        checker.enableDebugCheck(true);
        checker.enableStoresCheck(false);

        // Full mode requires a Google Play install, valid Play licensing for this key and a
        // matching signing certificate.
        if (bFullCheck == true) {
            checker.enableInstallerId(InstallerID.GOOGLE_PLAY)
                    .enableGooglePlayLicensing("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAk2y5GkShWWBEZGwI/GP6q6EnXjEfHCmxKVhVQEqCRX+hosCd2OfDuSo+WrekmYsTBLWyK1+kps21NaXbtZOLO07MJjo9PsyeOVR+ZBfdHZ8HHMrwTmeTGaizIfUM7sZMpRVvNY5aIJU3PAfDblF+Jn0V9oLlcvB3Gt3iUNR2tm24Y2dVDdt+RDrrYQ/kphbaYpLM/L3Sx1dBNXhUNsErICf055lOxaR5jcPmJtegILmkrctPz0lHkzpAXaHyOIH2/4/seXZqBuM5GvKnsBPxVonau1s+typzhrspcoxMPYeo82bU4XVgixBZrJhUE0LG36oA46kN0pdcxh6k00X3kQIDAQAB")
                    .enableSigningCertificate("M6L7srJOCHw6/TIrI2E0sGsE8KY=");
        }

        // Keep blocking under the "app_unauthorized" preference even after the unauthorized app is uninstalled
        checker.blockIfUnauthorizedAppUninstalled(PreferenceManager.getDefaultSharedPreferences(context), "app_unauthorized");

        // Deep mode also scans storage folders and installed APKs.
        if (bDeepCheck == true) {
            checker.enableFoldersCheck(true).enableAPKCheck(true);
        }

        // The callback is attached before start so that the verdict reaches pcCallback.
        checker.callback(pcCallback).start();
    }

    // Result handlers of the piracy check
    public PiracyCheckerCallback pcCallback = new PiracyCheckerCallback() {
        @Override
        public void allow() {
            // The stored store name is cleared only in full-plus-deep mode, so a later third-party
            // detection is logged again without waiting out the cycle.
            destroyPiracyChecker();

            if (bFullCheck == true && bDeepCheck == true) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

                if (!sharedPref.getString(sTHIRD_PARTY_APP, "").isEmpty()) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString(sTHIRD_PARTY_APP, "");
                    editor.apply();
                }
            }
        }

        @Override
        public void doNotAllow(@NonNull PiracyCheckerError error, @Nullable PirateApp pirateApp) {
            // Static flag shared with MainActivity: while it is set, later failures are ignored,
            // so the block screen is neither logged nor opened twice.
            if (MainActivity.bPCActivityStarted)
                return;

            Resources res = context.getApplicationContext().getResources();

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            String msg = sharedPref.getString("phoneNumber", "");
            String third_party_app = sharedPref.getString(sTHIRD_PARTY_APP, "");
            long last3rdPartyLogTime = sharedPref.getLong("last3rdPartyLogTime", 0);
            // Later branches classify the failure by substrings of the error's string form.
            String key = error.toString();

            String logMsg = "doNotAllow: " + key;

            String appName = "unknown";
            // Falls back to "unknown" when no app is given, when the name lookup throws, or when
            // the name is empty.
            if (pirateApp != null) {
                appName = "";

                try {
                    appName += pirateApp.getName();
                } catch (Exception e) {
                }

                if (appName.isEmpty())
                    appName = "unknown";
            }

            // The identity sent with the log is the player id, or else UUID, or else GuestUUID, or
            // else empty.
            String sPlayerTableContext = "";
            String sPlayer = sharedPref.getString("player", "");
            if (sPlayer.isEmpty() == false) {
                sPlayerTableContext = sPlayer;
            } else {
                String sUser = sharedPref.getString("UUID", "");
                if (sUser.isEmpty() == false) {
                    sPlayerTableContext = sUser;
                } else {
                    String sGuest = sharedPref.getString("GuestUUID", "");
                    if (sGuest.isEmpty() == false) {
                        sPlayerTableContext = sGuest;
                    }
                }
            }

            boolean bLogOnly = false;
            boolean bEnableInstall = false;
            // Unauthorized-app failures name the app in the logged detail, such as "... (Game
            // Guardian)".
            if (key.contains("pirate")) {
                bLogOnly = false;

                key += " (" + appName + ")";
            } else if (key.contains("non-allowed") || key.contains("licensed") || key.contains("signature")) {
                // These failures add the update title, body and install extras to the PCActivity
                // intent.
                bEnableInstall = true;
            }

            // Third-party installs are only logged, at most once per cycle for the same app
            if (key.contains("third-party")) {
                long currentMS = System.currentTimeMillis();
                // Logs only in full-plus-deep mode with a known identity, and not for the same
                // store within the cycle. For example, the same store logged 10 days ago gives
                // 864,000,000 ms, which is under 2,419,200,000, so the checker is released and
                // nothing is logged or shown.
                if (bFullCheck == true && bDeepCheck == true && sPlayerTableContext.isEmpty() == false &&
                        !(appName.equals(third_party_app) && (currentMS - last3rdPartyLogTime) < THIRD_PARTY_STORE_APP_LOG_CYCLE_MS)) {
                    bLogOnly = true;

                    SharedPreferences.Editor editor = sharedPref.edit();
                    // The time is stored on every log, so the cycle restarts from this report even
                    // for a store already remembered.
                    if (!appName.equals(third_party_app)) {
                        editor.putString(sTHIRD_PARTY_APP, appName);
                    }
                    editor.putLong("last3rdPartyLogTime", currentMS);
                    editor.apply();

                    StringBuilder sb = new StringBuilder();
                    // Third-party logs also get the app name appended to the key.
                    sb.append(key).append(" (").append(appName).append(")");
                    key = sb.toString();
                } else {
                    destroyPiracyChecker();
                    return;
                }
            }

            String sFailBody = "";
            // The detail reads "phoneNumber: key" when a phone number is stored, and just the key
            // otherwise.
            if (msg.isEmpty() == false)
                sFailBody += msg + ": ";
            sFailBody += key;

            LambdaAsycTask lambdaTask = new LambdaAsycTask();
            // The fields must be set before executing; the thread-pool executor lets this run
            // alongside other AsyncTasks rather than queueing on the serial default.
            lambdaTask.sPlayerUUID = sPlayerTableContext.isEmpty() ? "unknown" : sPlayerTableContext;
            lambdaTask.sEventDetail = sFailBody;
            lambdaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            if (bLogOnly == false) {
                // Set before the activity starts so that failures reported in the meantime return
                // early.
                MainActivity.bPCActivityStarted = true;

                Intent intent = new Intent(context, PCActivity.class);
                // NEW_TASK lets a non-Activity context start the screen; CLEAR_TASK removes the
                // task's existing activities so back navigation cannot return to them.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (bEnableInstall == true) {
                    intent.putExtra(res.getString(R.string.pc_title_parm), res.getString(R.string.pc_update_title));
                    intent.putExtra(res.getString(R.string.pc_body_parm), res.getString(R.string.pc_update_body));
                    intent.putExtra(res.getString(R.string.pc_enable_install_parm), "true");
                }
                context.startActivity(intent);
            } else {
                // Log-only failures release the checker because the app keeps running.
                destroyPiracyChecker();
            }
        }
    };

    // Sends one log event off the main thread; its input comes from the two fields rather than
    // from execute parameters, so both must be set before executing.
    private static class LambdaAsycTask extends AsyncTask<String, Void, String> {
        public String sEventDetail;
        public String sPlayerUUID;

        @Override
        public String doInBackground(String... params) {
            // Exceptions are caught and reported only as the "FAIL!" result, so a failed log does
            // not stop the caller.
            try {
                LambdaManager.sendLogPlayerEvent(sPlayerUUID,
                        Constants.APP_DB_PREFIX,
                        sEventDetail,
                        Constants.SUSPICIOUS);
                return "SUCCESS!";
            } catch (LambdaFunctionException lfe) {
                String logMsg = "LambdaAsyncTask.doInBackground.LambdaFunctionException: " + lfe.getMessage() + "\ndetails: " + lfe.getDetails();
            } catch (Exception e) {
                String logMsg = "LambdaAsynTask.doInBackground.Exception: " + e.getMessage() + " trace: " + e.getStackTrace();
            }

            return "FAIL!";
        }
    }
}
