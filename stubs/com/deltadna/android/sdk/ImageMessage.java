package com.deltadna.android.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for deltaDNA's SDK: an engagement answer that holds an "image" object. prepare() fetches
 * the image from its "url" and show() shows it in a dialog over the activity.
 */
public class ImageMessage {
    public interface PrepareListener {
        void onPrepared(ImageMessage imageMessage);

        void onError(Throwable t);
    }

    private final String url;
    private Bitmap bitmap;

    private ImageMessage(String url) {
        this.url = url;
    }

    public static ImageMessage create(Engagement engagement) {
        JSONObject json = engagement.getJson();
        JSONObject image = json == null ? null : json.optJSONObject("image");
        return image == null ? null : new ImageMessage(image.optString("url"));
    }

    public void prepare(final PrepareListener listener) {
        final DDNA ddna = DDNA.instance();
        ddna.runInBackground(() -> {
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) throw new IOException("Not an image: " + url);
                ddna.runOnMain(() -> listener.onPrepared(this));
            } catch (final Exception e) {
                ddna.runOnMain(() -> listener.onError(e));
            }
        });
    }

    /** The request code is the caller's; this stand-in shows a dialog, not an activity. */
    public void show(Activity activity, int requestCode) {
        // Shows the whole image with no buttons or actions; the SDK builds background and buttons
        // from the spritemap and reports the chosen action.
        ImageView view = new ImageView(activity);
        view.setImageBitmap(bitmap);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.show();
    }
}
