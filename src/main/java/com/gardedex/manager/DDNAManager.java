/*
 * Reports gameplay, purchase and UI events to the deltaDNA SDK, and requests engagements whose
 * replies can grant currency or products, open screens, or show messages. Each engage method
 * raises NativeLinkManager's waiting-for-DDNA flag and then sends its request. Its listener drops
 * cached replies. If the reply builds an image message, it is shown through DDNAPrepareListener;
 * otherwise the JSON goes to handleLobbyEngagement. That method either shows an alert through
 * showDDNAMessage, whose OK button runs the action later, or calls handleDDNAAction at once, which
 * maps action names to NativeLinkManager calls. Every listener path, including errors, ends with
 * the waiting flag cleared.
 */
package com.gardedex.manager;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.deltadna.android.sdk.BigProduct;
import com.deltadna.android.sdk.DDNA;
import com.deltadna.android.sdk.Engagement;
import com.deltadna.android.sdk.Event;
import com.deltadna.android.sdk.ImageMessage;
import com.deltadna.android.sdk.Product;
import com.deltadna.android.sdk.Transaction;
import com.deltadna.android.sdk.listeners.EngageListener;
import com.gardedex.binions.R;
import com.gardedex.util.Utils;

import java.util.Calendar;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;

public class DDNAManager {
    /**
     * Log tag used by the catch blocks of the engagement handlers below.
     */
    public static final String TAG = "DDNAManager";

    //region -------------------- Analytics --------------------
    public static void analyticsLevelUp(int userLevel) {
        // Records a levelUp event with the new level and a fixed levelUpName of PlayerLevel.
        DDNA.instance().recordEvent(new Event("levelUp")
                .putParam("userLevel", userLevel)
                .putParam("levelUpName", "PlayerLevel"));
    }

    /**
     * Records a spinSummary event for one slot play, with coins reported as spent and
     * balanceChange as received, both as GRIND Coins. linesBet is always 50, and
     * numberWinningLines comes from the payout alone. A spin that returned 200 coins reports 1,
     * and one that returned 0 or less reports 0.
     */
    public static void analyticsPlayGame(String gameId, long coins, long balanceChange, long wagerPerLine, long startAmount) {

        DDNA.instance().recordEvent(new Event("spinSummary")
                .putParam("productsReceived", new BigProduct().addVirtualCurrency("Coins", "GRIND", balanceChange))
                .putParam("productsSpent", new BigProduct().addVirtualCurrency("Coins", "GRIND", coins))
                .putParam("slotName", gameId)
                .putParam("linesBet", 50)
                .putParam("betPerLine", wagerPerLine)
                .putParam("numberWinningLines", balanceChange > 0 ? 1 : 0)
                .putParam("startVirtualCurrencyAmount", startAmount));
    }

    /**
     * Records a kenoSummary event. totalCoins is sent as totalWager and balanceChange as
     * kenoWinAmount, and the spot counts, hits and player details pass through unchanged.
     */
    public static void analyticsPlayKeno(String gameName, long totalCoins, long balanceChange, int baseSpotCount, int baseSpotsHit, int bonusSpotCount, int bonusSpotsHit, int freeGameCount, long startAmount, String userAccountID, int userLevel, long userXP) {
        DDNA.instance().recordEvent(new Event("kenoSummary")
                .putParam("gameName", gameName)
                .putParam("totalWager", totalCoins)
                .putParam("kenoWinAmount", balanceChange)
                .putParam("baseSpotCount", baseSpotCount)
                .putParam("baseSpotsHit", baseSpotsHit)
                .putParam("bonusSpotCount", bonusSpotCount)
                .putParam("bonusSpotsHit", bonusSpotsHit)
                .putParam("freeGameCount", freeGameCount)
                .putParam("startVirtualCurrencyAmount", startAmount)
                .putParam("userAccountID", userAccountID)
                .putParam("userLevel", userLevel)
                .putParam("userXP", userXP));
    }

