/*
 * Receives broadcasts and returns without acting on any intent it is given.
 */
package com.vallenix.gradepro.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MsgReadSender extends BroadcastReceiver{
   @Override
    public void onReceive(Context context, Intent intent) {
    }

}
