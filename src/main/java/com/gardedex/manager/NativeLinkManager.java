/*
 * Declares the native calls by which Java code tells the game about the store, currency, scenes
 * and Facebook login. None has a Java body; the tests observe each call as a log line tagged Game
 * that names the method and its arguments.
 */
package com.gardedex.manager;

/**
 * The calls into the C++ game, loaded by Cocos2dxActivity from the library that the manifest names.
 */
public class NativeLinkManager {
    public static native void setWaitingForDDNA(boolean waiting);

    public static native void showCreditsTab();

    /**
     * DDNATest shows GiveUCoins filling the first amount and GiveECoins the third, e.g.
     * addCredits(0, 0, 7, 0, Promo, false).
     */
    public static native void addCredits(long uCoins, long otherCoins, long eCoins, int flags, String source, boolean likeCash);

    public static native void addBells(long bells, String source, boolean likeCash);

    public static native void addVegasBucks(long vegasBucks, String source, boolean likeCash);

    public static native void awardPurchase(String productID, boolean likeCash);

    public static native void buyProduct(String productID);

    public static native void transitionToScene(String scene);

    public static native void incrementStorePoints(String phoneNumber, long storePoints);

    public static native void setFBID(String userId, String token);

    public static native void setFBLoginSuccess();
}
