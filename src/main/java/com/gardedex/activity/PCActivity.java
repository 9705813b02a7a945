/*
 * Fills the activity_pc layout from the starting intent, whose extra keys are string resources
 * rather than literals, so a caller must look the keys up the same way. A missing title or body
 * extra falls back to the default string. The install button is set up only on request, and its
 * click leaves the app for the store.
 */
package com.gardedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gardedex.binions.R;

/**
 * The screen that blocks the app after a failed piracy check. It shows the title and body that it is
 * given, or its defaults, and an install button that opens the app's store page when asked.
 */
public class PCActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc);

        Intent intent = getIntent();
        String title = intent.getStringExtra(getString(R.string.pc_title_parm));
        String body = intent.getStringExtra(getString(R.string.pc_body_parm));
        ((TextView) findViewById(R.id.pc_title)).setText(title != null ? title : getString(R.string.pc_default_title));
        ((TextView) findViewById(R.id.pc_body)).setText(body != null ? body : getString(R.string.pc_default_body));

        View install = findViewById(R.id.pc_install);
        // Only the exact string "true" enables the button; a missing extra or any other value
        // leaves the layout's visibility, which PCheckTest shows is GONE.
        if ("true".equals(intent.getStringExtra(getString(R.string.pc_enable_install_parm)))) {
            install.setVisibility(View.VISIBLE);
            install.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                }
            });
        }
    }
}
