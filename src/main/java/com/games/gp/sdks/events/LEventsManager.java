package com.games.gp.sdks.events;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Static registry that fans out onActivityResult to every registered listener; listeners stay
 * registered until removed, and duplicates are delivered once per add.
 */
public class LEventsManager
{
    /** 事件 */
	private static List<OnActivityResultListener> __activityResultListeners = new ArrayList<OnActivityResultListener>();
    
    //Add OnActivityResultListener
    public static void addOnActivityResultListener(OnActivityResultListener l)
    {
    	synchronized(__activityResultListeners)
    	{
    		__activityResultListeners.add(l);
    	}
    }
    
    //Remove OnActivityResultListener
    public static void rmOnActivityResultListener(OnActivityResultListener l)
    {
    	synchronized(__activityResultListeners)
    	{
    		__activityResultListeners.remove(l);
    	    
    	}
    }
    
    //Send Event
	public static void sendOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		// Dispatch runs over a copy, so a listener may add or remove itself during the callback.
		synchronized(__activityResultListeners)
    	{
	    	for(OnActivityResultListener l : new ArrayList<OnActivityResultListener>(__activityResultListeners))
	    	{
				l.onActivityResult(activity, requestCode, resultCode, data);
	    	}
    	}
	}
}
