/*
 * Robolectric tests that start the SDK through Joke.initCenter on a real Activity before each
 * test. They then check what the player sees: toasts holding a JSON result, dialogs, started
 * activities and JNIMsg log lines. Results arrive through the main looper, so shownResult idles it
 * before reading the latest toast. Billing answers unpaid unless a test sets
 * JokeLogCenter.answerPaidForTest. tearDown resets that flag and Joke.EldaVexDebug because both
 * are static and would carry into the next test.
 */
package com.telrivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.k1o1.pppack.JokeLogCenter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Hashtable;
import java.util.Locale;

/**
 * Drives the SDK as a game does, through Joke on a real Activity, and reads what the player sees.
 */
@RunWith(RobolectricTestRunner.class)
public class JokeTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gives versionName the known value "2.5", which the gameVersion and login checks expect.
        shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).versionName = "2.5";
        // initCenter returns "true" on success and an error text otherwise, as the empty channel
        // case below shows.
        assertEquals("true", Joke.initCenter(activity, "ch01", "u1"));
    }

    @After
    public void tearDown() {
        JokeLogCenter.answerPaidForTest = false;
        Joke.EldaVexDebug = false;
    }

    private static Hashtable<String, String> table(String... keysAndValues) {
        Hashtable<String, String> table = new Hashtable<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            table.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return table;
    }

    private static String charge() {
        return Joke.charge(table("iapName", "gem", "price", "6", "currency", "CNY"));
    }

    private static JSONObject shownResult() throws Exception {
        // Idling is required: the toast is made by the main-looper handler, not by the charge call
        // itself.
        shadowOf(Looper.getMainLooper()).idle();
        return new JSONObject(ShadowToast.getTextOfLatestToast());
    }

    // Whether the log-center was handed this fee record (userId&iapName&feeName&price&currency);
    // the stand-in logs it in debug builds.
    private static boolean feeRecordSent(String record) {
        // Only debug builds log these lines, so callers set Joke.EldaVexDebug first.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JNIMsg")) {
            if (item.msg.equals("sendFeeRecord:" + record)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initCenterSetsTheSessionValues() throws Exception {
        assertEquals("ch01", AppInfo.channelId);
        assertEquals("u1", AppInfo.userId);
        assertEquals("2.5", AppInfo.gameVersion);
        JSONObject order = new JSONObject(AppInfo.requestOrder);
        assertEquals("ch01", order.getString("cid"));
        // Under the test's default locale the order carries "en"; chineseIsSentAsCn covers the
        // Chinese case.
        assertEquals("en", order.getString("lang"));
        assertEquals("please input the channelId", Joke.initCenter(activity, ""));
    }

    @Test
    public void chineseIsSentAsCn() throws Exception {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.CHINA);
        try {
            Joke.initCenter(activity, "ch01");
            assertEquals("cn", new JSONObject(AppInfo.requestOrder).getString("lang"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void loginInfoCarriesChannelAndPackInfo() {
        String login = AppInfo.getInstance().getLoginInfo();
        // Field a joins the channel id and "1.0" with "$$". Field q joins the package name, "0",
        // versionName "2.5", "0" and more with "-". The string ends with an empty s field.
        assertTrue(login, login.startsWith("a=ch01$$1.0&b="));
        assertTrue(login, login.contains("&q=" + activity.getPackageName() + "-0-2.5-0-"));
        assertTrue(login, login.endsWith("&s="));
        assertFalse(login, login.contains(" "));
    }

    @Test
    public void unpaidChargeEndsAndTheNextOneRuns() throws Exception {
        // An unpaid charge returns "" at once and shows status -1 later. The second call
        // succeeding shows that the first one released the charging flag.
        assertEquals("", charge());
        assertEquals("-1", shownResult().getString("status"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", charge());
        assertEquals("-1", shownResult().getString("status"));
    }

    @Test
    public void chargeIsRefusedWhileOneRunsOrWithoutPrice() throws Exception {
        assertEquals("", charge());
        // A second call made before the looper runs the first result is refused, because the
        // message that clears the flag has not run yet.
        assertEquals("charging now....", charge());
        shownResult();
        assertEquals("the params is wrong!", Joke.charge(table("iapName", "gem", "currency", "CNY")));
    }

    @Test
    public void paidChargeIsStoredUntilConfirmed() throws Exception {
        JokeLogCenter.answerPaidForTest = true;
        Joke.EldaVexDebug = true;
        charge();
        assertEquals("0", shownResult().getString("status"));
        // The paid answer is also sent as a fee record, with iapName in the feeName slot.
        assertTrue(feeRecordSent("&gem&gem&6&CNY"));
        // The stored record is shown instead of a new purchase.
        charge();
        JSONObject stored = shownResult();
        assertEquals("1", stored.getString("status"));
        assertEquals("gem", stored.getJSONObject("receipt").getJSONObject("iapData")
                .getJSONObject("0").getString("iapName"));
        Joke.confirmCharge();
        JokeLogCenter.answerPaidForTest = false;
        charge();
        assertEquals("-1", shownResult().getString("status"));
    }

    @Test
    public void syncedRecordsAreStoredAndShown() throws Exception {
        charge();
        shownResult();
        // Status 1, then 0, then two records joined by "&1", each with four fields joined by "&0".
        // Here they are gem, 6, CNY, x and coin, 3, USD, y.
        JokeManager.dataSynchronizeBack("1@0@gem&06&0CNY&0x&1coin&03&0USD&0y");
        assertEquals("2", shownResult().getJSONObject("receipt").getString("iapNum"));
        charge();
        JSONObject stored = shownResult().getJSONObject("receipt").getJSONObject("iapData");
        // Records keep their synced order, so the second one, coin, is under key "1".
        assertEquals("coin", stored.getJSONObject("1").getString("iapName"));
        Joke.confirmCharge();
    }

    @Test
    public void shortOrUnknownCallbacksShowTheError() throws Exception {
        charge();
        shownResult();
        // A record with three fields, instead of the five the billing answer sends, gives status
        // -2, as does the unknown leading code 9 below.
        JokeManager.chargeBack(1, "9", "gem&06&0CNY");
        assertEquals("-2", shownResult().getString("status"));
        JokeManager.dataSynchronizeBack("9@0@x");
        assertEquals("-2", shownResult().getString("status"));
    }

    @Test
    public void feeLogNeedsEveryKey() {
        Joke.EldaVexDebug = true;
        assertEquals("", Joke.sendFeeLog(table("iapName", "gem", "feeName", "f1",
                "price", "6", "currency", "CNY")));
        assertTrue(feeRecordSent("&gem&f1&6&CNY"));
        assertEquals("the params is wrong!", Joke.sendFeeLog(table("iapName", "gem",
                "price", "6", "currency", "CNY")));
    }

    @Test
    public void purchasePageOpensAndCancelRemovesTheCharge() throws Exception {
        charge();
        shownResult();
        // A leading 0 with run number r1 and a url opens the purchase page. The charge stays in
        // EldaVex.chargeTable under r1 until cancelChargeBack removes it.
        JokeManager.dataSynchronizeBack("0@0@r1@0@http://localhost/pay");
        shownResult();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The channel id is added as pid, the run number as runNumber and the iapName as
        // chargePoint, followed by more parameters.
        assertTrue(intent.getDataString(), intent.getDataString()
                .startsWith("http://localhost/pay?pid=ch01&runNumber=r1&chargePoint=gem&"));
        assertTrue(EldaVex.chargeTable.containsKey("r1"));
        JokeManager.cancelChargeBack("r1");
        assertFalse(EldaVex.chargeTable.containsKey("r1"));
        // A release build writes no device ids or purchase data to the log.
        assertTrue(ShadowLog.getLogsForTag("JNIMsg").isEmpty());
    }

    @Test
    public void viewsAreShownAndLoadingStops() {
        // showView, postMsg and stopLoadingView only post messages; each idle runs them before the
        // dialog is checked.
        JokeManager.showView("hello");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        JokeManager.postMsg(0, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        JokeManager.stopLoadingView();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
