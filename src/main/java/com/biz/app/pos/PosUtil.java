/*
 * Starts an external terminal app through a fixed explicit component and turns its reply into a
 * stored payment record. pos sends a sign-in transaction while the static isLogin flag is false
 * and a consume transaction once setPosIsLogin(true) has been called, each under its own request
 * code. onActivityResult copies a fixed set of string extras into a map, fills a missing date and
 * saves the map as JSON under the caller's uuid only when the payment looks complete.
 * isExistsPosResult, getPosResult and removePosResult then read or drop that saved record by the
 * same uuid.
 */
package com.biz.app.pos;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.biz.application.BaseApplication;
import com.biz.base.BaseFragment;
import com.biz.util.GsonUtil;
import com.biz.util.LogUtil;
import com.biz.util.Maps;
import com.biz.util.SharedPreferencesUtil;
import com.biz.util.SysTimeUtil;
import com.biz.util.TimeUtil;
import com.biz.util.Utils;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class PosUtil {
    /**
     * Preferences file holding one JSON payment record per uuid key.
     */
    public static final String CONFIG_NAME = "pos_config";

    /**
     * Values sent in the transName extra to choose the terminal's transaction type.
     */
    private static final String TRANS_LOGIN = "签到";
    private static final String TRANS_VOID = "消费撤销";
    private static final String TRADE_QUERY_MENU = "交易查询";
    private static final String SCAN_VOID = "扫码撤销";
    private static final String TRANS_BALANCE = "余额查询";
    private static final String TRANS_REFUND = "退货";
    private static final String SCAN_REFUND = "扫码退货";
    private static final String TRANS_CONSUME = "消费";
    private static final String TRANS_REPRINT = "打印";
    private static final String TRANS_SETTLE = "结算";
    private static final String TRANS_SCANSALR = "扫码支付";

    /**
     * Request codes that come back as requestCode in the host's activity-result callback, so
     * callers can tell sign-in replies from payment replies.
     */
    public static final int RESULT_POS_LOGIN = 6003;
    public static final int RESULT_POS = 6002;

    /**
     * Process-wide and never persisted, so after a restart it is false and the next pos call sends
     * a sign-in until setPosIsLogin(true) is called again.
     */
    private static boolean isLogin;
    public static void setPosIsLogin(boolean isLogin){
        PosUtil.isLogin = isLogin;
    }

    public static boolean isPosAgent(){

            return false;

    }

	/**
	 * 未签到时先发起签到，已签到时发起消费
	 */
	public static void pos(BaseFragment fragment,long amount, String serialNo){

		Intent intent = new Intent();
		//为Intent设置包名和类名
		ComponentName cn = new ComponentName("com.landicorp.android.shouyinbao", "com.landicorp.android.shouyinbao.MainActivity");
		intent.setComponent(cn);		// 为intent设置组件
		// Signed in: request a payment for the given amount.
		if(isLogin) {
			// 支付
			intent.putExtra("transName", TRANS_CONSUME);												// 设置交易类型
			// Amount is sent as a 12-digit zero-padded string, e.g. 1234 becomes "000000001234".
			intent.putExtra("amount", getPrice(amount));
			// Appending the current millisecond time gives each attempt a distinct trace even when
			// serialNo repeats.
			String trace = serialNo+"_"+System.currentTimeMillis();
			LogUtil.print("oldTrace:" + trace);
			// 设置流水号
			intent.putExtra("oldTrace", trace);		// 设置流水号
			// The same serialNo goes out unchanged as both OldTransactionNumber and Orderid.
			intent.putExtra("OldTransactionNumber", serialNo);
			intent.putExtra("Orderid", serialNo);

			fragment.startActivityForResult(intent, RESULT_POS);
		}else{
			// Not signed in: sign-in carries no amount and replies under RESULT_POS_LOGIN.
			intent.putExtra("transName", TRANS_LOGIN);
			fragment.startActivityForResult(intent, RESULT_POS_LOGIN);
		}
	}

	/**
	 * requestCode and responseCode are not read; a null intent gives null, otherwise every listed
	 * key is present, with "" for any extra the terminal did not send.
	 */
	public static  Map<String,String> onActivityResult(String uuid,int requestCode,int responseCode, Intent intent){


        if(intent==null){
            return null;
        }

        Map<String,String> result = Maps.newHashMap();


        addResultData(intent,"reason",result);

        addResultData(intent,"amount",result);
		addResultData(intent,"traceNo",result);
		addResultData(intent,"batchNo",result);
		addResultData(intent, "referenceNo", result);
		addResultData(intent,"cardNo",result);
		addResultData(intent,"issuer",result);
		addResultData(intent,"transactionNumber",result);
        addResultData(intent,"date",result);
        // Runs right after "date" is copied, so an empty or absent date is replaced by today's
        // system date formatted as yyyyMMdd.
        checkMapDate(result);
        addResultData(intent,"time",result);

		//ID
		addResultData(intent,"terminalId",result);
		addResultData(intent,"merchantId",result);
		addResultData(intent,"merchantName",result);
        // Only complete payments are persisted, so a stored record for a uuid means a successful
        // payment was seen.
        if(isPosPayComplete(result)){
            savePayResult(uuid, GsonUtil.toJson(result));
        }
        return result;
    }

    /**
     * Any exception is swallowed, so a null map or a failing time lookup leaves the map as it was.
     */
    private static void checkMapDate(Map<String, String> result) {
        try {
            if (!TextUtils.isEmpty(result.get("date"))) {
                return;
            }
            result.remove("date");
            result.put("date", TimeUtil.format(SysTimeUtil.getSysTime(BaseApplication.getAppContext()),"yyyyMMdd"));
        }catch (Exception e){
        }
    }

    /**
     * Complete means no reason text, a non-empty amount and Utils.getLong(amount) above zero; a
     * null map is never complete.
     */
    public static boolean isPosPayComplete(Map<String,String> result){
        if(result == null){
            return false;
        }
        String reason = result.get("reason");
        String amount = result.get("amount");
        if(!TextUtils.isEmpty(reason) || TextUtils.isEmpty(amount) || Utils.getLong(amount) <= 0){
            return false;
        }
        return true;
    }

    /**
     * Returns "" instead of null for a null map or a missing reason.
     */
    public static String getPosReason(Map<String,String> result){
        if(result == null){
            return "";
        }
        String reason = result.get("reason");
        if(reason == null){
            return "";
        }
        return reason;
    }

    /**
     * Skips null maps and keys already present, and stores null extras as "" so readers never see
     * null values.
     */
    private static void addResultData(Intent intent,String key,Map<String,String> result){
        if(result == null || result.containsKey(key)){
            return;
        }
        String value = intent.getStringExtra(key);
        if(value==null){
            value="";
        }
        result.put(key,value);
    }

	/**
	 * Left-pads with zeros to 12 characters; values already 12 or more characters long give a
	 * count of zero or less and are returned unchanged.
	 */
	private static String getPrice(long amountIn) {
		String price = amountIn+"";
		int count = 12-price.length();
		for(int i = 0; i < count; ++i){
			price = "0"+price;
		}
		return price;
	}

    private static void savePayResult(String uuid, String json){

        // Overwrites any earlier record stored under the same uuid.
        SharedPreferencesUtil.set(BaseApplication.getAppContext(),CONFIG_NAME,uuid,json);
    }


    public static boolean isExistsPosResult(String uuid){

        String json = SharedPreferencesUtil.get(BaseApplication.getAppContext(), CONFIG_NAME, uuid);
        // Only checks that some non-empty string is stored; it does not parse it.
        return !TextUtils.isEmpty(json);
    }

    /**
     * Parses the stored JSON back into a map and fills an empty date; returns null if parsing
     * throws.
     */
    public static Map<String,String> getPosResult(String uuid){
        String json = SharedPreferencesUtil.get(BaseApplication.getAppContext(), CONFIG_NAME, uuid);
        try {
            Map<String, String> result = GsonUtil.fromJson(json, new TypeToken<Map<String, String>>() {
            }.getType());
            checkMapDate(result);
            return result;
        }catch (Exception e){
            return null;
        }
    }

    public static void removePosResult(String uuid){
        SharedPreferencesUtil.remove(BaseApplication.getAppContext(), CONFIG_NAME, uuid);
    }
}
