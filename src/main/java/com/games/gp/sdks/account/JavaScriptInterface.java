/*
 * Exposes methods that page JavaScript in an LTWebView can call, and turns each call into a
 * Message for a single Handler bound to the main looper. This moves the work onto the UI thread
 * instead of the background thread that WebView uses for bridge calls. Each bridge method logs,
 * puts its argument into msg.obj (or sends an empty message) under its own integer code, and
 * getHandler's switch dispatches on that code. The switch hands work to UserBiz, SDKCallbacks,
 * SharedPreferences, toasts, dialogs or back to the LTWebView. isInstall and selectAvatar instead
 * act directly on the calling thread. The handler is created on first use and reused afterwards.
 */
package com.games.gp.sdks.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.games.gp.sdks.GlobalHelper;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Utils;

import java.io.File;

/**
 * Constructed by LTWebView.init, which registers the instance under the name jsi; the Context must
 * be an Activity for selectAvatar and the BACK_TO_HOME case, because both cast it.
 */
public class JavaScriptInterface {
	private String url, type;
	private String pkgname;
	private Context mContext;
	private WebView mWebView;
	private LTWebView ltWebView = null;
	private String methodName = "";
	private String methodValue = "";
	
	/**
	 * The LTWebView must already have created its WebView, since mWebView is read once here and
	 * used later by the SHOW_ERROR_PAGE case.
	 */
	public JavaScriptInterface(Context c, LTWebView ltWebView) {
		mContext = c;
		this.ltWebView = ltWebView;
		mWebView = ltWebView.getWebView();
	}

	/**
	 * Every message code is a case label in the one switch in getHandler, so each constant must
	 * keep a distinct value; a duplicate would not compile.
	 */
	private static final int MODIFY_PASSWORD = 3;
	@JavascriptInterface
	public void modifyPassword(String newPass){
		Logger.i("modifyPassword");
		Message msg = new Message();
		msg.what = MODIFY_PASSWORD;
		msg.obj = newPass;
		getHandler().sendMessage(msg);
	}
	
	
	private static final int MODIFY_USERNAME = 4;
	@JavascriptInterface
	public void modifyUsername(String name){
		Logger.i("modifyUsername "+name);
		Message msg = new Message();
		msg.what = MODIFY_USERNAME;
		msg.obj = name;
		getHandler().sendMessage(msg);
	}
	
	
	private static final int ONEDIT_USER_INFO_SUCCESS = 5;
	@JavascriptInterface
	public void onEditUserInfoSuccess(String type){
		Logger.i("onEditUserInfoSuccess "+type);
		Message msg = new Message();
		msg.what = ONEDIT_USER_INFO_SUCCESS;
		msg.obj = type;
		getHandler().sendMessage(msg);
		
	}
	
	private static final int BACK_TO_HOME = 6;
	@JavascriptInterface
	public void backToHome() {
		Logger.i("backToHome");
		getHandler().sendEmptyMessage(BACK_TO_HOME);
	}
	
	
	private static final int HELLO_WORLD = 7;
	@JavascriptInterface
	public void helloWorld() {
		Logger.i("helloWorld");
		getHandler().sendEmptyMessage(HELLO_WORLD);
		
	}

	private static final int SHOW_MSG = 8;
	@JavascriptInterface
	public void showMsg(String msg) {
		Logger.i("showMsg "+msg);
		Message m = new Message();
		m.what = SHOW_MSG;
		m.obj = msg;
		getHandler().sendMessage(m);
	}

	private static final int UPDATE_NICKNAME = 9;
	@JavascriptInterface
	public void updateNickname(String nickname) {
		Logger.i("updateNickname "+nickname);
		Message msg = new Message();
		msg.what = UPDATE_NICKNAME;
		msg.obj = nickname;
		getHandler().sendMessage(msg);
		
	}
	
