package com.deltadna.android.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for deltaDNA's SDK: a decision point request with its params, and the answer's JSON. */
public class Engagement {
    final String decisionPoint;
    final String flavour;
    final JSONObject params = new JSONObject();
    JSONObject json;

    public Engagement(String decisionPoint, String flavour) {
        this.decisionPoint = decisionPoint;
        this.flavour = flavour == null ? "engagement" : flavour;
    }

    public Engagement putParam(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public JSONObject getJson() {
        return json;
    }
}
