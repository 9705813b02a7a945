package com.github.javiersantos.piracychecker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.util.Base64;

import com.github.javiersantos.piracychecker.callbacks.PiracyCheckerCallback;
import com.github.javiersantos.piracychecker.enums.InstallerID;
import com.github.javiersantos.piracychecker.enums.PiracyCheckerError;
import com.github.javiersantos.piracychecker.enums.PirateApp;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PiracyChecker. start() runs the enabled checks in order and reports the first failure
 * to the callback, else allow(). Its licence server always refuses, and the stores check knows no
 * store, so it checks none.
 */
@SuppressWarnings("deprecation")
public class PiracyChecker {
    private final Context context;
    private final List<PirateApp> apps = new ArrayList<>();
    private final List<String> installers = new ArrayList<>();
    private boolean unauthorizedApps, debug, folders, apk;
    private String licenseKey, certificate;
    private SharedPreferences blockPrefs;
    private String blockKey;
    private PiracyCheckerCallback callback;

    public PiracyChecker(Context context) {
        this.context = context;
    }

    public PiracyChecker enableUnauthorizedAppsCheck(boolean enable) {
        unauthorizedApps = enable;
        return this;
    }

    public PiracyChecker addAppToCheck(PirateApp app) {
        apps.add(app);
        return this;
    }

    public PiracyChecker enableDebugCheck(boolean enable) {
        debug = enable;
        return this;
    }

    public PiracyChecker enableStoresCheck(boolean enable) {
        return this;
    }

    public PiracyChecker enableInstallerId(InstallerID id) {
        installers.addAll(id.toIDs());
        return this;
    }

    public PiracyChecker enableGooglePlayLicensing(String licenseKeyBase64) {
        licenseKey = licenseKeyBase64;
        return this;
    }

    public PiracyChecker enableSigningCertificate(String signatureSha1Base64) {
        certificate = signatureSha1Base64;
        return this;
    }

    /** Once a pirate app is found, key is saved in prefs, and the check keeps failing while it is. */
    public PiracyChecker blockIfUnauthorizedAppUninstalled(SharedPreferences prefs, String key) {
        blockPrefs = prefs;
        blockKey = key;
        return this;
    }

    public PiracyChecker enableFoldersCheck(boolean enable) {
        folders = enable;
        return this;
    }

    public PiracyChecker enableAPKCheck(boolean enable) {
        apk = enable;
        return this;
    }

    public PiracyChecker callback(PiracyCheckerCallback callback) {
        this.callback = callback;
        return this;
    }

    /** Stops a check under way: its result is dropped. */
    public void destroy() {
        callback = null;
    }

    public void start() {
        PackageManager pm = context.getPackageManager();
        String pkg = context.getPackageName();
        File storage = Environment.getExternalStorageDirectory();
        // Only apps passed to addAppToCheck are looked for here, unlike the public PiracyChecker,
        // which also looks for its own built-in list of known pirate apps.
        for (PirateApp app : apps) {
            boolean found = unauthorizedApps && isInstalled(pm, app.getPackageName())
                    || folders && new File(storage, app.getPackageName()).isDirectory()
                    || apk && new File(storage, app.getPackageName() + ".apk").isFile();
            if (found) {
                if (blockPrefs != null) blockPrefs.edit().putBoolean(blockKey, true).apply();
                fail(PiracyCheckerError.PIRATE_APP_INSTALLED, app);
                return;
            }
        }
        if (unauthorizedApps && blockPrefs != null && blockPrefs.getBoolean(blockKey, false)) {
            fail(PiracyCheckerError.PIRATE_APP_INSTALLED, null);
        } else if (debug && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            fail(PiracyCheckerError.USING_DEBUG_APP, null);
        } else if (!installers.isEmpty() && !installers.contains(pm.getInstallerPackageName(pkg))) {
            fail(PiracyCheckerError.INVALID_INSTALLER_ID, null);
        } else if (certificate != null && !hasCertificate(pm, pkg)) {
            fail(PiracyCheckerError.SIGNATURE_NOT_VALID, null);
        } else if (licenseKey != null) {
            fail(PiracyCheckerError.NOT_LICENSED, null);
        } else if (callback != null) {
            callback.allow();
        }
    }

    private void fail(PiracyCheckerError error, PirateApp app) {
        if (callback != null) callback.doNotAllow(error, app);
    }

    private static boolean isInstalled(PackageManager pm, String packageName) {
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private boolean hasCertificate(PackageManager pm, String pkg) {
        try {
            Signature[] signatures = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures == null ? new Signature[0] : signatures) {
                byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(signature.toByteArray());
                if (Base64.encodeToString(sha1, Base64.NO_WRAP).equals(certificate)) return true;
            }
        } catch (Exception e) {
            // an unreadable signature does not match
        }
        return false;
    }
}