	private static final int UPDATE_SEX = 32;
	@JavascriptInterface
	public void updateSex(int sex){
		Logger.i("updateSex "+sex);
		Message msg = new Message();
		msg.what = UPDATE_SEX;
		// The int is boxed into msg.obj as an Integer and unboxed again by the UPDATE_SEX case.
		msg.obj = sex;
		getHandler().sendMessage(msg);
	}
	

	private static final int SHOW_DIALOG = 10;
	@JavascriptInterface
	public void showDialog(String title) {
		Logger.i("showDialog "+title);
		Message msg = new Message();
		msg.what = SHOW_DIALOG;
		msg.obj = title;
		getHandler().sendMessage(msg);
	}

	@JavascriptInterface
	public void updateAvatar(File file) {
		Logger.i("updateAvatar");

	}
	@JavascriptInterface
	public void selectAvatar(int requestCode) {
		Logger.i("selectAvatar");

		// 打开新的界面
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		((Activity) mContext).startActivityForResult(intent, requestCode);
	}

	private static final int SHARE_SUCCESS = 13;
	@JavascriptInterface
	public void shareSuccess() {
		Logger.i("shareSuccess");
		getHandler().sendEmptyMessage(SHARE_SUCCESS);
	}
	
	private static final int SHARE_FAILED = 14;
	@JavascriptInterface
	public void shareFailed(){
		Logger.i("shareSuccess");
		getHandler().sendEmptyMessage(SHARE_FAILED);
	}
	
	
	private static final int CLOSE_PAGE = 1;
	@JavascriptInterface
	public void closePage() {
		Logger.i("close web page");
		getHandler().sendEmptyMessage(CLOSE_PAGE);
	}
	
	@JavascriptInterface
	public void close() {
		Logger.i("close web page");
		getHandler().sendEmptyMessage(CLOSE_PAGE);
	}
	
	private static final int ADD_MONEY = 15;
	@JavascriptInterface
	public void addMoney(String money){
		Logger.i("addMoney "+money);
		Message msg = new Message();
		msg.what = ADD_MONEY;
		msg.obj = money;
		getHandler().sendMessage(msg);
	}
	
	private static final int GIVE_USER_REWARD = 16;
	@JavascriptInterface
	public void giveUserReward(String rewards){
		Logger.i("giveUserReward " + rewards);
		Message msg = new Message();
		msg.what = GIVE_USER_REWARD;
		msg.obj = rewards;
		getHandler().sendMessage(msg);
	}
	
	private static final int REDUCE_USER_ITEMS = 17;
	@JavascriptInterface	
	public void reduceUserItems(String items){
		Logger.i("reduceUserItems "+items);
		Message msg = new Message();
		msg.what = REDUCE_USER_ITEMS;
		msg.obj = items;
		getHandler().sendMessage(msg);
	}
	
	private static final int MY_GOODS = 18;
	@JavascriptInterface
	public void myGoods(){
		Logger.i("myGoods");
		getHandler().sendEmptyMessage(MY_GOODS);
	}
	
	private static final int OPEN_QQT = 19;
	@JavascriptInterface
	public void openQQT(){
		Logger.i("openQQT");
		getHandler().sendEmptyMessage(OPEN_QQT);
	}
	private static final int START_CHALLENGE = 20;
	@JavascriptInterface
	public void startChallenge(String challengeId){
		Logger.i("startChallenge "+challengeId);
		// Null becomes an empty string, so the handler's String cast always receives text rather
		// than null.
		if(challengeId == null){
			challengeId = "";
		}
		Message msg = new Message();
		msg.what = START_CHALLENGE;
		msg.obj = challengeId;
		getHandler().sendMessage(msg);
	}
	
	private static final int START_CHARGE = 21;
	@JavascriptInterface
	public void startCharge(String chargeId){
		Logger.i("startCharge "+chargeId);
		if(chargeId == null){
			chargeId = "";
		}
		Message msg = new Message();
		msg.obj = chargeId;
		msg.what = START_CHARGE;
		getHandler().sendMessage(msg);
	}
	
