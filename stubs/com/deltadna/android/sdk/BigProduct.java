package com.deltadna.android.sdk;

/** Stand-in for deltaDNA's SDK: a product with long amounts. */
public class BigProduct<T> extends Product<T> {
    public BigProduct<T> addItem(String name, String type, long amount) {
        add("items", "item", "itemName", name, "itemType", type, "itemAmount", amount);
        return this;
    }

    public BigProduct<T> addVirtualCurrency(String name, String type, long amount) {
        add("virtualCurrencies", "virtualCurrency", "virtualCurrencyName", name, "virtualCurrencyType", type, "virtualCurrencyAmount", amount);
        return this;
    }
}
