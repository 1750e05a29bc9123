package com.games.gp.sdks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The activity a push notification opens: hands the notification's extras to the game, starts the
 * launcher and finishes.
 */
public class NotifactionReceiver extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras go to the game before the launcher starts; they are null when the notification
        // carried none.
        Utils.sendParamToGame(this, getIntent().getExtras());
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // null when the package has no launcher activity; then the activity only finishes.
        if (launch != null) {
            startActivity(launch);
        }
        finish();
    }
}