	private static final int START_NORMAL_LEVEL= 22;
	public void startNormalLevel(String levelId){
		Logger.i("startNormalLevel "+levelId);
		if(levelId == null){
			levelId = "";
		}
		Message msg = new Message();
		msg.obj = levelId;
		msg.what = START_NORMAL_LEVEL;
		getHandler().sendMessage(msg);
	}
	
	
	private static final int START_PROMOT_ACTIVITY = 23;
	
	@JavascriptInterface
	public void startPromotActivity(String activityUrl){
		Logger.i("startPromotActivity "+activityUrl);
		if(activityUrl == null){
			activityUrl = "";
		}
		Message msg = new Message();
		msg.obj = activityUrl;
		msg.what = START_PROMOT_ACTIVITY;
		getHandler().sendMessage(msg);
	}
	/**添加道具**/
	private static final int ADD_ITEM= 24;
	@JavascriptInterface
	public void addItem(String itemId){
		Logger.i("addItem "+itemId);
		if(itemId == null){
			itemId = "";
		}
		Message msg = new Message();
		msg.obj = itemId;
		msg.what = ADD_ITEM;
		getHandler().sendMessage(msg);
	}
	/**添加钻**/
	private static final int ADD_DIDMOND= 25;
	
	public void AddDidmond(String itemId){
		Logger.i("AddDidmond "+itemId);
		if(itemId == null){
			itemId = "";
		}
		Message msg = new Message();
		msg.obj = itemId;
		msg.what = ADD_DIDMOND;
		getHandler().sendMessage(msg);
	}
	
	/**重新加载失败的页面**/
	private static final int RE_LOAD = 26;
	@JavascriptInterface
	public void reload(){
		Logger.i("reload");
		getHandler().sendEmptyMessage(RE_LOAD);
	}
	
	/**跳转错误页面**/
	private static final int SHOW_ERROR_PAGE = 27;
	@JavascriptInterface
	public void showErrorPage(){
		Logger.i("showErrorPage");
		getHandler().sendEmptyMessage(SHOW_ERROR_PAGE);
	}
	
	private static final int CALL_BACK = 28;
	@JavascriptInterface
	public void callback(String methodName, String methodValue) {
		Logger.i("callback");
		if(methodValue == null){
			methodValue = "";
		}
		// The latest call is also kept in these fields, and each later call overwrites them.
		this.methodName = methodName;
		this.methodValue = methodValue;
		
		Message msg = new Message();
		msg.what = CALL_BACK;
		// Each message carries its own call, so a second call before the first is handled loses neither.
		msg.obj = new String[]{methodName, methodValue};
		getHandler().sendMessage(msg);
	}
	
	
	private static final int IS_INSTALL = 30;
	@JavascriptInterface
	public String isInstall(String packagename) {
		Logger.i("isInstall");
		try {
			boolean ret = Tools.isInstall(mContext, packagename);
			if (ret) {
				return "1";
			}
			else {
				return "0";
			}
			
		} catch (Exception e) {
			return "0";
		}
	}
	
	private boolean isShareFriend;
	private int shareType;
	private String shareContent;
	private String shareReward;
	private String shareUrl;
	private static final int SHARE_WX = 31;
	@JavascriptInterface
	public void shareWx(boolean isShareFriend, int shareType, String shareContent, 
			String shareUrl, String shareReward){
		Logger.i("shareWx");
		this.isShareFriend = isShareFriend;
		this.shareType = shareType;
		this.shareContent = shareContent;
		this.shareReward = shareReward;
		// Only shareUrl is passed through UrlUtils formatUrl before storing; the other values are
		// stored as given, and the message itself carries no payload.
		this.shareUrl = UrlUtils.getInstance(mContext).formatUrl(shareUrl);
		Message msg = new Message();
		msg.what = SHARE_WX;
		getHandler().sendMessage(msg);
	}
	

	private Handler mHandler = null;

