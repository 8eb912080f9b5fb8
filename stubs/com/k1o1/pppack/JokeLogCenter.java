/*
 * Stand-in for the Java face of the native log-center and billing library that the SDK was
 * built against. That library and its server can't be had here. This plain replacement calls
 * the SDK back through JokeManager's static methods as the library does, and its billing always
 * answers unpaid: only a test's own call may set answerPaidForTest.
 */
package com.k1o1.pppack;

import android.util.Log;

import com.telrivik.Joke;
import com.telrivik.JokeManager;

public class JokeLogCenter {

    // 购买结果：2 为成功，此值为未付款
    private static final int UNPAID = 0;
    private static final int PAID = 2;

    // Only a test sets this.
    public static boolean answerPaidForTest = false;

    private static final JokeLogCenter instance = new JokeLogCenter();
    // 最近一次购买信息，格式：userId&iapName&price&currency
    private static String lastChargeInfo = "";
    private static int orderCount = 0;

    public static JokeLogCenter getInstance() {
        return instance;
    }

    public void initialCenter(String appInfo, String userId) {
        if (Joke.EldaVexDebug) {
            Log.i("JNIMsg", "initialCenter:" + appInfo + " userId:" + userId);
        }
        JokeManager.initial();
    }

    public void startCharge(String chargeInfo) {
        lastChargeInfo = chargeInfo;
        JokeManager.startCharge(chargeInfo);
    }

    public void charge(String chargeInfo) {
        lastChargeInfo = chargeInfo;
        orderCount++;
        answer(String.valueOf(orderCount));
    }

    public void heart(String runNumber) {
        answer(runNumber);
    }

    // 回传购买结果，记录格式：iapName&0price&0currency&0information&0feeName
    private void answer(String orderId) {
        String[] info = lastChargeInfo.split("&", -1);
        String record = info[1] + "&0" + info[2] + "&0" + info[3] + "&0order" + orderId
                + "&0" + info[1];
        JokeManager.chargeBack(answerPaidForTest ? PAID : UNPAID, orderId, record);
    }

    public void sendFeeRecord(String userId, String iapName, String feeName,
                              String price, String currency) {
        if (Joke.EldaVexDebug) {
            Log.i("JNIMsg", "sendFeeRecord:" + userId + "&" + iapName + "&" + feeName + "&"
                    + price + "&" + currency);
        }
    }

    public static void confirmCharge() {
        JokeManager.confirmCharge();
    }
}
