package com.deltadna.android.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.deltadna.android.sdk.listeners.EngageListener;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for deltaDNA's Android SDK. Events are posted as JSON to the collect URL and engagements
 * to the engage URL, each followed by the environment key, on a background thread; engagement
 * answers come back on the main thread.
 */
public class DDNA {
    private static final String TAG = "deltaDNA";
    private static DDNA instance;

    private final Configuration config;
    private final Handler main = new Handler(Looper.getMainLooper());
    private ExecutorService worker;

    public static class Configuration {
        final String environmentKey;
        final String collectUrl;
        final String engageUrl;

        public Configuration(Application application, String environmentKey, String collectUrl, String engageUrl) {
            this.environmentKey = environmentKey;
            this.collectUrl = collectUrl;
            this.engageUrl = engageUrl;
        }
    }

    private DDNA(Configuration config) {
        this.config = config;
    }

    public static synchronized DDNA initialise(Configuration config) {
        instance = new DDNA(config);
        return instance;
    }

    public static synchronized DDNA instance() {
        if (instance == null) throw new IllegalStateException("DDNA.initialise has not been called");
        return instance;
    }

    /**
     * Only creates the worker thread; the SDK's startSdk also starts a session and by default
     * records startup events such as gameStarted.
     */
    public DDNA startSdk() {
        if (worker == null) worker = Executors.newSingleThreadExecutor();
        return this;
    }

    public DDNA recordEvent(final Event event) {
        if (worker == null) {
            Log.w(TAG, "SDK not started, event dropped: " + event.name);
            return this;
        }
        // Posts each event at once; the SDK stores events and uploads them in batches to the
        // collect URL's bulk endpoint.
        worker.execute(() -> {
            try {
                post(config.collectUrl, event.toJson());
            } catch (Exception e) {
                Log.w(TAG, "Failed to record " + event.name, e);
            }
        });
        return this;
    }

    public <E extends Engagement> DDNA requestEngagement(final E engagement, final EngageListener<E> listener) {
        if (worker == null) {
            listener.onError(new IllegalStateException("SDK not started"));
            return this;
        }
        worker.execute(() -> {
            try {
                // Sends only these three fields; the SDK's engage request also carries the user
                // and session IDs and the platform.
                JSONObject request = new JSONObject()
                        .put("decisionPoint", engagement.decisionPoint)
                        .put("flavour", engagement.flavour)
                        .put("parameters", engagement.params);
                engagement.json = new JSONObject(post(config.engageUrl, request));
                main.post(() -> listener.onCompleted(engagement));
            } catch (final Exception e) {
                main.post(() -> listener.onError(e));
            }
        });
        return this;
    }

    private String post(String url, JSONObject body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url + "/" + config.environmentKey).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (conn.getResponseCode() >= 400) throw new IOException(url + " answered " + conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    void runInBackground(Runnable task) {
        worker.execute(task);
    }

    void runOnMain(Runnable task) {
        main.post(task);
    }
}