	/**
	 * Created lazily on the main Looper, so handleMessage runs on the UI thread whichever thread
	 * sends the message.
	 */
	private Handler getHandler() {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case CLOSE_PAGE:
						if(ltWebView != null){
							ltWebView.onPageClose();
						}
						break;
					case HELLO_WORLD:
						Toast.makeText(mContext, "hello", Toast.LENGTH_SHORT).show();
						break;
					case SHOW_MSG:
						String msgS = (String) msg.obj;
						SDKGameboxToast.getInstance(mContext).show(msgS);
						break;
					case UPDATE_NICKNAME: {
						String nickName = (String) msg.obj;
						UserBiz mBiz = new UserBiz(mContext);
						// The local record changes only when Global.curAccount is set, but the
						// UserBiz.updateUser thread below starts either way, built from the
						// current activity.
						if(Global.curAccount != null){
							mBiz.updateNickname(nickName, Global.curAccount.username);
						}
						
						Thread updateThread = new Thread(){
							public void run() {
								 new UserBiz(GlobalHelper.getmCurrentActivity()).updateUser(nickName, "","");
							};
						};
						
						updateThread.start();
					}
					break;
					case UPDATE_SEX:{
						int sex = (Integer)msg.obj;
						// Stored in the private preferences file user_sex_file under the key
						// user_sex; apply writes to disk asynchronously.
						SharedPreferences sexcfg = mContext.getSharedPreferences("user_sex_file", Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = sexcfg.edit();
						edit.putInt("user_sex", sex);
						edit.apply();
						break;
					}
					case MODIFY_USERNAME:{
						
						String userName = (String) msg.obj;
						UserBiz mBiz = new UserBiz(mContext);
						if(Global.curAccount != null){
							mBiz.updateUsername(userName, Global.curAccount.username);
						}
						break;
					}
					case MODIFY_PASSWORD:
						
						break;
					case ONEDIT_USER_INFO_SUCCESS:{
						break;
					}
					case SHOW_DIALOG: {
						String title = (String) msg.obj;
						Utils.showTipsDialog(title);
						break;
					}
					case SHARE_SUCCESS: {
						break;
					}
					case SHARE_FAILED:{
						
						break;
					}	
					case BACK_TO_HOME: {
						((Activity)mContext).finish();
						break;
					}
					case GIVE_USER_REWARD:{
						String rewards = (String)msg.obj;
						SDKCallbacks.giveUserReward(rewards);
						break;
					}
					case REDUCE_USER_ITEMS:{
						String items = (String)msg.obj;
						SDKCallbacks.reduceUserItems(items);
						break;
					}
					case ADD_MONEY:{
						break;
					}
					case MY_GOODS:{
						SDKCallbacks.synchronizeDataToServer();
						break;
					}
					case OPEN_QQT:{	
						// showMsg queues a SHOW_MSG message, so the fixed text appears on a later
						// turn of the main loop, not inside this case.
						showMsg("该功能已关闭");
						break;
					}
					case START_CHALLENGE:{
						break;
					}
					case START_CHARGE:{
						break;
					}
					case START_NORMAL_LEVEL:{
						break;
					}
					case START_PROMOT_ACTIVITY:{
						break;
					}
					case ADD_ITEM:{
						break;
					}
					case ADD_DIDMOND:{
						break;
					}
					case RE_LOAD:
						ltWebView.reloadFailedUrl();
						break;
					case SHOW_ERROR_PAGE:{
						// Uses the mWebView captured in the constructor.
						Tools.openWebPage(mContext, mWebView, "error.zip", "error/error.html", false);
						break;
					}
					case CALL_BACK:{
						// Element 0 is the method name and element 1 the value, which callback has
						// already made non-null.
						String[] call = (String[]) msg.obj;
						SDKCallbacks.commonMethod(call[0], call[1]);
						break;
					}						
					default:
						break;
					}

				}
			};
		}
		return mHandler;
	}
	
}
