/*
 * Routes game-side payment requests to provider objects that are loaded by reflection and kept in
 * one static registry. InitPay fills that registry and must run first; until it has, every lookup
 * finds nothing and callers answer with a failure, an empty string or false. Each later entry
 * point parses JSON goods descriptions into BuyInfo, picks a provider from the payType of the
 * first or new item, and passes it an anonymous callback. That callback forwards the outcome to
 * Unity through UnitySendMessage under the caller's object name. Buy also wraps the purchase in a
 * PayLogManager session and sends analytics events.
 */
package com.games.gp.sdks.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.games.gp.sdks.DataCenter;
import com.games.gp.sdks.GlobalHelper;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.PayLogManager;
import com.games.gp.sdks.UnityHelper;
import com.games.gp.sdks.Utils;
import com.games.gp.sdks._Callback;
import com.games.gp.sdks.analysis.FirebaseAnalystics;
import com.games.gp.sdks.applog.AppLog;
import com.games.gp.sdks.share.FacebookShareManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Payment {

	/**
	 * Written only by InitPay, under the keys "gp", "mi", "oppo", "huawei", "samsung" and "vivo".
	 * A payType from goods JSON that matches none of these has no provider.
	 */
	private static HashMap<String, PayBase> payLogics = new HashMap<String, PayBase>();
	/**
	 * Each provider class is found by name and built with its first public constructor. If a class
	 * is missing from the build, or any of these steps throws, only that provider is skipped.
	 * Google is tried only when "googlePayId" is configured and Mi only when hasMiPay() is true;
	 * the other four are always attempted. The Google block catches Throwable, so errors such as
	 * NoClassDefFoundError are absorbed there too. Calling this again replaces the entries under
	 * the same keys.
	 */
	public static void InitPay(Activity activity) {
		String base64EncodedPublicKey = DataCenter.GetStringFromConfig("googlePayId", "");
		if (!TextUtils.isEmpty(base64EncodedPublicKey)) {
			try {
				Class<?> cls_gp = Class.forName("com.games.gp.sdks.pay.GooglePay");
				PayBase gpPay = (PayBase) cls_gp.getConstructors()[0].newInstance();
				gpPay.dealInit(activity);
				payLogics.put("gp", gpPay);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		else
		{
			// With no key configured, Google Pay is never registered; the log line and the test
			// toast report the missing setting.
			Logger.e("你需要在cha.chg中配置谷歌计费的ID----googlePayId");
			Utils.tryShowTestToast("没有谷歌支付???，请确认");
		}
		if (DataCenter.hasMiPay()) {
			try {
				Class<?> cls_mi = Class.forName("com.games.gp.sdks.pay.MiPay");
				PayBase miPay = (PayBase) cls_mi.getConstructors()[0].newInstance();
				miPay.dealInit(activity);
				payLogics.put("mi", miPay);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		try {
			Class<?> cls_oppo = Class.forName("com.games.gp.sdks.pay.OPPOPay");
			PayBase oppoPay = (PayBase) cls_oppo.getConstructors()[0].newInstance();
			oppoPay.dealInit(activity);
			payLogics.put("oppo", oppoPay);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Class<?> cls_huawei = Class.forName("com.games.gp.sdks.pay.HUAWEIPay");
			PayBase huaweiPay = (PayBase) cls_huawei.getConstructors()[0].newInstance();
			huaweiPay.dealInit(activity);
			payLogics.put("huawei", huaweiPay);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Class<?> cls_samsung = Class.forName("com.games.gp.sdks.pay.SamsungPay");
			PayBase samsungPay = (PayBase) cls_samsung.getConstructors()[0].newInstance();
			samsungPay.dealInit(activity);
			payLogics.put("samsung", samsungPay);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Class<?> cls_vivo = Class.forName("com.games.gp.sdks.pay.VIVOPay");
			PayBase vivoPay = (PayBase) cls_vivo.getConstructors()[0].newInstance();
			vivoPay.dealInit(activity);
			payLogics.put("vivo", vivoPay);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Returns null for an unregistered type; callers below answer that as a failure or an empty
	 * result.
	 */
	private static PayBase getPayLogic(String type){
		if(payLogics.containsKey(type)){
			return payLogics.get(type);
		}
		else {
			return null;
		}

	}
	/**
	 * A synchronous lookup against the Google provider only, passing index -1 and the given id. It
	 * returns "" when there is no Google provider or no detail, and the JSON text otherwise.
	 */
	public static String getChargeDetailImmediate(String cId){
		PayBase pay = getPayLogic("gp");
		if(pay==null){
			return "";
		}
		JSONObject json = pay.getChargeDetailImmediate(-1,cId);
		if(json==null){
			return "";
		}
		return json.toString();
	}
	/**
	 * Wraps one goods JSON as a one-item subscription list. Unparsable text gives an empty list,
	 * which CheckMonthsValidate answers with OnFail.
	 */
	public static void CheckMonthValidate(String goodsInfo, final String callbackName){
		ArrayList<BuyInfo> infos = new ArrayList<>();
		BuyInfo buyInfo = parse(goodsInfo);
		if(buyInfo!=null){
			buyInfo.isMonth = true;
			infos.add(buyInfo);
		}
		CheckMonthsValidate(infos, callbackName);
	}
	/**
	 * If the text is not a JSON array, the list stays empty. If an element is not an object, the
	 * loop stops there, but the items already parsed are still checked.
	 */
	public static void CheckMulMonthValidate(String goodsInfos, final String callbackName){

		ArrayList<BuyInfo> infos = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(goodsInfos);
			for(int i=0;i<array.length();++i){
				BuyInfo buyInfo = parse(array.getJSONObject(i).toString());
				if(buyInfo!=null){
					buyInfo.isMonth = true;
					infos.add(buyInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		CheckMonthsValidate(infos,callbackName);
	}

	/**
	 * Maps type to payType (default "gp"), code to chargeId, price as text (default "0"), cId to
	 * chargeIndex (default -1) and month==1 to isMonth. The opt getters do not throw, so the
	 * result is null only when the text is not a JSON object. For example,
	 * {"code":"vip","month":1} gives payType "gp", chargeIndex -1 and isMonth true.
	 */
	private static BuyInfo parse(String info){
		BuyInfo buyInfo = null;
		try {
			JSONObject json = new JSONObject(info);
			buyInfo = new BuyInfo();
			buyInfo.payType = json.optString("type", "gp");
			buyInfo.chargeId = json.optString("code", "");
			buyInfo.chargeName = json.optString("name", "");
			buyInfo.chargePrice = json.optString("price", "0");
			buyInfo.chargeIndex = json.optInt("cId", -1);
			buyInfo.isMonth = json.optInt("month",0)==1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buyInfo;
	}

	/**
	 * The whole list goes to the provider of the first item's payType, so items of other types in
	 * the list are still sent to that provider. The check hooks do nothing here.
	 */
	private static void CheckMonthsValidate(List<BuyInfo> goodsInfo, final String callbackName){
		//接入方校验订阅服务
		Logger.e("CheckMonthValidate");
		PayCallback callback = new PayCallback() {
			@Override
			public void onCheckResult(boolean result, String msg, String orderId, Double price, String name, String chargeId, String currency, String raw, String sign) {
			}
			
			@Override
			public void onCheckStart() {
			}
			
			@Override
			public void OnSuccess(String goodsId) {
				Logger.d("CheckMonthValidate OnSuccess "+goodsId);
				UnityHelper.UnitySendMessage(callbackName,"OnSuccess", goodsId) ;
			}
			@Override
			public void OnFail(String goodsId, String failMessage) {				
				Logger.d("CheckMonthValidate OnFail "+goodsId+"__"+failMessage);
				// Unity gets an empty argument; the goodsId and the reason reach only the log.
				UnityHelper.UnitySendMessage(callbackName, "OnFail", "");
				return;
			}			
		};
		if(goodsInfo==null||goodsInfo.size()==0){
			callback.OnFail("","no data");
			return;
		}
		// An unregistered payType has no provider, which reports OnFail.
		PayBase pay = getPayLogic(goodsInfo.get(0).payType);
		if(pay==null){
			callback.OnFail("","no provider");
			return;
		}
		pay.CheckMulMonthValidate(goodsInfo, callback);
	}


	/**
	 * An empty or unparsable list, or one whose type has no provider, still reports OnSuccess,
	 * with an empty string, rather than a failure.
	 */
	public static void GetChargesDetail(String goodsInfos,final String id) {
		ArrayList<BuyInfo> infos = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(goodsInfos);
			for(int i=0;i<array.length();++i){
				BuyInfo buyInfo = parse(array.getJSONObject(i).toString());
				if(buyInfo!=null){
					infos.add(buyInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null result becomes "", so Unity always hears OnSuccess, possibly with an empty
		// payload.
		_Callback callback = new _Callback() {
			@Override
			public void OnResult(Object arg0) {
				String json = arg0==null ? "":arg0.toString();
				Logger.d("GetChargesDetail onresult "+json);
				UnityHelper.UnitySendMessage(id, "OnSuccess", json);
			}
		};

		if(infos.size()==0){
			callback.OnResult(null);
			return;
		}
		// The provider is chosen by the first item alone, as in CheckMonthsValidate.
		PayBase pay = getPayLogic(infos.get(0).payType);
		if(pay==null){
			callback.OnResult(null);
			return;
		}
		pay.doGetChargesDetail(infos, callback);
	}

	public static void Buy(final String goodInfo, String callbackName){
		Buy(goodInfo,false,callbackName);
	}
	public static void Buy(String goodInfo, boolean isMonth, final String callbackName){
		//执行购买操作，充值流程结束时调用endSession
		final BuyInfo data = parse(goodInfo);
		data.isMonth = isMonth;
		// The callback reads data's price and isMonth. The session started below is ended either
		// by onCheckResult or by OnFail.
		final PayCallback callback = new PayCallback() {
			@Override
			public void onCheckResult(boolean result, String msg, String orderId, Double price, String name, String chargeId, String currency, String raw, String sign) {
				// The check and the session are ended whatever the result. On success with a
				// non-empty orderId, a subscribe or purchase event is logged with chargePrice
				// parsed as a float. A price such as "" throws NumberFormatException inside the
				// try, so that event is skipped.
				PayLogManager.endCheck(result, msg);
				if(result){
					FirebaseAnalystics.Send("Payment","check_success");
					if (!TextUtils.isEmpty(orderId)) {
						try {
							if (data.isMonth) {
								FacebookShareManager.logSubscribeEvent(orderId, Float.parseFloat(data.chargePrice));
							} else {
								FacebookShareManager.logPurchaseEvent(Float.parseFloat(data.chargePrice));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				else{
					try {
						FirebaseAnalystics.Send("Payment","check_fail");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				PayLogManager.endSession();
			}

			@Override
			public void onCheckStart() {
				PayLogManager.startCheck();
				FirebaseAnalystics.Send("Payment","check");
			}

			@Override
			public void OnSuccess(String message) {
				// The message may be JSON with goodsId, orderId and state. If it is not JSON, the
				// raw text is used as goodsId, with orderId "" and code 0; for example, "sku1"
				// gives goodsId "sku1". A JSON message with no goodsId gives "". This path does
				// not end the session.
				String goodsId = message;
				String orderID = "";
				Integer code = 0;
				try {
					JSONObject json = new JSONObject(message);
					goodsId = json.optString("goodsId","");
					orderID = json.optString("orderId","");
					code = json.optInt("state",0);
				}
				catch (Throwable e){

				}
				Logger.d("Buy OnSuccess "+goodsId);
				PayLogManager.addRetStatus(code, orderID+"___pay onSuccess");
				FirebaseAnalystics.Send("Payment","sucess");

				UnityHelper.UnitySendMessage(callbackName,"OnSuccess", goodsId) ;
				AppLog.reportSDKEvents("_paySuccess",goodsId);
			}

			@Override
			public void OnFail(String goodsId, String failMessage) {
				// Unity receives {"goodsId":…,"msg":…} as text, and the session ends here.
				Logger.d("Buy OnFail "+goodsId+"__"+failMessage);
				JSONObject json = new JSONObject();
				try {
					json.put("goodsId", goodsId);
					json.put("msg", failMessage);
				} catch (Exception e) {;}
				PayLogManager.addError(failMessage);
				PayLogManager.endSession();
				FirebaseAnalystics.Send("Payment","fail");
				UnityHelper.UnitySendMessage(callbackName, "OnFail", json.toString());
				AppLog.reportSDKEvents("_payFail",goodsId);
			}
		};
		// The provider reports through the BuyInfo it receives, so the callback must be attached
		// before pay.Buy.
		data.callback = callback;
		// The session must start before the provider's Buy, since the callbacks it triggers end
		// that session. It gets the name and the price.
		PayLogManager.startSession(GlobalHelper.getmCurrentActivity(), data.chargeIndex,data.chargeName,data.chargePrice,data.payType);
		FirebaseAnalystics.Send("Payment","start");
		PayBase pay = getPayLogic(data.payType);
		if(pay==null){
			// No provider for the type: the session ends as a failure, and Unity hears of it.
			callback.OnFail(data.chargeId, "no provider");
			return;
		}
		pay.Buy(data);

	}

	/**
	 * Both items are treated as subscriptions. The provider comes from the new item's payType; the
	 * old item's type plays no part in routing. Unity hears OnFail with the same goodsId and msg
	 * JSON that Buy uses.
	 */
	public static void upgradeMonthCharge(String oldGoodsInfo, String newGoodsInfo, final String callbackName) {
		PayCallback callback = new PayCallback() {
			@Override
			public void onCheckResult(boolean result, String msg, String orderId, Double price, String name, String chargeId, String currency, String raw, String sign) {

			}

			@Override
			public void onCheckStart() {

			}

			@Override
			public void OnSuccess(String goodsId) {
				Logger.d("UpGrade OnSuccess "+goodsId);
				UnityHelper.UnitySendMessage(callbackName,"OnSuccess", goodsId) ;
			}

			@Override
			public void OnFail(String goodsId, String failMessage) {
				Logger.d("UpGrade OnFail "+goodsId+"__"+failMessage);
				JSONObject json = new JSONObject();
				try {
					json.put("goodsId", goodsId);
					json.put("msg", failMessage);
				} catch (Exception e) {;}
				UnityHelper.UnitySendMessage(callbackName, "OnFail", json.toString());
			}
		};
		BuyInfo o = parse(oldGoodsInfo);
		o.isMonth = true;
		BuyInfo n = parse(newGoodsInfo);
		n.isMonth = true;
		PayBase pay = getPayLogic(n.payType);
		if(pay==null){
			callback.OnFail(n.chargeId, "no provider");
			return;
		}
		pay.upgradeMonthCharge(o,n,callback );
	}

	/**
	 * Only the Google provider sees activity results; the method returns false when none is
	 * registered.
	 */
	public static boolean HandleActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d("onActivityResult("+requestCode+","+resultCode+","+data);
		PayBase pay = getPayLogic("gp");
		if(pay!=null){
			return pay.onHandleActivityResult(requestCode, resultCode, data);
		}
		return false;
	}

	/**
	 * Stores both arrays as given, then logs whether each is null and, if it is not, its contents.
	 * PaymentConfig's getters return them with empty entries dropped.
	 */
	public static void setProducts(String[] normal,String[] month){
		PaymentConfig.mAllNormalProducts = normal;
		PaymentConfig.mAllMonthProducts = month;

		Logger.e("mAllNormalProducts setProducts "+(PaymentConfig.mAllNormalProducts==null));
		Logger.e("mAllMonthProducts setProducts "+(PaymentConfig.mAllMonthProducts==null));

		if(PaymentConfig.mAllNormalProducts!=null){
			Logger.e(Arrays.deepToString(PaymentConfig.mAllNormalProducts));
		}
		if(PaymentConfig.mAllMonthProducts!=null){
			Logger.e(Arrays.deepToString(PaymentConfig.mAllMonthProducts));
		}
	}

}
