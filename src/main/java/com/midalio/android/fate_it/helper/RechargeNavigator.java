/*
 * Starts the recharge activity from any screen.
 */
package com.midalio.android.fate_it.helper;

import android.app.Activity;
import android.content.Intent;

import com.midalio.android.fate_it.ui.mine.MyYCoinActivity;

/** Opens the Y-coin recharge screen. */
public class RechargeNavigator {

    public static void openRecharge(Activity activity) {
        Intent intent = new Intent(activity, MyYCoinActivity.class);
        // The boolean extra "from" is set to true for the opened screen to read.
        intent.putExtra("from", true);
        activity.startActivity(intent);
    }
}
