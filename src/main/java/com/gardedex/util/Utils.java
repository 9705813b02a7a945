/*
 * Static helpers for views and dialogs: hit-testing a touch against a view, reading this package's
 * version name, version code and label with fallbacks, and styling an AlertDialog. Dialog styling
 * needs the dialog shown: button colors are set from an OnShowListener, while text sizes scale
 * between resource-defined minimum and maximum sizes by screen width in dp.
 */
package com.gardedex.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.R;

public class Utils {
    public static final String LOG_TAG = "Utils";

    /**
     * The event coordinates are relative to the view, so they are shifted by left and top into the
     * parent coordinates that the bounds use.
     */
    public static boolean isMotionEventInsideView(View v, MotionEvent event) {
        Rect viewRect = new Rect(v.getLeft(),
                v.getTop(),
                v.getRight(),
                v.getBottom());

        // Rect.contains excludes the right and bottom edges: with left 100 and width 50, x 49 maps
        // to 149 and is inside, but x 50 maps to 150 and is outside.
        if (viewRect.contains(v.getLeft() + (int)event.getX(), v.getTop() + (int)event.getY())) {
            return true;
        }

        return false;
    }

    /**
     * Returns versionName, or "V?" if the package manager cannot find this package.
     */
    public static String getAppVersion(Context ctx) {
        PackageManager pManager = ctx.getPackageManager();
        String appVersion;
        try {
            PackageInfo packageInfo = pManager.getPackageInfo(ctx.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException nnfe) {
            appVersion = "V?";
        }
        return appVersion;
    }

    /**
     * Returns the int versionCode as text, or "C?" when the package is not found.
     */
    public static String getVersionCode(Context ctx) {
        PackageManager pManager = ctx.getPackageManager();
        String versionCode;
        try {
            PackageInfo packageInfo = pManager.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = Integer.toString(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException nnfe) {
            versionCode = "C?";
        }
        return versionCode;
    }

    public static String getApplicationName(Context ctx) {
        ApplicationInfo applicationInfo = ctx.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // labelRes is 0 when the label was given as a plain string, so nonLocalizedLabel is used
        // instead of a resource lookup.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : ctx.getString(stringId);
    }

    public static void setDialogButtonColor(final AlertDialog dialog) {
        // Buttons exist only once the dialog is shown, hence the listener; it replaces any
        // OnShowListener already set, so call this before show().
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dlog) {
                Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                int dialogTextColor = Color.parseColor("#074488");
                btnPositive.setTextColor(dialogTextColor);
                btnNegative.setTextColor(dialogTextColor);

                btnPositive.setAllCaps(false);
                btnNegative.setAllCaps(false);
            }
        });
    }

    /**
     * Call after the dialog is shown, with the title, message and positive, negative and neutral
     * buttons all present, since each is sized without a null check.
     */
    public static void setDialogText( AlertDialog d, Context ctx){
        TextView title = d.findViewById(R.id.alertTitle);
        TextView msg = d.findViewById(android.R.id.message);
        Button btnPositive = d.getButton(AlertDialog.BUTTON_POSITIVE);
        Button btnNegative = d.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button btnNeutral = d.getButton(AlertDialog.BUTTON_NEUTRAL);
        title.setSingleLine(false);

        Resources res = ctx.getApplicationContext().getResources();
        TypedValue myvalue=new TypedValue();
        // One TypedValue is reused for all six reads; each float is copied out before the next
        // getValue overwrites it.
        res.getValue (com.gardedex.binions.R.dimen.minTitleSizeSP, myvalue, true);
        float minTitleSz = myvalue.getFloat();
        res.getValue (com.gardedex.binions.R.dimen.minMsgSizeSP, myvalue, true);
        float minMessageSz = myvalue.getFloat();
        res.getValue (com.gardedex.binions.R.dimen.minBtnSizeSP, myvalue, true);
        float minBtnSz = myvalue.getFloat();

        res.getValue (com.gardedex.binions.R.dimen.maxTitleSizeSP, myvalue, true);
        float maxTitleSz = myvalue.getFloat();
        res.getValue (com.gardedex.binions.R.dimen.maxMsgSizeSP, myvalue, true);
        float maxMessageSz = myvalue.getFloat();
        res.getValue (com.gardedex.binions.R.dimen.maxBtnSizeSP, myvalue, true);
        float maxBtnSz = myvalue.getFloat();

        final DisplayMetrics displayMetrics = res.getDisplayMetrics();
        // Pixels divided by density gives dp; for example, 1080 px at density 3.0 is 360 dp, which
        // selects the minimum sizes.
        float deviceWidth = displayMetrics.widthPixels / displayMetrics.density;
        float deviceHeight = displayMetrics.heightPixels / displayMetrics.density;
        // The axes are swapped in landscape so that deviceWidth is always the portrait width and
        // the size does not change on rotation.
        if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            float temp = deviceHeight;
            deviceHeight = deviceWidth;
            deviceWidth = temp;
        }

        // At or below 360 dp the minimum sizes apply, at or above 800 dp the maximum sizes apply,
        // and widths in between are interpolated.
        float minDeviceWidth = 360;
        float maxDeviceWidth = 800;

        if (deviceWidth <= minDeviceWidth) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, minTitleSz);
            msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, minMessageSz);
            btnPositive.setTextSize(TypedValue.COMPLEX_UNIT_SP, minBtnSz);
            btnNegative.setTextSize(TypedValue.COMPLEX_UNIT_SP, minBtnSz);
            btnNeutral.setTextSize(TypedValue.COMPLEX_UNIT_SP, minBtnSz);
        } else if (deviceWidth >= maxDeviceWidth) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, maxTitleSz);
            msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, maxMessageSz);
            btnPositive.setTextSize(TypedValue.COMPLEX_UNIT_SP, maxBtnSz);
            btnNegative.setTextSize(TypedValue.COMPLEX_UNIT_SP, maxBtnSz);
            btnNeutral.setTextSize(TypedValue.COMPLEX_UNIT_SP, maxBtnSz);
        } else {
            // Interpolate the text sizes linearly between the min and max device widths
            float percent = (deviceWidth - minDeviceWidth) / (maxDeviceWidth - minDeviceWidth);
            // For example, 580 dp gives a percent of (580-360)/(800-360) = 0.5, so a 16 sp minimum
            // and a 24 sp maximum yield 20 sp.
            float newTitleTextSize = (maxTitleSz - minTitleSz) * percent + minTitleSz;
            float newMessageTextSize = (maxMessageSz - minMessageSz) * percent + minMessageSz;
            float newBtnTextSize = (maxBtnSz - minBtnSz) * percent + minBtnSz;

            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, newTitleTextSize);
            msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, newMessageTextSize);
            btnPositive.setTextSize(TypedValue.COMPLEX_UNIT_SP, newBtnTextSize);
            btnNegative.setTextSize(TypedValue.COMPLEX_UNIT_SP, newBtnTextSize);
            btnNeutral.setTextSize(TypedValue.COMPLEX_UNIT_SP, newBtnTextSize);
        }
    }
}