    /**
     * Records a pokerSummary event, renaming parameters on the way: startingWager becomes
     * wagerPerHand, finalWager becomes pokerWinAmount and roundCount becomes handCount.
     */
    public static void analyticsPlayPoker(String gameName, long totalWager, long startingWager, long finalWager, int roundCount, long startVirtualCurrencyAmount, String userAccountID, int userLevel, long userXP) {
        DDNA.instance().recordEvent(new Event("pokerSummary")
                .putParam("gameName", gameName)
                .putParam("totalWager", totalWager)
                .putParam("wagerPerHand", startingWager)
                .putParam("pokerWinAmount", finalWager)
                .putParam("handCount", roundCount)
                .putParam("startVirtualCurrencyAmount", startVirtualCurrencyAmount)
                .putParam("userAccountID", userAccountID)
                .putParam("userLevel", userLevel)
                .putParam("userXP", userXP));

    }

    /**
     * Records a PURCHASE transaction whose spent side is the real-currency amount in USD, narrowed
     * to int by the cast. The received side depends on coins. A positive value such as 5000
     * records 5000 GRIND Coins received, while zero or less records one unit of itemName of type
     * itemType instead.
     */
    public static void analyticsPurchase(String itemName, String itemType, long coins, long realCurrencyAmount) {
        // PURCHASE
        if (coins > 0) {
            DDNA.instance().recordEvent(new Transaction("Buy Product", "PURCHASE",
                    new BigProduct().addVirtualCurrency("Coins", "GRIND", coins),
                    new BigProduct().setRealCurrency("USD", (int) realCurrencyAmount)));
        } else {
            DDNA.instance().recordEvent(new Transaction("Buy Product", "PURCHASE",
                    new BigProduct().addItem(itemName, itemType, 1),
                    new BigProduct().setRealCurrency("USD", (int) realCurrencyAmount)));
        }
    }

    /**
     * Records a TRADE in which coins arrive as an item named Coins and nothing is spent, which the
     * empty Product expresses.
     */
    public static void analyticsSource(String transactionName, long coins) {
        // TRADE
        DDNA.instance().recordEvent(new Transaction(transactionName, "TRADE",
                new BigProduct<>().addItem("Coins", "GRIND", coins),
                new Product<>()));
    }

    /**
     * Records a uiInteraction event for a button press. UIAction and UIType are both fixed to
     * Button, and whichScreen goes into UILocation.
     */
    public static void analyticsUI(String userPressed, String whichScreen, String userId, long totalCoins, int userLevel) {
        DDNA.instance().recordEvent(new Event("uiInteraction")
                .putParam("userCredits", totalCoins)
                .putParam("userLevel", userLevel)
                .putParam("UIName", userPressed)
                .putParam("UILocation", whichScreen)
                .putParam("userAccountID", userId)
                .putParam("UIAction", "Button")
                .putParam("UIType", "Button")
        );
    }

    /**
     * Records a TRADE in which coins are received and itemNum units of item, typed by gameType,
     * are spent.
     */
    public static void analyticsUseItem(String transactionName, String gameType, String item, int itemNum, long coins) {
        // TRADE
        DDNA.instance().recordEvent(new Transaction(transactionName, "TRADE",
                new BigProduct<>().addItem("Coins", "GRIND", coins),
                new Product<>().addItem(item, gameType, itemNum)));
    }

    /**
     * Records a VBBPurchase TRADE in which itemAmount of itemName is received and vegasBucks of
     * VegasBucks, typed PREMIUM, is spent.
     */
    public static void analyticsVBBPurchase(String itemName, String itemType, long itemAmount, long vegasBucks, long unusedAmt) {
        // TRADE
        DDNA.instance().recordEvent(new Transaction("VBBPurchase", "TRADE",
                new BigProduct<>().addItem(itemName, itemType, itemAmount),
                new BigProduct<>().addItem("VegasBucks", "PREMIUM", vegasBucks)));
    }

