/*
 * Turns purchase results and server sync data into JSON receipt messages and posts them, tagged by
 * an int type, to the Handler that initial creates. startCharge first looks for stored records in
 * JokeDbManager and replays them instead of starting a charge; chargeBack, dataSynchronizeBack and
 * cancelChargeBack receive results and update the store, EldaVex.chargeTable and the fee log.
 * initial must run before messages can be delivered, and startCharge before the callbacks, because
 * it creates dbManager and errResult. Records are separated by "&1" and fields by "&0";
 * confirmCharge clears the store.
 */
package com.telrivik;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telrivik.db.JokeDbManager;
import com.k1o1.pppack.JokeLogCenter;

import java.util.Random;

import org.json.JSONObject;

/**
 * IAP 管理类
 */
public class JokeManager {

    // 向界面发送消息的Handler
    public static Handler mHandler = null;


    // 出错时返回的结果对象
    private static JSONObject errResult = null;

    // 存储IAP信息的数据库管理类
    private static JokeDbManager dbManager = null;


    /**
     * @description 初始化界面管理及Handler
     */
    public static void initial() {
        // The view manager is initialized on every call, but the Handler is created once;
        // JokeViewManager must be a Handler for this assignment.
        JokeViewManager.initial();

        if (mHandler == null) {
            mHandler = new JokeViewManager();
        }

    }

    /**
     * @description 开始购买：本地库有未确认的记录时直接返回，否则发起购买
     * @param chargeInfo
     *            购买信息
     */
    public static void startCharge(String chargeInfo) {
        // Type 0 goes out before the stored-record check, on every path.
        postMsg(0, null, null);

        // 初始化出错结果
        if (errResult == null) {
            // Built once and reused for every failure message as {"status":"-2"}.
            errResult = new JSONObject();
            try {
                errResult.put("status", "-2");
            } catch (Throwable e) {
                if (Joke.EldaVexDebug) {
                    e.printStackTrace();
                    Log.i("JNIMsg", e.toString());
                }
            }
        }
        try {
            if (dbManager == null) {
                // Created lazily from EldaVex.activity, so initCenter must have run; chargeBack
                // and confirmCharge use it without creating it.
                dbManager = new JokeDbManager(EldaVex.activity);
            }
            // A non-null, non-empty result blocks a new charge: it is replayed as type 4, or
            // errResult goes out as type 1 if conversion fails.
            String iapInfoData = dbManager.getIapData();

            // 本地库有记录
            if (iapInfoData != null && iapInfoData.length() != 0) {
                if (Joke.EldaVexDebug) {
                    Log.i("JNIMsg", "startCharge 1");
                }
                String result = infoFromDb(iapInfoData);
                if (result.length() == 0) {
                    postMsg(1, null, errResult.toString());
                } else {
                    postMsg(4, null, result);
                }
            } else {// 本地库无记录，发起购买
                if (Joke.EldaVexDebug) {
                    Log.i("JNIMsg", "startCharge 2");
                }
                // Only this path starts a new charge.
                JokeLogCenter.getInstance().charge(chargeInfo);
            }
        } catch (Throwable e) {
            if (Joke.EldaVexDebug) {
                e.printStackTrace();
                Log.i("JNIMsg", "startCharge 3");
            }
            // Clearing the flag after an error lets the next charge call through.
            postMsg(1, null, errResult.toString());
            EldaVex.isChargeing = false;
        }

    }

    /**
     * @description 把本地库里的记录转为JSON结果
     * @param str
     *            本地库数据，记录以"&1"分隔，字段以"&0"分隔
     * @return JSON串，出错时为空串
     */
    private static String infoFromDb(String str) {

        // E.g. "a&0b&0c&0d&1e&0f&0g&0h" splits into two records, giving iapData keys "0" and "1".
        // A record with fewer than four fields throws inside the inner try and is skipped while i
        // still advances, so "x&1a&0b&0c&0d" yields only key "1"; an empty string yields empty
        // iapData.
        String[] iapInfoArray = str.split("&1");
        int iapNum = iapInfoArray.length;
        JSONObject receipt = new JSONObject();
        JSONObject iapData = new JSONObject();
        JSONObject receiptCenter = new JSONObject();
        String status = "1";
        try {
            for (int i = 0; i < iapNum; i++) {
                String sigleIapInfo = iapInfoArray[i];
                String iapInfo[] = sigleIapInfo.split("&0");
                JSONObject jo = new JSONObject();
                try {
                    jo.put("iapName", iapInfo[0]);
                    jo.put("price", iapInfo[1]);
                    jo.put("currency", iapInfo[2]);
                    jo.put("information", iapInfo[3]);
                    iapData.put(String.valueOf(i), jo);
                } catch (Exception e) {
                }
            }
            receipt.put("iapNum", "1");
            receipt.put("iapData", iapData);
            receiptCenter.put("status", status);
            receiptCenter.put("receipt", receipt);
        } catch (Throwable e) {
            if (Joke.EldaVexDebug) {
                e.printStackTrace();
                Log.i("JNIMsg", "infoFromDb:" + e.toString());
            }
            // Only a failure of the outer puts lands here; skipped records do not.
            return "";
        }
        return receiptCenter.toString();
    }

