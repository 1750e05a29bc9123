/*
 * Test screen that initialises the offline SdkAPI with a fixed id and starts a WXApi share when
 * the preview_view button is clicked.
 */
package com.obtalor.wxsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ralvatix.test.R;
import com.obtalor.gamecenter.sdk.offline.api.SdkAPI;
import com.obtalor.wxsdk.api.WXApi;

public class MainActivity extends Activity implements View.OnClickListener  {
	private int index = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout main holds the Share button (preview_view) that onClick serves.
		setContentView(R.layout.main);
		SdkAPI.initAPI(this, 1151);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.preview_view :
			// Sends 1000 as share_score and stores "ddf" in Global.callbackName.
			WXApi.shareWeiXin(this, 1000, "ddf");
			break;
		}
	}
}
