/*
 * Holds one log object per type (death, consume, charge and page) in a single lazily created
 * instance, creates them in initLog and routes sends and field setters to them by type number.
 * Each object stays null until initLog runs for its type, so setters and sends for that type
 * depend on that call coming first. canSend is the static gate that sendPageLogT checks against
 * Constants.arrLogInit.
 */
package com.games.gp.sdks.account.log;

import com.games.gp.sdks.Constants;

public class LogBiz {
	
	private BaseLog deathLog ;
	private BaseLog consumeLog ;
	private BaseLog chargeLog ;
	private BaseLog pageLog;
	/**
	 * Set by the first getInstance call and reused after that, so log objects and their field
	 * values persist between calls.
	 */
	private static LogBiz instance = null;
	private LogBiz() {
		deathLog = null;
		consumeLog = null;
		chargeLog = null;
		 pageLog=null;
	}

	public static LogBiz getInstance() {
		if (instance == null) {
			instance = new LogBiz();
		}
		return instance;
	}

	public static boolean canSend(int logType) {
		// Type numbers are 1-based here: type 1 reads element 0, type 8 element 7. Only an element
		// equal to 1 enables sending; any other value or a null array gives false.
		return (Constants.arrLogInit != null
				&& Constants.arrLogInit[logType - 1] == 1);
	}
	public void initLog(int itype) {

		// 1 死亡日志, 2 消费日志, 3 充值日志, 8 界面日志
		switch (itype) {
		case 1:
			deathLog = new DeathLog();
			break;
		case 2:
			consumeLog = new ConsumeLog();
			break;
		case 3:
			chargeLog = new ChargeLog();
			break;
		case 8:
			pageLog = new PageLog();
			break;
		}

	}
	public void sendLog(int itype){
		// The one-argument form passes an empty callback, so both forms end in the same
		// BaseLog.sendLog call.
		sendLog(itype,"");
	}
	public void sendLog(int itype, String callback) {

		// Types without a case do nothing; a listed type whose initLog has not run leaves its
		// field null and this call throws, which LogAPI catches and prints.
		switch (itype) {
		case 1:
			deathLog.sendLog(callback);
			break;
		case 2:
			consumeLog.sendLog( callback);
			break;
		case 3:
			chargeLog.sendLog(callback);
			break;
		case 8:
			pageLog.sendLog(callback);
			break;
		}

	
	}

	public void setDeathScore(int i){
		// Death setters use deathLog, which only initLog(1) creates; each forwards its value
		// unchanged.
		deathLog.setScore(i);
	}
	
	public void setDeathDistance(int i){
		deathLog.setDistance( i);
	}
	public void setDeadRoadName(int i){
		deathLog.setDeadRoadName( i);
	}
	public void setDeathRevieveCount(int i){
		deathLog.setRevieveCount( i);
	}
	public void setDeathItemCosts(String i){
		deathLog.setItemCosts(i);
	}
	public void setDeathDiamondNum(int i){
		deathLog.setDiamondNum( i);
	}
	public void setDeathResult(int i){
		deathLog.setResult( i);
	}
	public void setDeathItems(String i){
		deathLog.setItems(i);
	}
	public void setDeathGameStar( int i){
		deathLog.setGameStar( i);
	}
	public void setDeathCoinCollection( int i){
		deathLog.setCoinCollection( i);
	}
	public void setDeathGameTime( int i){
		deathLog.setGameTime( i);
	}
	public void setDeathPath(int i){
		deathLog.setPath( i);
	}
	public void setDeathHeroId(String i){
		deathLog.setHeroId( i);
	}
	
	public void setDeathParam(String i){
		deathLog.setParam( i);
	}
	public void setDeathParam2(String i){
		deathLog.setParam2( i);
	}
	
	
	/**
	 * 消费日志之--------------------------------------------------------------------------------------
	 */
	public void setConsumeItemId( int i){
		// Consume setters use consumeLog, created by initLog(2).
		consumeLog.setItemId( i);
	}
	public void setConsumeDistance( int i){
		consumeLog.setDistance( i);
	}
	public void setConsumeMaxLevel( int i){
		consumeLog.setMaxLevel( i);
	}
	public void setConsumeCardNum( int i){
		consumeLog.setCardNum( i);
	}
	public void setConsumeDiamondNum( int i){
		consumeLog.setDiamondNum( i);
	}
	public void setConsumePath( int i){
		consumeLog.setPath( i);
	}
	public void setConsumeHeroId( String i){
		consumeLog.setHeroId( i);
	}
	
	public void setConsumeParam( String i){
		consumeLog.setParam( i);
	}
	public void setConsumeParam2( String i){
		consumeLog.setParam2( i);
	}
	
	/**
	 * 充值日志之--------------------------------------------------------------------------------------
	 */
	public void setChargeMoney(float i){
		// Charge setters use chargeLog, created by initLog(3).
		chargeLog.setMoney( i);
	}
	
	
	public void setChargeId( int i){
		chargeLog.setChargeId( i);
	}
	public void setChargeLevel( int i){
		chargeLog.setLevel( i);
	}
	public void setChargeMaxLevel( int i){
		chargeLog.setMaxLevel( i);
	}
	
	public void setChargePath( int i){
		chargeLog.setPath( i);
	}
	public void setChargeHeroId( String i){
		chargeLog.setHeroId( i);
	}
	
	
	public void setChargeParam( String i){
		chargeLog.setParam( i);
	}
	public void setChargeParam2( String i){
		chargeLog.setParam2( i);
	}
//界面日志
	public void setPageType(int i){
		// Page setters use pageLog, created by initLog(8).
		pageLog.setType(i);
	}
	public void setPageFrom(String i){
		pageLog.setFrom(i);
	}
	public void setPageTo(String i){
		pageLog.setTo(i);
	}
	public void setPageRemark(String i){
		pageLog.setRemark(i);
	}
	public void setPageParam(String i){
		pageLog.setParam(i);
	}
	public void setPageParam2(String i){
		pageLog.setParam2(i);
	}
	
}