    /**
     * Posts type 1 with no url or result.
     */
    public static void stopLoadingView() {
        postMsg(1, null, null);
    }

    /**
     * @description 购买结果回调
     * @param chargeStatus
     *            2 表示购买成功
     * @param chargeId
     *            购买ID
     * @param chargeInfo
     *            购买信息，字段以"&0"分隔
     */
    public static void chargeBack(int chargeStatus, String chargeId,
                                  String chargeInfo) {
        // Status becomes "0" when chargeStatus is 2 and "-1" otherwise, and the receipt is posted
        // as type 3. chargeInfo needs at least five "&0" fields, e.g. "gem&06&0CNY&0info&0fee"
        // gives iapName gem, price 6, currency CNY, information info and feeName fee; fewer fields
        // post errResult as type 3 and skip the fee record. A null id or info posts errResult as
        // type 1 instead.
        if (Joke.EldaVexDebug) {
            Log.i("JNIMsg", "======JAVA======chargeBack()");
        }
        if (chargeId == null || chargeInfo == null) {
            postMsg(1, null, errResult.toString());
        } else {
            if (Joke.EldaVexDebug) {
                Log.i("JNIMsg", chargeInfo);
            }
            String feeName = "";
            String iapName = "";
            String price = "";
            String currency = "";
            String status = "-1";
            // 购买成功则存入本地库
            if (chargeStatus == 2) {
                status = "0";

                // Stored before parsing, so a successful result is kept even if its fields are
                // malformed; relies on dbManager from startCharge.
                dbManager.insertIapInfo(chargeInfo);

            }
            JSONObject receiptCenter = new JSONObject();
            try {
                JSONObject receipt = new JSONObject();
                JSONObject data = new JSONObject();

                String iapInfo[] = chargeInfo.split("&0");
                JSONObject thisIap = new JSONObject();
                thisIap.put("iapName", iapInfo[0]);
                thisIap.put("price", iapInfo[1]);
                thisIap.put("currency", iapInfo[2]);
                thisIap.put("information", iapInfo[3]);
                feeName = iapInfo[4];
                data.put("0", thisIap);

                receipt.put("iapNum", "1");
                receipt.put("iapData", data);
                receiptCenter.put("status", status);
                receiptCenter.put("receipt", receipt);
            } catch (Throwable e) {
                if (Joke.EldaVexDebug) {
                    e.printStackTrace();
                }
                postMsg(3, null, errResult.toString());
                return;
            }
            // The receipt is posted before the fee record is sent, and only a successful charge
            // sends one.
            postMsg(3, null, receiptCenter.toString());
            // 购买成功则上传计费记录
            if (chargeStatus == 2) {
                // These values come from curChargeTb, set by EldaVex.charge, not from
                // chargeInfo. Only feeName comes from field 4 of chargeInfo.
                Object userIdObj = EldaVex.curChargeTb.get("userId");
                String userId = userIdObj != null ? userIdObj.toString() : "";
                iapName = EldaVex.curChargeTb.get("iapName").toString();
                price = EldaVex.curChargeTb.get("price").toString();
                currency = EldaVex.curChargeTb.get("currency").toString();
                JokeLogCenter.getInstance().sendFeeRecord(userId, iapName,
                        feeName, price, currency);
            }

        }
    }

    /**
     * @description 数据同步回调
     * @param str 以"@0@"分隔，首段为任务类型：0 打开购买地址，1 计费点数据
     */

