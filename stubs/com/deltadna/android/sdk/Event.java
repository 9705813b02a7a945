package com.deltadna.android.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for deltaDNA's SDK: a named event with its params; a product is kept as its JSON. */
public class Event {
    final String name;
    final JSONObject params = new JSONObject();

    public Event(String name) {
        this.name = name;
    }

    public Event putParam(String key, Object value) {
        try {
            params.put(key, value instanceof Product ? ((Product<?>) value).json : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    JSONObject toJson() throws JSONException {
        // Lacks the userID, sessionID and eventTimestamp that the SDK adds.
        return new JSONObject().put("eventName", name).put("eventParams", params);
    }
}
