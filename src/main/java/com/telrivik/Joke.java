package com.telrivik;

import android.app.Activity;

import java.util.Hashtable;

/**
 * Static entry points. Each call goes through a new EldaVex object, and all the state it
 * touches is static.
 */
public class Joke {
	/**
	 * Gates stack traces and Log.i output throughout the SDK. Off unless a debug build sets it, as
	 * that output carries device ids and purchase data.
	 */
	public static boolean EldaVexDebug = false;

	/**
	 * @description 传入 Activity 并初始化，不带用户ID
	 * @param activity
	 *            当前的 Activity
	 * @param channelId
	 *            渠道ID
	 * @return 初始化结果
	 */
	public static String initCenter(Object activity, String channelId) {
		// Throws ClassCastException if the argument is not an Activity. The literal "null" user ID
		// is treated as no user ID downstream.
		EldaVex.activity = (Activity) activity;
		return EldaVex.getInstance().initialLogCenter(channelId, "null");
	}

	/**
	 * @description 传入 Activity 并初始化，带用户ID
	 * @param activity
	 *            当前的 Activity
	 * @param channelId
	 *            渠道ID
	 * @param userId
	 *            用户ID
	 * @return 初始化结果
	 */
	public static String initCenter(Activity activity, String channelId,
			String userId) {
		EldaVex.activity = activity;
		return EldaVex.getInstance().initialLogCenter(channelId, userId);
	}

	/**
	 * @description 发起购买
	 * @param chargeTable
	 *            含 iapName、price、currency，可选 userId
	 * @return 出错信息，成功时为空串
	 */
	public static String charge(Hashtable chargeTable) {
		return EldaVex.getInstance().charge(chargeTable);
	}

	/**
	 * @description 上传计费记录
	 * @param feeTable
	 *            含 iapName、feeName、price、currency，可选 userId
	 * @return 出错信息，成功时为空串
	 */
	public static String sendFeeLog(Hashtable feeTable) {
		return EldaVex.getInstance().sendFeeRecord(feeTable);
	}

	/**
	 * @description 确认购买完成
	 */
	public static void confirmCharge() {
		EldaVex.getInstance().confirmCharge();
	}
}