    /**
     * Records a TRADE that grants vegasBucks of VegasBucks with nothing spent.
     */
    public static void analyticsVBBSource(String transactionName, long vegasBucks) {
        // TRADE
        DDNA.instance().recordEvent(new Transaction(transactionName, "TRADE",
                new BigProduct<>().addItem("VegasBucks", "PREMIUM", vegasBucks),
                new Product<>()));
    }

    //endregion

    public static void engageImage(final String engageID, long coins, int userLevel, int purchaseCount, boolean facebookUser) {
        // Requests the engagement named by engageID, sending level, credits, purchase count and
        // the Facebook state as 0 or 1. The waiting flag is raised before the request, and every
        // listener path lowers it again: success, cached reply, exception or error.
        NativeLinkManager.setWaitingForDDNA(true);

        DDNA.instance().requestEngagement(
                new Engagement(engageID, null)
                        .putParam("userLevel", userLevel)
                        .putParam("playerCredits", coins)
                        .putParam("playerPurchaseCount", purchaseCount)
                        .putParam("playerFacebook", facebookUser ? 1 : 0),
                new EngageListener<Engagement>() {
                    @Override
                    public void onCompleted(Engagement message) {
                        try {
                            // A reply flagged isCachedResponse is dropped before
                            // handleLobbyEngagement can run, so it grants no reward and shows no
                            // popup.
                            if (message.getJson().has("isCachedResponse") && message.getJson().getBoolean("isCachedResponse")) {
                                NativeLinkManager.setWaitingForDDNA(false);
                                return;
                            }

                            // ImageMessage.create gives null when the reply holds no image
                            // message. Only in that case is the raw JSON handled as a lobby
                            // engagement with an alert or an action.
                            ImageMessage imageMessage = ImageMessage.create(message);
                            if (imageMessage != null) {
                                // DDNAPrepareListener shows the image once preparation finishes.
                                // The waiting flag below is cleared as soon as this call returns,
                                // not from that listener.
                                imageMessage.prepare(new DDNAPrepareListener());
                            } else {
                                handleLobbyEngagement(message.getJson());
                            }
                            NativeLinkManager.setWaitingForDDNA(false);
                        } catch (Exception ex) {
                            // Any exception, such as a JSONException from reading the reply, still
                            // clears the flag so no request is left marked as pending.
                            NativeLinkManager.setWaitingForDDNA(false);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A failed request only clears the flag; nothing is shown or granted.
                        NativeLinkManager.setWaitingForDDNA(false);
                    }
                });
    }

    /**
     * Follows the same flow as engageImage but uses the fixed enterAnyLobby2 decision point with
     * UILocation KenoLobby. It sends the Facebook state as a boolean under playerFacebookB and
     * adds the current day of week.
     */
    public static void engageImageKenoLobby(long coins, int userLevel, int purchaseCount, boolean facebookUser) {
        NativeLinkManager.setWaitingForDDNA(true);

        DDNA.instance().requestEngagement(
                new Engagement("enterAnyLobby2", null)
                        .putParam("userLevel", userLevel)
                        .putParam("playerCredits", coins)
                        .putParam("playerPurchaseCount", purchaseCount)
                        .putParam("playerFacebookB", facebookUser)
                        .putParam("UILocation", "KenoLobby")
                        .putParam("dayOfWeek", getDayOfWeek()),
                new EngageListener<Engagement>() {
                    @Override
                    public void onCompleted(Engagement message) {
                        try {
                            // A reply without a JSON body ends here with the flag cleared, before
                            // the cached check below would read from it.
                            if (message.getJson() == null) {
                                NativeLinkManager.setWaitingForDDNA(false);
                                return;
                            }

                            if (message.getJson().has("isCachedResponse") && message.getJson().getBoolean("isCachedResponse")) {
                                NativeLinkManager.setWaitingForDDNA(false);
                                return;
                            }

                            ImageMessage imageMessage = ImageMessage.create(message);
                            if (imageMessage != null) {
                                imageMessage.prepare(new DDNAPrepareListener());
                            } else {
                                handleLobbyEngagement(message.getJson());
                            }
                            NativeLinkManager.setWaitingForDDNA(false);
                        } catch (Exception ex) {
                            NativeLinkManager.setWaitingForDDNA(false);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        NativeLinkManager.setWaitingForDDNA(false);
                    }
                });
    }

    /**
     * Slot-lobby form of the enterAnyLobby2 request. It differs from the keno and poker forms only
     * in sending UILocation SlotLobby.
     */
    public static void engageImageLobby(long coins, int userLevel, int purchaseCount, boolean facebookUser) {
        NativeLinkManager.setWaitingForDDNA(true);

        DDNA.instance().requestEngagement(
                new Engagement("enterAnyLobby2", null)
                        .putParam("userLevel", userLevel)
                        .putParam("playerCredits", coins)
                        .putParam("playerPurchaseCount", purchaseCount)
                        .putParam("playerFacebookB", facebookUser)
                        .putParam("UILocation", "SlotLobby")
                        .putParam("dayOfWeek", getDayOfWeek()),
                new EngageListener<Engagement>() {
                    @Override
                    public void onCompleted(Engagement message) {
                        try {
                            if (message.getJson() == null) {
                                NativeLinkManager.setWaitingForDDNA(false);
                                return;
                            }

                            if (message.getJson().has("isCachedResponse") && message.getJson().getBoolean("isCachedResponse")) {
                                NativeLinkManager.setWaitingForDDNA(false);
                                return;
                            }

                            ImageMessage imageMessage = ImageMessage.create(message);
                            if (imageMessage != null) {
                                imageMessage.prepare(new DDNAPrepareListener());
                            } else {
                                handleLobbyEngagement(message.getJson());
                            }
                            NativeLinkManager.setWaitingForDDNA(false);
                        } catch (Exception ex) {
                            NativeLinkManager.setWaitingForDDNA(false);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        NativeLinkManager.setWaitingForDDNA(false);
                    }
                });
    }

    /**
     * Poker-lobby form of the enterAnyLobby2 request, sending UILocation PokerLobby and otherwise
     * matching the keno and slot versions.
     */
    public static void engageImagePokerLobby(long coins, int userLevel, int purchaseCount, boolean facebookUser) {
        NativeLinkManager.setWaitingForDDNA(true);

        DDNA.instance().requestEngagement(
                new Engagement("enterAnyLobby2", null)
                        .putParam("userLevel", userLevel)
                        .putParam("playerCredits", coins)
                        .putParam("playerPurchaseCount", purchaseCount)
                        .putParam("playerFacebookB", facebookUser)
                        .putParam("UILocation", "PokerLobby")
                        .putParam("dayOfWeek", getDayOfWeek()),
                new EngageListener<Engagement>() {
                    @Override
                    public void onCompleted(Engagement message) {
                        try {
                            if (message.getJson() == null) {
                                NativeLinkManager.setWaitingForDDNA(false);
                                return;
                            }

                            if (message.getJson().has("isCachedResponse") && message.getJson().getBoolean("isCachedResponse")) {
                                NativeLinkManager.setWaitingForDDNA(false);
                                return;
                            }

                            ImageMessage imageMessage = ImageMessage.create(message);
                            if (imageMessage != null) {
                                imageMessage.prepare(new DDNAPrepareListener());
                            } else {
                                handleLobbyEngagement(message.getJson());
                            }
                            NativeLinkManager.setWaitingForDDNA(false);
                        } catch (Exception ex) {
                            NativeLinkManager.setWaitingForDDNA(false);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        NativeLinkManager.setWaitingForDDNA(false);
                    }
                });
    }

    /**
     * Returns Calendar's day number in the default time zone, with 1 for Sunday through 7 for
     * Saturday, so a Wednesday sends 4.
     */
    public static int getDayOfWeek() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Runs one named action from an engagement's parameters. Amount-based actions read
     * virtualCurrencyAmount as an int and act only when it is above zero, so 0 or a negative value
     * is ignored. An unknown or empty action name matches no branch and does nothing.
     */
    public static void handleDDNAAction(String ddnaAction, JSONObject parameters) {
        try {
            // Channel used for currency grants unless parameters supply their own
            // acquisitionChannel.
            String acquisitionChannel = "DeltaDNA";

            // ddnaAction must not be null, because equals called on null throws, which the catch
            // below only logs.
            if (ddnaAction.equals("ShowStore")) {
                // ShowStore opens the credits tab and reads nothing from parameters.
                NativeLinkManager.showCreditsTab();
            } else if (ddnaAction.equals("GiveECoins")) {
                if (parameters.has("acquisitionChannel"))
                    acquisitionChannel = parameters.getString("acquisitionChannel");

                if (parameters.has("virtualCurrencyAmount")) {
                    int coins = parameters.getInt("virtualCurrencyAmount");

                    if (coins > 0) {
                        // GiveECoins puts the amount in the third amount slot of addCredits, while
                        // GiveUCoins below uses the first; the other slots stay zero.
                        NativeLinkManager.addCredits(0L, 0L, coins, 0, acquisitionChannel, false);
                    }
                }
            } else if (ddnaAction.equals("GiveUCoins")) {
                if (parameters.has("acquisitionChannel"))
                    acquisitionChannel = parameters.getString("acquisitionChannel");

                if (parameters.has("virtualCurrencyAmount")) {
                    int coins = parameters.getInt("virtualCurrencyAmount");

                    if (coins > 0) {
                        NativeLinkManager.addCredits(coins, 0L, 0L, 0, acquisitionChannel, false);
                    }
                }
            } else if (ddnaAction.equals("GiveBells")) {
                if (parameters.has("acquisitionChannel"))
                    acquisitionChannel = parameters.getString("acquisitionChannel");

                if (parameters.has("virtualCurrencyAmount")) {
                    int bells = parameters.getInt("virtualCurrencyAmount");
                    if (bells > 0) {
                        // Bells and VegasBucks go through their own NativeLinkManager calls, with
                        // the same channel and the same false flag as the credit grants.
                        NativeLinkManager.addBells(bells, acquisitionChannel, false);
                    }
                }
            } else if (ddnaAction.equals("GiveVB")) {
                if (parameters.has("acquisitionChannel"))
                    acquisitionChannel = parameters.getString("acquisitionChannel");

                if (parameters.has("virtualCurrencyAmount")) {
                    int vegasBucks = parameters.getInt("virtualCurrencyAmount");
                    if (vegasBucks > 0) {
                        NativeLinkManager.addVegasBucks(vegasBucks, acquisitionChannel, false);
                    }
                }
            } else if (ddnaAction.equals("GiveProduct")) {
                if (parameters.has("productID")) {
                    // GiveProduct and GiveProductLikeCash both award the product by ID and differ
                    // only in the boolean given to awardPurchase. BuyProduct passes the ID to
                    // buyProduct instead.
                    NativeLinkManager.awardPurchase(parameters.getString("productID"), false);
                }
            } else if (ddnaAction.equals("GiveProductLikeCash")) {
                if (parameters.has("productID")) {
                    NativeLinkManager.awardPurchase(parameters.getString("productID"), true);
                }
            } else if (ddnaAction.equals("BuyProduct")) {
                if (parameters.has("productID")) {
                    NativeLinkManager.buyProduct(parameters.getString("productID"));
                }
            } else if (ddnaAction.equals("ShowQoD")) {
                NativeLinkManager.transitionToScene("QoD");
            } else if (ddnaAction.equals("TesterCapital")) {
                // TesterCapital adds fixed amounts under the Tester channel: 90,000,000 in the
                // first credits slot and 400 bells.
                NativeLinkManager.addCredits(90000000L, 0L, 0L, 0, "Tester", false);
                NativeLinkManager.addBells(400L, "Tester", false);

                // Also try to add StoreVars
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppActivity._instance.getApplicationContext());
                // Store points are added only when the default preferences hold a phoneNumber
                // entry, and that stored value is passed along with the 40,000 points.
                if (prefs.contains("phoneNumber") == true) {
                    // add 40,000 storePoints
                    NativeLinkManager.incrementStorePoints(prefs.getString("phoneNumber", ""), 40000L);
                }
            }
        } catch (Exception ex) {
            // Errors such as a missing or mistyped key are logged and clear the waiting flag. Any
            // grants made before the failure stay applied.
            Log.e(TAG, "handleDDNAAction Error: " + ex.getMessage());
            NativeLinkManager.setWaitingForDDNA(false);
        }
    }

    /**
     * Handles an engagement reply that is not an image message. A non-empty message wins: the
     * alert is shown, and any action waits for its OK button. Otherwise parameters.action runs at
     * once if it is present and non-empty. Replies with no parameters, no action or an empty
     * action return without acting and leave the flag to the engage listener that called this.
     */
    public static void handleLobbyEngagement(JSONObject jsResponse) {
        try {
            // Does it have a message?
            if (jsResponse.has("message") && (jsResponse.getString("message").length() > 0)) {
                // The flag is cleared once the dialog is shown, not when the user answers it.
                showDDNAMessage(jsResponse);
                NativeLinkManager.setWaitingForDDNA(false);
                return;
            }

            // Does it have any parameters to parse?
            if (!jsResponse.has("parameters")) {
                return;
            }

            JSONObject parameters = jsResponse.getJSONObject("parameters");

            // Check the Action
            if (!parameters.has("action"))
                return;

            String ddnaAction = parameters.getString("action");
            if (ddnaAction.length() > 0) {
                handleDDNAAction(ddnaAction, parameters);
                NativeLinkManager.setWaitingForDDNA(false);
            }
        } catch (Exception ex) {
            // A non-string message or malformed parameters end here, logged, with the flag
            // cleared.
            Log.e(TAG, "HandleLobbyEngagement Error: " + ex.getMessage());
            NativeLinkManager.setWaitingForDDNA(false);
        }
    }

    /**
     * Builds an alert on AppActivity._instance from the reply's heading and message, and ties its
     * only button, OK, to the reply's action. Both keys are required: getString throws for either
     * one missing, and the catch then logs and clears the flag. With no parameters object the
     * action is empty, so OK only closes the dialog.
     */
    public static void showDDNAMessage(JSONObject jsResponse) {
        try {
            String message = jsResponse.getString("message");
            String heading = jsResponse.getString("heading");
            final JSONObject parameters = jsResponse.optJSONObject("parameters");
            // Both values are final so the click listener can capture them.
            final String action = parameters == null ? "" : parameters.optString("action");

            AlertDialog.Builder alert = new AlertDialog.Builder(AppActivity._instance, R.style.AlertDialogTheme);
            alert.setTitle(heading);
            alert.setMessage(message);

            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Runs after handleLobbyEngagement has already returned and cleared the
                    // waiting flag.
                    handleDDNAAction(action, parameters);
                }
            });

            AlertDialog ad = alert.create();
            // Button colours are set on the created dialog before it is shown, and the text
            // styling is applied once it is showing.
            Utils.setDialogButtonColor(ad);
            ad.show();
            Utils.setDialogText(ad, AppActivity._instance);
        } catch (Exception ex) {
            Log.e(TAG, "showDDNAMessage Error: " + ex.getMessage());
            NativeLinkManager.setWaitingForDDNA(false);
        }
    }
}
