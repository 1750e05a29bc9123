/*
 * Manual test screen. button1 queues a notification about three seconds ahead, and button2 cancels
 * every stored one. onPause queues the same notification and onResume cancels all of them, so it
 * appears only if the activity stays in the background for more than about three seconds.
 */
package com.lv.supermaket.localnotification;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.letang.farm.R;

public class TestActivity extends Activity {
	
	private Button button1;
	private Button button2;	
	private StringBuilder testNotification;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_test);
		
		button1 = (Button)findViewById(R.id.button1);
		
		button1.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				testNotification = new StringBuilder();
				testNotification.append("{");
				testNotification.append("ticker" + ":" + "ticker" + ",");
				testNotification.append("alertTitle" + ":" + "hehe" + ",");
				testNotification.append("alertBody" + ":" + "haha" + ",");
				testNotification.append("alertLaunchImage" + ":" + "ic_launcher" + ",");
				// Current time in seconds plus 3, matching the seconds unit that
				// _QueueLocalNotification multiplies by 1000.
				testNotification.append("firedateunixts" + ":" + ((System.currentTimeMillis() / 1000) + 3));
				testNotification.append("}");
				LocalNotification._QueueLocalNotification(TestActivity.this, testNotification.toString());
			}
			
		});
		button2 = (Button)findViewById(R.id.button2);
		button2.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				LocalNotification._CancelAllLocalNotifications(TestActivity.this);
			}

		});
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onPause() {
		testNotification = new StringBuilder();
		testNotification.append("{");
		testNotification.append("ticker" + ":" + "ticker" + ",");
		testNotification.append("alertTitle" + ":" + "hehe" + ",");
		testNotification.append("alertBody" + ":" + "haha" + ",");
		testNotification.append("alertLaunchImage" + ":" + "ic_launcher" + ",");
		testNotification.append("firedateunixts" + ":" + ((System.currentTimeMillis() / 1000) + 3));
		testNotification.append("}");
		// This is queued on every pause, including when the activity is finishing.
		LocalNotification._QueueLocalNotification(TestActivity.this, testNotification.toString());
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// This runs on every resume, so it also cancels alarms queued by other callers that are
		// still stored.
		LocalNotification._CancelAllLocalNotifications(TestActivity.this);
		super.onResume();
	}

}
