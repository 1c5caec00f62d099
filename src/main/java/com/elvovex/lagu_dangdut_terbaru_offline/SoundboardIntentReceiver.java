/*
 * A broadcast receiver whose onReceive does nothing with the broadcasts delivered to it.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SoundboardIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
