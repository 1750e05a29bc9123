/*
 * Holds process-wide references other SDK code reads: the current activity, the user and
 * connection implementations, and a Handler for posting work. The first setCurrentActivity creates
 * the Handler on the calling thread's Looper, so that first call must come from the main thread
 * before runOnUIThread, waitForMillIs or showToast are used.
 */
package com.games.gp.sdks;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

public class GlobalHelper {

	private static Activity mCurrentActivity;
	private static IUser mUserImpl = null;
	
	public static void setUserImpl(IUser userImpl){
		mUserImpl = userImpl;
	}
	
	public static IUser getUserImpl(){
		return mUserImpl;
	}

	private static Handler _mHandler = null;
	private static IConnect mConnectImpl = null;

	private static Handler getHandler() {
		Logger.i("_mHandler =" + _mHandler);
		return _mHandler;
	}

	public static Activity getmCurrentActivity() {
		return mCurrentActivity;
	}

	public static void setCurrentActivity(Activity currentActivity) {
		// The Handler is created before the activity is stored, and only once, since later calls
		// see it already set.
		doInit();
		GlobalHelper.mCurrentActivity = currentActivity;
	}

	public static void setConnectImpl(IConnect impl) {
		mConnectImpl = impl;
	}
	public static IConnect getConnectImpl() {
		return mConnectImpl;
	}
	private static void doInit() {
		Logger.i("GlobalHelper doInit");
		if (_mHandler != null)
			return;		
		_mHandler = new Handler();
	}

    public static void runOnUIThread(Runnable runnable) {
        getHandler().post(runnable);
    }

	public static void waitForMillIs(Runnable runnable,long timeMillis){
		getHandler().postDelayed(runnable,timeMillis);
	}
	//获取渠道来源
	public static String getChannelSource(String key){
		return DataCenter.GetStringFromSp(key, "none");
	}
	//记录渠道来源到SharedPreferences
	public static void setChannelValue(String key,String value){
		DataCenter.SetStringToSp(key, value);
	}
	public static String getChannelName(){
		return getChannelSource("utm_source");
	}


    public static void showToast(final String str){
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The toast uses whatever activity is current when the posted runnable executes,
                // not when showToast was called.
                Toast.makeText(getmCurrentActivity(), str, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
