package com.deltadna.android.sdk;

/** Stand-in for deltaDNA's SDK: the "transaction" event. */
public class Transaction extends Event {
    public Transaction(String name, String type, Product<?> received, Product<?> spent) {
        super("transaction");
        putParam("transactionName", name);
        putParam("transactionType", type);
        putParam("productsReceived", received);
        putParam("productsSpent", spent);
    }
}
