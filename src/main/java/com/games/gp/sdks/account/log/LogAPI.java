/*
 * Static entry points for event logging, each forwarding to the LogBiz singleton. A caller first
 * enables a log type with initLogT, then fills its fields through the setters for that type
 * (death, consume, charge or page), then sends it with sendLog or sendLogT, which dispatch on the
 * same type number. sendPageLogT works apart from these: it uploads a raw data string on a new
 * thread, and only when canSend allows the type.
 */
package com.games.gp.sdks.account.log;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.PlaneBiz;

/**
 * LogAPI.java
 * 
 * 主要提供两层的LogAPI:
 * 1. 初始化开启这个日志 call : initLogT(type)
 * 2. 发送这个日志 call : sendLogT(type, callback)
 */
public class LogAPI{

	/**
	 * 初始化一种log
	 * call:
	 * 	LogAPI.initLogT(type);
	 * @param itype 初始化的日志的类型
	 */
	public static void initLogT(final int itype) {
		Logger.i("initLogT : logType = " + itype);
		// Each call replaces the log object for that type with a new instance, so values set on
		// the old one no longer reach a send; type numbers other than 1, 2, 3 and 8 are ignored.
		LogBiz.getInstance().initLog(itype);
	}

	public static void sendLog( int itype){
		Logger.i("sendLogT : logType = " + itype);
		try {
			// Sending a type that was never initialized reaches a null log inside LogBiz; the
			// exception is printed here and the call returns normally. A type LogBiz has no case
			// for does nothing.
			LogBiz.getInstance().sendLog(itype);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void sendLogT( int itype, final String callback){
		// The callback goes to the log object's sendLog unchanged; the sendLog(int) overload
		// passes an empty string instead.
		Logger.i("sendLogT : logType = " + itype + "callback = " + callback);
		try {
			LogBiz.getInstance().sendLog(itype, callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void sendPageLogT(final int itype, final String  data,
			final String callback) {
		Logger.i("sendLogT : logType = " + itype +"  data= + " + data + "  callback = " + callback);
		try {
			// canSend reads Constants.arrLogInit[itype - 1], so type 8 needs element 7 to equal 1,
			// and a null array means nothing is sent. A type of 0 or less indexes before the
			// array, and that exception is caught and printed below.
			if (!LogBiz.canSend(itype)) {
				return;
			}
			
			// The upload runs on its own thread, so this method returns before the log is added,
			// and errors there are printed on that thread instead of reaching the outer catch.
			new Thread() {
				public void run() {
					try {
						Logger.i("new page log ----> " + data);
						// Only data is uploaded, with an empty first argument. The type and callback
						// argument are used for the check and the log line only.
						PlaneBiz.getInstance().addRechargeLog("", data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 
	 * LogAPI.setXXXX(param1);
	 */
	public static void setDeathScore(int i){
		// These setters have no try/catch: calling one before initLogT for its type reaches a null
		// log in LogBiz and throws to the caller.
		LogBiz.getInstance().setDeathScore(i);
	}
	
	public static void setDeathDistance(int i){
		LogBiz.getInstance().setDeathDistance( i);
	}
	public static void setDeathRoadName(int i){
		LogBiz.getInstance().setDeadRoadName( i);
	}
	public static void setDeathRevieveCount(int i){
		LogBiz.getInstance().setDeathRevieveCount( i);
	}
	public static void setDeathItemCosts(String i){
		LogBiz.getInstance().setDeathItemCosts(i);
	}
	public static void setDeathDiamondNum(int i){
		LogBiz.getInstance().setDeathDiamondNum( i);
	}
	public static void setDeathResult(int i){
		LogBiz.getInstance().setDeathResult( i);
	}
	public static void setDeathItems(String i){
		LogBiz.getInstance().setDeathItems(i);
	}
	public static void setDeathGameStar(int i){
		LogBiz.getInstance().setDeathGameStar( i);
	}
	public static void setDeathCoinCollection(int i){
		LogBiz.getInstance().setDeathCoinCollection( i);
	}
	public static void setDeathGameTime(int i){
		LogBiz.getInstance().setDeathGameTime( i);
	}
	public static void setDeathPath(int i){
		LogBiz.getInstance().setDeathPath( i);
	}
	public static void setDeathHeroId(String i){
		LogBiz.getInstance().setDeathHeroId( i);
	}
	/**
	 * 消费日志之--------------------------------------------------------------------------------------
	 */
	public static void setConsumeItemId(int i){
		// Consume setters need initLogT(2) first.
		LogBiz.getInstance().setConsumeItemId( i);
	}
	public static void setConsumeDistance(int i){
		LogBiz.getInstance().setConsumeDistance( i);
	}
	public static void setConsumeMaxLevel(int i){
		LogBiz.getInstance().setConsumeMaxLevel( i);
	}
	public static void setConsumeCardNum(int i){
		LogBiz.getInstance().setConsumeCardNum( i);
	}
	public static void setConsumeDiamondNum(int i){
		LogBiz.getInstance().setConsumeDiamondNum( i);
	}
	public static void setConsumePath(int i){
		LogBiz.getInstance().setConsumePath( i);
	}
	public static void setConsumeHeroId(String i){
		LogBiz.getInstance().setConsumeHeroId( i);
	}
	
	/**
	 * 充值日志之--------------------------------------------------------------------------------------
	 */
	public static void setChargeMoney(float i){
		// Charge setters need initLogT(3) first; the amount goes on as a float.
		LogBiz.getInstance().setChargeMoney( i);
	}

	public static void setChargeMaxLevel(int i){
		LogBiz.getInstance().setChargeMaxLevel( i);
	}
	public static void setChargeId(int i ){
		LogBiz.getInstance().setChargeId( i);
	}
	public static void setChargeLevel(int i){
		LogBiz.getInstance().setChargeLevel( i);
	}
	
	public static void setChargePath(int i){
		LogBiz.getInstance().setChargePath( i);
	}
	public static void setChargeHeroId(String i){
		LogBiz.getInstance().setChargeHeroId( i);
	}
	
	//----------------------------- 各种扩展参数  ---------------------
	public static void setChargeParam(String i){
		// Each Param and Param2 setter reaches the charge, consume or death log named in the
		// method, so each needs its own type initialized.
		LogBiz.getInstance().setChargeParam(i);
	}
	public static void setChargeParam2(String i){
		LogBiz.getInstance().setChargeParam2(i);
	}
	public static void setConsumeParam(String i){
		LogBiz.getInstance().setConsumeParam(i);
	}
	public static void setConsumeParam2(String i){
		LogBiz.getInstance().setConsumeParam2(i);
	}
	public static void setDeathParam(String i){
		LogBiz.getInstance().setDeathParam(i);
	}
	public static void setDeathParam2(String i){
		LogBiz.getInstance().setDeathParam2(i);
	}
	
	//界面日志
	public static void setPageType(int i){
		// Page fields go to the object made by initLogT(8); sendPageLogT does not read them and
		// uploads only its own data string.
		LogBiz.getInstance().setPageType(i);
	}
	public static void setPageFrom(String i){
		LogBiz.getInstance().setPageFrom(i);
	}
	public static void setPageTo(String i){
		LogBiz.getInstance().setPageTo(i);
	}
	public static void setPageRemark(String i){
		LogBiz.getInstance().setPageRemark(i);
	}
	public static void setPageParam(String i){
		LogBiz.getInstance().setPageParam(i);
	}
	public static void setPageParam2(String i){
		LogBiz.getInstance().setPageParam2(i);
	}
	
}
