/*
 * Builds two '&'-joined strings that describe the device and install from PhoneInformationUtil
 * readings and shared static fields, and keeps the latest readings in public statics that EldaVex
 * and JokeManager read. EldaVex.initialLogCenter sets channelId, userId and gameVersion and then
 * calls getAppInfo, which also writes requestOrder as a JSON string. getLoginInfo writes a keyed
 * a=...&b=... variant and stores the joined package info in packInfo. Both methods start from
 * EldaVex.activity, and any throw makes them return the empty string.
 */
package com.telrivik;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.telrivik.util.PhoneInformationUtil;

import org.json.JSONObject;

public class AppInfo {
    /**
     * Leads both strings, becomes "cid" in requestOrder and is the pid query value in
     * JokeManager's purchase link.
     */
    public static String channelId = "";
    /**
     * Overwritten by each getAppInfo or getLoginInfo call with pu.getIMEI(); JokeManager sends it
     * as id1.
     */
    public static String imei = "";
    public static String packInfo = "";
    /**
     * EldaVex.initialLogCenter fills this with a random UUID only while it is empty, so it keeps
     * its value across later inits.
     */
    public static String uuid = "";
    public static String gameServer="0";

    private Activity activity;
    private Context context;

    public static String isRoot = "0";// root

    //sdk版本号
    public static String sdkVersion = "1.0";
    public static String userId = "";


    /**
     * Refreshed by both builders; JokeManager sends it as id2 and getAppInfo puts it under "mac".
     */
    public static String macAddress = "";//mac地址
    public static String chargeId = "";
    public static String gameVersion = "";

    /**
     * JSON built in getAppInfo; if that build throws, the value from the previous call stays.
     */
    public static String requestOrder = "";

    public static AppInfo getInstance() {
        return new AppInfo();
    }

    /**
     * Builds the '&'-joined device string. It also refreshes the static imei, macAddress and
     * requestOrder. On any failure before the join it returns the empty string.
     */
    public String getAppInfo() {
        String appinfo = "";
        try {
            // EldaVex.activity must be set first. If it is null, this line throws and the
            // method returns "".
            activity = EldaVex.activity;
            context = activity.getApplicationContext();
            PhoneInformationUtil pu = PhoneInformationUtil.getInstance(context);

            String androidId = pu.getAndroidID();
            imei = pu.getIMEI();
            String phone = pu.getPhoneNum();//电话
            String wifiAddr = pu.getLocalMacAddress();//mac地址
            macAddress = wifiAddr;
            // The device string carries an empty userId; the static userId is left as it is.
            String userId = "";
            String curTime = pu.getTime();
            String type = "0";
            String money = "";
            String moneyType = "";
            String moneyChannel = "";


            String product = pu.getProduct();// 手机型号
            String displayMetrics = pu.getDisplayMetrics();//屏幕尺寸
            String manufacturer = pu.getMANUFACTURER();// 生产商
            String softwareVersion = pu.getDeviceSoftwareVersion();// android 版本


            String lang = pu.getLanguage();// 系统语言

            // Only a "zh" language, in any case, maps to "cn"; e.g. "ZH" gives "cn" and "fr" gives
            // "en". A null language throws here and the method returns "".
            if (lang.equalsIgnoreCase("zh")) {
                lang = "cn";
            } else {
                lang = "en";
            }

            String[] packinfo_array = pu.getPackInfo(activity);

            // getPackInfo must return at least three elements; e.g. {"a","b","c"} gives
            // "a-0-b-0-c", and fewer elements throw so the method returns "". EldaVex reads
            // element 1 of the same array as gameVersion.
            String packInfoStr = packinfo_array[0] + "-0-" + packinfo_array[1] + "-0-" + packinfo_array[2];
            String empty = "";

            String separator = "&";

            // Fields are positional, 20 in all: product, displayMetrics and manufacturer share
            // field 14 through "$$", and androidId appears as fields 5 and 18. No value is
            // escaped, so an '&' inside any reading shifts every later field.
            appinfo = channelId + separator + sdkVersion + separator + imei + separator + isRoot + separator + androidId + separator + phone + separator + wifiAddr + separator + userId + separator + curTime + separator + type + separator + money + separator + moneyType + separator + moneyChannel + separator + product + "$$" + displayMetrics + "$$" + manufacturer + separator + softwareVersion + separator + lang + separator + packInfoStr + separator + androidId + separator + empty + separator + gameVersion;
            // A failure in this inner block leaves requestOrder unchanged but still returns the
            // string already built.
            try {
                JSONObject orderInfoJson = new JSONObject();
                orderInfoJson.put("cid", channelId);
                orderInfoJson.put("ua", "iphone");
                orderInfoJson.put("ver", "");
                orderInfoJson.put("cydia", "0");
                orderInfoJson.put("lang", lang);
                orderInfoJson.put("version", gameVersion);
                orderInfoJson.put("mac", macAddress);
                orderInfoJson.put("udid", imei);

                requestOrder = orderInfoJson.toString();
            } catch (Exception ex) {

            }


        } catch (Throwable e) {
            if (Joke.EldaVexDebug) {
                e.printStackTrace();
            }
        }
        return appinfo;
    }

    /**
     * Builds the keyed login string from the same readings as getAppInfo, without the screen,
     * maker and game-version fields, and refreshes imei, macAddress and packInfo. Returns "" if
     * anything throws.
     */
    public String getLoginInfo() {
        String loginInfo = "";
        try {
            activity = EldaVex.activity;
            context = activity.getApplicationContext();
            PhoneInformationUtil pu = PhoneInformationUtil.getInstance(context);
            WifiManager wm = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            wm.getConnectionInfo();

            String androidId = pu.getAndroidID();
            imei = pu.getIMEI();//唯一标识
            String phone = pu.getPhoneNum();//电话号码
            String wifiAddr = pu.getLocalMacAddress();//mac
            macAddress = wifiAddr;
            String userId = "";
            String curTime = pu.getTime();
            String type = "0";
            String money = "";
            String moneyType = "";
            String moneyChannel = "";
            String product = pu.getProduct();
            String softwareVersion = pu.getDeviceSoftwareVersion();//android 版本
            String lang = pu.getLanguage();
            // String.join takes any element count, unlike the fixed three in getAppInfo; e.g.
            // {"a","b"} gives "a-0-b".
            packInfo = String.join("-0-", pu.getPackInfo(activity));


            String separator = "&";

            // Keys a and b each hold two values joined by "$$"; lang goes in raw here, not mapped
            // to cn or en, and s is left empty.
            loginInfo = "a=" + channelId + "$$" + sdkVersion + separator + "b="
                    + imei + "$$" + isRoot + separator + "c=" + androidId + separator
                    + "d=" + phone + separator + "e=" + wifiAddr
                    + separator + "f=" + userId + separator + "g="
                    + curTime + separator + "h=" + type + separator + "i=" + money + separator + "j="
                    + moneyType + separator + "k=" + moneyChannel + separator + "n=" + product
                    + separator + "0=" + softwareVersion + separator + "p="
                    + lang + separator + "q=" + packInfo + separator + "r="
                    + androidId + separator + "s=";

            // replaceAll treats " " as a regex matching each space, and only spaces are encoded,
            // e.g. "Pixel 7" becomes "Pixel%207".
            loginInfo = loginInfo.replaceAll(" ", "%20");

        } catch (Throwable e) {
            if (Joke.EldaVexDebug) {
                e.printStackTrace();
            }
        }
        return loginInfo;
    }

}
