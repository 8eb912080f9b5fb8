/*
 * Reads device, network and package details, and every getter returns a non-null string. Most
 * getters wrap their read in orEmpty, which turns a null value or any Throwable, such as a
 * SecurityException when a permission is missing, into an empty string. It prints the stack trace
 * only when Joke.EldaVexDebug is set. Each getInstance call creates a new wrapper around the given
 * Context.
 */
package com.telrivik.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.telrivik.Joke;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * 读取设备信息。Android 拒绝给出（缺少权限）或给出 null 的值一律返回空串。
 */
public class PhoneInformationUtil {

    private final Context context;

    private PhoneInformationUtil(Context context) {
        this.context = context;
    }

    public static PhoneInformationUtil getInstance(Context context) {
        return new PhoneInformationUtil(context);
    }

    /**
     * Catching Throwable rather than Exception also absorbs errors such as NoSuchMethodError, so
     * callers can concatenate the results without checks.
     */
    private static String orEmpty(Callable<String> reader) {
        try {
            String value = reader.call();
            return value == null ? "" : value;
        } catch (Throwable e) {
            if (Joke.EldaVexDebug) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * The cast result is not checked: if the service is absent, the callers' lambdas throw
     * NullPointerException, which orEmpty turns into "".
     */
    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getAndroidID() {
        return orEmpty(() -> Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID));
    }

    public String getIMEI() {
        return orEmpty(() -> telephony().getDeviceId());
    }

    public String getPhoneNum() {
        return orEmpty(() -> telephony().getLine1Number());
    }

    public String getLocalMacAddress() {
        return orEmpty(() -> ((WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress());
    }

    // 当前时间，格式 yyyy-MM-dd HH:mm:ss
    public String getTime() {
        // This getter is not wrapped in orEmpty. Locale.US keeps the digits ASCII whatever the
        // device language, and the time is in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // 手机型号
    public String getProduct() {
        return orEmpty(() -> Build.MODEL);
    }

    // 屏幕尺寸，宽x高（像素）
    public String getDisplayMetrics() {
        return orEmpty(() -> {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // For example, a screen 1080 pixels wide and 1920 high gives "1080x1920".
            return dm.widthPixels + "x" + dm.heightPixels;
        });
    }

    public String getMANUFACTURER() {
        return orEmpty(() -> Build.MANUFACTURER);
    }

    // android 版本
    public String getDeviceSoftwareVersion() {
        return orEmpty(() -> Build.VERSION.RELEASE);
    }

    public String getLanguage() {
        return orEmpty(() -> Locale.getDefault().getLanguage());
    }

    /**
     * @return 包名、版本名、版本号
     */
    public String[] getPackInfo(Activity activity) {
        // After a failure, any slot not yet filled stays "". For example, an unknown package
        // leaves all three empty. versionCode is an int, so it is read without orEmpty.
        String[] packInfo = {"", "", ""};
        try {
            PackageInfo info = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0);
            packInfo[0] = orEmpty(() -> info.packageName);
            packInfo[1] = orEmpty(() -> info.versionName);
            packInfo[2] = String.valueOf(info.versionCode);
        } catch (Throwable e) {
            if (Joke.EldaVexDebug) {
                e.printStackTrace();
            }
        }
        return packInfo;
    }
}
