/*
 * Drives DDNAManager against ServiceStandIn. Analytics calls must arrive as collect events with
 * the expected parameters. Engage calls are answered from campaigns written to the campaigns file,
 * and their actions must become game calls, seen as Game log lines. Received lines have the form
 * path, space, JSON body. The dialog tests read Robolectric's latest dialog and compare its text
 * size with sp values for each screen width.
 */
package com.gardedex;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gardedex.manager.DDNAManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import server.ServiceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DDNATest extends AppTestBase {
    /**
     * Iterates over a copy of received, so lines added meanwhile cannot disturb the loop, and
     * keeps the eventParams of collect events with this name in arrival order.
     */
    private static List<JSONObject> events(String name) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (String line : new ArrayList<>(ServiceStandIn.received)) {
            if (!line.startsWith("/collect/")) continue;
            // Everything after the first space is parsed as the JSON body.
            JSONObject event = new JSONObject(line.substring(line.indexOf(' ') + 1));
            if (event.getString("eventName").equals(name)) events.add(event.getJSONObject("eventParams"));
        }
        return events;
    }

    /**
     * Product lists hold entries with a single key; e.g. virtualCurrencies: [{k: {...}}] yields
     * the object under k of the first entry, whatever k is.
     */
    private static JSONObject first(JSONObject product, String list) throws Exception {
        JSONObject entry = product.getJSONArray(list).getJSONObject(0);
        return entry.getJSONObject(entry.keys().next());
    }

    private static void campaigns(String json) throws Exception {
        // Overwrites the file that ServiceStandIn answers engage requests from.
        Files.writeString(CAMPAIGNS.toPath(), json);
    }

    private static void awaitGameLines(int count) throws Exception {
        await(() -> gameLines().size() >= count);
    }

    @Test
    public void analyticsReachTheCollectPath() throws Exception {
        // Going by the asserts below, 100 is the amount spent, 250 the GRIND amount won, and the
        // event reports 1 winning line.
        DDNAManager.analyticsPlayGame("Reels7", 100, 250, 2, 1000);
        DDNAManager.analyticsPurchase("coins_1", "Coins", 5000, 299);
        DDNAManager.analyticsPurchase("vip_pass", "Pass", 0, 99);
        // Waits only for the last purchase; the earlier events are expected to have been received
        // by then.
        await(() -> received("vip_pass") != null);

        JSONObject spin = events("spinSummary").get(0);
        assertEquals("Reels7", spin.getString("slotName"));
        assertEquals(1, spin.getInt("numberWinningLines"));
        JSONObject won = first(spin.getJSONObject("productsReceived"), "virtualCurrencies");
        assertEquals("GRIND", won.getString("virtualCurrencyType"));
        assertEquals(250, won.getLong("virtualCurrencyAmount"));
        assertEquals(100, first(spin.getJSONObject("productsSpent"), "virtualCurrencies").getLong("virtualCurrencyAmount"));

        // Purchases are in call order: coins_1 first, then vip_pass.
        List<JSONObject> purchases = events("transaction");
        // coins_1 gives 5000 in virtual currency for 299 in real currency.
        assertEquals(5000, first(purchases.get(0).getJSONObject("productsReceived"), "virtualCurrencies").getLong("virtualCurrencyAmount"));
        assertEquals(299, purchases.get(0).getJSONObject("productsSpent").getJSONObject("realCurrency").getInt("realCurrencyAmount"));
        // With zero coins, vip_pass is reported as one item named after the product.
        JSONObject item = first(purchases.get(1).getJSONObject("productsReceived"), "items");
        assertEquals("vip_pass", item.getString("itemName"));
        assertEquals(1, item.getInt("itemAmount"));
        // This transaction carries the PURCHASE type.
        assertEquals("PURCHASE", purchases.get(1).getString("transactionType"));
    }

    @Test
    public void lobbyActionTellsTheGame() throws Exception {
        // engageImageLobby, like engageImageKenoLobby below, is answered from the enterAnyLobby2
        // entry.
        campaigns("{\"enterAnyLobby2\": {\"parameters\": {\"action\": \"GiveECoins\", \"virtualCurrencyAmount\": 500}}}");
        DDNAManager.engageImageLobby(1000, 3, 0, true);
        awaitGameLines(4);
        // The flag is set before the request, GiveECoins puts 500 in the third amount with source
        // DeltaDNA, and the flag is cleared twice.
        assertEquals(List.of("setWaitingForDDNA(true)", "addCredits(0, 0, 500, 0, DeltaDNA, false)",
                "setWaitingForDDNA(false)", "setWaitingForDDNA(false)"), gameLines());
        String request = received("/engage/");
        // The engage request carries the lobby as UILocation SlotLobby and the first argument as
        // playerCredits.
        JSONObject params = new JSONObject(request.substring(request.indexOf(' ') + 1)).getJSONObject("parameters");
        assertEquals("SlotLobby", params.getString("UILocation"));
        assertEquals(1000, params.getLong("playerCredits"));
    }

    @Test
    public void cachedOrFailedAnswersOnlyClearTheWaitingFlag() throws Exception {
        // The answer is marked as cached, so ShowStore is not acted on and only the flag pair
        // reaches the game.
        campaigns("{\"enterAnyLobby2\": {\"isCachedResponse\": true, \"parameters\": {\"action\": \"ShowStore\"}}}");
        DDNAManager.engageImageKenoLobby(1000, 3, 0, false);
        awaitGameLines(2);
        // Clearing the log lets the second call be checked on its own.
        ShadowLog.clear();
        // An unparsable campaigns file makes the engage answer fail.
        campaigns("not JSON");
        DDNAManager.engageImagePokerLobby(1000, 3, 0, false);
        awaitGameLines(2);
        // The extra wait and idle give any late action a chance to appear before the final check.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("setWaitingForDDNA(true)", "setWaitingForDDNA(false)"), gameLines());
    }

    @Test
    public void messageOpensTheDialogAndImageIsShown() throws Exception {
        // With a heading and a message, an alert is shown, and the GiveBells action is expected
        // once its positive button is clicked.
        campaigns("{\"lobbyNews\": {\"heading\": \"News\", \"message\": \"Free bells\","
                + " \"parameters\": {\"action\": \"GiveBells\", \"virtualCurrencyAmount\": 5}}}");
        DDNAManager.engageImage("lobbyNews", 1000, 3, 0, false);
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("News", ((TextView) alert.findViewById(com.facebook.R.id.alertTitle)).getText().toString());
        assertEquals("Free bells", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> gameLines().contains("addBells(5, DeltaDNA, false)"));

        File banner = new File("target/banner.png");
        // Writes a real 40 by 20 PNG under target so that the image campaign can load it from a
        // file URL.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", banner);
        campaigns("{\"lobbyImage\": {\"image\": {\"url\": \"" + banner.toURI() + "\"}}}");
        DDNAManager.engageImage("lobbyImage", 1000, 3, 0, false);
        // Any dialog other than the alert is taken to be the image dialog.
        await(() -> ShadowDialog.getLatestDialog() != alert);
        Dialog image = ShadowDialog.getLatestDialog();
        assertTrue(image.isShowing());
        // The image dialog holds an ImageView as its first content child.
        assertTrue(((FrameLayout) image.findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);
    }

    @Test
    public void actionsTellTheGame() throws Exception {
        // Each case gives the action, its parameters as lenient JSON, and the single Game line
        // expected, or null for none. GiveVB with 0 sends nothing and Jackpot is not acted on,
        // while acquisitionChannel replaces DeltaDNA as the source.
        String[][] cases = {
                {"ShowStore", "{}", "showCreditsTab()"},
                {"GiveECoins", "{virtualCurrencyAmount: 7, acquisitionChannel: Promo}", "addCredits(0, 0, 7, 0, Promo, false)"},
                {"GiveUCoins", "{virtualCurrencyAmount: 8}", "addCredits(8, 0, 0, 0, DeltaDNA, false)"},
                {"GiveBells", "{virtualCurrencyAmount: 9}", "addBells(9, DeltaDNA, false)"},
                {"GiveVB", "{virtualCurrencyAmount: 3}", "addVegasBucks(3, DeltaDNA, false)"},
                {"GiveVB", "{virtualCurrencyAmount: 0}", null},
                {"GiveProduct", "{productID: p1}", "awardPurchase(p1, false)"},
                {"GiveProductLikeCash", "{productID: p1}", "awardPurchase(p1, true)"},
                {"BuyProduct", "{productID: p2}", "buyProduct(p2)"},
                {"ShowQoD", "{}", "transitionToScene(QoD)"},
                {"Jackpot", "{}", null},
        };
        for (String[] c : cases) {
            ShadowLog.clear();
            DDNAManager.handleDDNAAction(c[0], new JSONObject(c[1]));
            // The action name is the assertion message, so a failure names its case.
            assertEquals(c[0], c[2] == null ? List.of() : List.of(c[2]), gameLines());
        }

        // TesterCapital gives 90000000 as the first credit amount and 400 bells, both with source
        // Tester.
        List<String> capital = List.of("addCredits(90000000, 0, 0, 0, Tester, false)", "addBells(400, Tester, false)");
        ShadowLog.clear();
        DDNAManager.handleDDNAAction("TesterCapital", new JSONObject());
        assertEquals(capital, gameLines());
        // With a saved phone number, TesterCapital also adds 40000 store points to that number.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("phoneNumber", "5550100").commit();
        ShadowLog.clear();
        DDNAManager.handleDDNAAction("TesterCapital", new JSONObject());
        List<String> withPoints = new ArrayList<>(capital);
        withPoints.add("incrementStorePoints(5550100, 40000)");
        assertEquals(withPoints, gameLines());
    }

    @Test
    public void dialogTextScalesWithDeviceWidth() throws Exception {
        // Each pair is a screen width in dp and the expected title size in sp: 320 gives 18, 580
        // gives 21 and 800 gives 24.
        String[][] cases = {{"w320dp-h640dp-port", "18"}, {"w580dp-h900dp-port", "21"}, {"w800dp-h1280dp-port", "24"}};
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers(c[0]);
            DDNAManager.showDDNAMessage(new JSONObject("{heading: Hi, message: Hello, parameters: {action: ShowStore}}"));
            TextView title = ShadowDialog.getLatestDialog().findViewById(com.facebook.R.id.alertTitle);
            // getTextSize returns pixels, so the expected sp is converted with the device's
            // display metrics.
            float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(c[1]), title.getResources().getDisplayMetrics());
            assertEquals(c[0], sp, title.getTextSize(), 0.01);
        }
    }
}