    public static void dataSynchronizeBack(String str) {
        if (Joke.EldaVexDebug) {
            Log.i("JNIMsg", "======JAVA======dataSynchronizeBack()");
        }
        if (str == null) {
            postMsg(1, null, errResult.toString());
        } else {

            try {
                // E.g. strs ["0","R1","u1####u2"] posts a link built from u1 or u2, while ["1",
                // records] stores and posts the records.
                String[] strs = str.split("@0@");
                String taskType = strs[0];
                // A first segment that is not an integer throws NumberFormatException and the
                // outer catch posts errResult.
                switch (Integer.valueOf(taskType)) {
                    case 0: {
                        String runNumber = strs[1];
                        // Maps the run number to the current charge table so cancelChargeBack with
                        // the same id can drop it.
                        EldaVex.chargeTable.put(runNumber,
                                EldaVex.curChargeTb);
                        // 从多个地址中随机选一个
                        String urlString = strs[2];
                        String[] urlStrings = urlString.split("####");
                        Random rand = new Random();
                        // nextInt(length) picks each address with equal chance; an empty url
                        // segment still splits into one element.
                        int i = rand.nextInt(urlStrings.length);
                        String iapName = EldaVex.curChargeTb.get("iapName").toString();
                        String price = EldaVex.curChargeTb.get("price").toString();
                        String bizhong = EldaVex.curChargeTb.get("currency").toString();
                        // Values are appended without URL encoding, and id3 is left empty.
                        String log = urlStrings[i] + "?pid="
                                + AppInfo.channelId + "&runNumber="
                                + runNumber + "&chargePoint="
                                + iapName + "&chargeMoney=" + price
                                + "&bizhong=" + bizhong + "&id1="
                                + AppInfo.imei + "&id2="
                                + AppInfo.macAddress + "&id3=";
                        if (Joke.EldaVexDebug) {
                            Log.i("JNIMsg", log);
                        }
                        // Type 2 carries the link under "url" and no result; heart then runs with
                        // the same run number.
                        postMsg(2, log, null);
                        JokeLogCenter.getInstance().heart(runNumber);
                        break;
                    }
                    case 1: {
                        String iapInfoData = strs[1];
                        // 存入本地库
                        dbManager.insertIapInfo(iapInfoData);
                        String orderList[] = iapInfoData.split("&1");
                        try {
                            JSONObject allOrderJo = new JSONObject();
                            JSONObject receiptJo = new JSONObject();
                            JSONObject orderDataJo = new JSONObject();
                            // Unlike infoFromDb, a record with fewer than four fields aborts the
                            // whole loop and errResult is posted instead; iapNum here is the real
                            // record count, e.g. "2" for two records.
                            for (int i = 0; i < orderList.length; i++) {
                                String sigleOrderData = orderList[i];
                                String orderAttArray[] = sigleOrderData
                                        .split("&0");
                                JSONObject singleOrderJo = new JSONObject();
                                singleOrderJo.put("iapName", orderAttArray[0]);
                                singleOrderJo.put("price", orderAttArray[1]);
                                singleOrderJo.put("currency", orderAttArray[2]);
                                singleOrderJo.put("information",
                                        orderAttArray[3]);
                                orderDataJo.put(String.valueOf(i), singleOrderJo);
                            }
                            receiptJo.put("iapNum",
                                    String.valueOf(orderList.length));
                            receiptJo.put("iapData", orderDataJo);
                            allOrderJo.put("status", "1");
                            allOrderJo.put("receipt", receiptJo);
                            postMsg(1, null, allOrderJo.toString());
                        } catch (Throwable e) {
                            if (Joke.EldaVexDebug) {
                                e.printStackTrace();
                            }
                            postMsg(1, null, errResult.toString());
                        }
                        break;
                    }
                    // Any other task type posts errResult.
                    default: {
                        postMsg(1, null, errResult.toString());
                        break;
                    }
                }
            } catch (Throwable e) {
                if (Joke.EldaVexDebug) {
                    e.printStackTrace();
                    Log.i("JNIMsg", "======JAVA======dataSynchronizeBack() error");
                }
                postMsg(1, null, errResult.toString());
            }
        }
    }

    /**
     * @description 取消购买回调
     * @param chargeId
     *            购买ID
     */
    public static void cancelChargeBack(String chargeId) {
        if (Joke.EldaVexDebug) {
            Log.i("JNIMsg", "======JAVA======cancelChargeBack()");
        }
        // A null id is skipped; removing an id not in the table does nothing.
        if (chargeId != null) {
            try {
                if (Joke.EldaVexDebug) {
                    Log.i("JNIMsg", chargeId);
                }
                EldaVex.chargeTable.remove(chargeId);
            } catch (Throwable e) {
                if (Joke.EldaVexDebug) {
                    e.printStackTrace();
                    Log.i("JNIMsg",
                            "======JAVA======remove error: chargeId=" + chargeId);
                }
            }
        }
    }

    /**
     * @description 向界面发送消息
     * @param typeFlag
     *            消息类型
     * @param content
     *            地址，可为 null
     * @param result
     *            结果，可为 null
     */
    public static void postMsg(int typeFlag, String content, String result) {
        // Only non-null arguments enter the bundle, under "url" and "result", with typeFlag as
        // message.what. Any exception is swallowed, e.g. when mHandler is still null before
        // initial, so the message is silently dropped. Types posted here are 0, 1, 2, 3, 4 and 7.
        try {
            Message message = new Message();
            Bundle b = new Bundle();
            if (content != null) {
                b.putString("url", content);
            }
            if (result != null) {
                b.putString("result", result);
            }
            message.setData(b);
            message.what = typeFlag;
            mHandler.sendMessage(message);
        } catch (Exception e) {
        }
    }

    /**
     * Deleting the stored records lets the next startCharge start a real charge; needs dbManager
     * from startCharge.
     */
    public static void confirmCharge() {
        dbManager.removeIapInfo();
    }

    public static void showView(String str) {
        System.out
                .printf("________________________________wo yao view__2___________%s+++++++++++++++++++++++++++++++++++++",
                        str);

        // Type 7 carries str under "result" after printing it to stdout.
        postMsg(7, null, str);

    }
}
