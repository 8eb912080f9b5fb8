/*
 * Carries out the static Joke calls: it checks arguments, copies init values into AppInfo statics
 * and hands device data, purchase requests and fee records to JokeLogCenter. All state is static:
 * activity must be set before initialLogCenter, curChargeTb keeps the latest charge table for the
 * callbacks in JokeManager, and isChargeing turns away new charges while set. Problems come back
 * as message strings, not exceptions.
 */
package com.telrivik;

import android.app.Activity;
import android.util.Log;

import com.telrivik.util.PhoneInformationUtil;
import com.k1o1.pppack.JokeLogCenter;

import java.util.Hashtable;
import java.util.UUID;

public class EldaVex {

	/**
	 * Set by Joke.initCenter and read by AppInfo, initialLogCenter and the database setup in
	 * JokeManager.
	 */
	public static Activity activity = null;

	// 会用到的一些flag
	public static Hashtable chargeTable = new Hashtable<String, Object>(); // chargeId 对应的购买数据
	/**
	 * Set by charge; JokeManager.startCharge clears it when its charge attempt throws.
	 */
	public static boolean isChargeing = false; // 是否正在购买
	public static boolean initStatus = false;

	public static Hashtable curChargeTb;// 当前购买数据

	public static EldaVex getInstance() {
		return new EldaVex();
	}

	/**
	 * Reads pack info from activity before any check, even the channelId one, and needs at least
	 * three elements. Returns "true" also when initStatus is already set, without redoing setup; a
	 * null userId or the text "null", which the two-argument Joke.initCenter passes, becomes "".
	 */
	public String initialLogCenter(String channelId, String paramUserId) {
		System.out
				.printf("___________________Array[0]_____1____________________________%s",
						channelId);
		PhoneInformationUtil phoneUtil = PhoneInformationUtil
				.getInstance(activity);
		String[] Array = phoneUtil.getPackInfo(activity);
		String mpackInfo1 = Array[1];
		System.out
				.printf("___________________Array[1]__________________________________%s",
						Array[2]);
		String isInit = "true";
		// 判断是否重新初始化
		if (!initStatus) {
			// 判断必须条件
			if (channelId == null || channelId.length() == 0) {
				return "please input the channelId";
			} else {
				// 区分用户ID有无
				if (paramUserId == null || paramUserId.equals("null")) {
					paramUserId = "";
				}

				// 如果uuid为空，重新生成
				if (AppInfo.uuid == null || AppInfo.uuid.length() == 0) {
					AppInfo.uuid = UUID.randomUUID().toString();
				}
				// 获得参数
				AppInfo.channelId = channelId;
				AppInfo.userId = paramUserId;
				// Must precede getAppInfo, which writes gameVersion as its last field.
				AppInfo.gameVersion = mpackInfo1;
				// 获得AppInfo
				AppInfo appInfo = AppInfo.getInstance();
				// An empty string from a failed getAppInfo is still forwarded.
				String appInfoData = appInfo.getAppInfo();
				if (Joke.EldaVexDebug) {
					Log.i("JNIMsg", appInfoData);
				}
				JokeLogCenter.getInstance().initialCenter(appInfoData,
						paramUserId);
			}
		}
		return isInit;
	}

	public String charge(Hashtable chargeTb) {
		String str = "";
		// curChargeTb is replaced before the checks, so a rejected table also replaces it; a null
		// table throws on get and the method returns "".
		try {
			// 将charge数据保存在全局for后期callback使用
			curChargeTb = chargeTb;
			// 判断参数是否合法
			if (chargeTb.get("iapName") == null
					|| chargeTb.get("price") == null
					|| chargeTb.get("currency") == null) {
				return "the params is wrong!";
			}
			// 判断是否在充值队列中
			if (isChargeing) {
				if (Joke.EldaVexDebug) {
					Log.i("JNIMsg", "charging now....");
				}
				str = "charging now....";
			} else {
				isChargeing = true;
				// 区分用户号有无，无则为空串
				String userId = "";
				if (chargeTb.get("userId") != null) {
					userId = chargeTb.get("userId").toString();
				}
				// 获得参数
				String price = chargeTb.get("price").toString();
				String iapName = chargeTb.get("iapName").toString();
				String currency = chargeTb.get("currency").toString();
				// 合成chargeInfo,数据格式：userId&iapName&price&currency
				String chargeInfo = userId + "&" + iapName + "&" + price + "&"
						+ currency;
				if (Joke.EldaVexDebug) {
					Log.i("JNIMsg", "chargeInfo:" + chargeInfo);
				}
				JokeLogCenter.getInstance().startCharge(chargeInfo);
			}
		} catch (Throwable e) {
			if (Joke.EldaVexDebug) {
				e.printStackTrace();
				Log.i("JNIMsg", e.toString());
			}
		}
		return str;
	}

	/**
	 * Validated like charge plus feeName, but leaves isChargeing and curChargeTb alone; returns ""
	 * on success and on any throw.
	 */
	public String sendFeeRecord(Hashtable feeTable) {
		String str = "";
		try {
			// 判断参数是否合法
			if (feeTable.get("iapName") == null
					|| feeTable.get("feeName") == null
					|| feeTable.get("price") == null
					|| feeTable.get("currency") == null) {
				return "the params is wrong!";
			}
			String userId = "";
			if (feeTable.get("userId") != null) {
				userId = feeTable.get("userId").toString();
			}
			String iapName = feeTable.get("iapName").toString();
			String feeName = feeTable.get("feeName").toString();
			String price = feeTable.get("price").toString();
			String currency = feeTable.get("currency").toString();
			// 发送
			JokeLogCenter.getInstance().sendFeeRecord(userId, iapName, feeName,
					price, currency);
		} catch (Throwable e) {
			if (Joke.EldaVexDebug) {
				e.printStackTrace();
				Log.i("JNIMsg", e.toString());
			}
		}
		return str;
	}

	public static void confirmCharge() {
		JokeLogCenter.confirmCharge();
	}

}
