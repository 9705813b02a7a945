package com.deltadna.android.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for deltaDNA's SDK: builds a product's JSON of items, virtual currencies and real currency. */
public class Product<T> {
    final JSONObject json = new JSONObject();

    public Product<T> addItem(String name, String type, int amount) {
        return add("items", "item", "itemName", name, "itemType", type, "itemAmount", amount);
    }

    public Product<T> setRealCurrency(String type, int amount) {
        try {
            json.put("realCurrency", new JSONObject().put("realCurrencyType", type).put("realCurrencyAmount", amount));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    Product<T> add(String list, String kind, String nameKey, String name, String typeKey, String type, String amountKey, long amount) {
        try {
            JSONArray entries = json.optJSONArray(list);
            if (entries == null) {
                entries = new JSONArray();
                json.put(list, entries);
            }
            entries.put(new JSONObject().put(kind, new JSONObject().put(nameKey, name).put(typeKey, type).put(amountKey, amount)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }
}
