/*
 * Routes broadcasts by action. A custom start or stop action starts or stops SocketService, boot
 * completion opens GradeActivity and a battery change shows a toast. Actions are matched ignoring
 * case. The service checks and the system checks are two separate chains, so each intent is tested
 * against both.
 */
package com.vallenix.gradepro.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.vallenix.gradepro.activity.GradeActivity;
import com.vallenix.gradepro.service.SocketService;

import org.apache.log4j.Logger;

/**
 * 类描述：系统应用广播监听接收器
 */
public class ServiceBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = "ServiceBroadcastReceiver.class";
    private static Logger log = Logger.getLogger(ServiceBroadcastReceiver.class);
    /**
     * Action strings that senders must use to start or stop the service; case does not matter.
     */
    private static String START_ACTION = "NotifyServiceStart";   // 启动广播
    private static String STOP_ACTION = "NotifyServiceStop";      // 结束广播

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        log.debug("[" + Thread.currentThread().getName() + "] 广播接收 启动onReceive() ----->action:" + action);
        if (START_ACTION.equalsIgnoreCase(action)) {
            context.startService(new Intent(context, SocketService.class));
            log.debug("[" + Thread.currentThread().getName() + "] ServiceBroadcastReceiver onReceive start end");
        }else if (STOP_ACTION.equalsIgnoreCase(action)) {
            Intent intent1 = new Intent(context, SocketService.class);
            context.stopService(intent1);
            log.debug("[" + Thread.currentThread().getName() + "] ServiceBroadcastReceiver onReceive stop end");
        } //开机自启动
        // Runs even after a start or stop match; an intent carrying a custom action simply matches
        // neither branch below.
        if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())) {
            Intent intent1 = new Intent(context, GradeActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//必须要加，否则报错
            context.startActivity(intent1);
            Toast.makeText(context,"boot completed",Toast.LENGTH_SHORT).show();
            log.debug("Bootcompleted");
        }else if (Intent.ACTION_BATTERY_CHANGED.equalsIgnoreCase(intent.getAction())) {

            Toast.makeText(context,"battery changed",Toast.LENGTH_LONG).show();
            log.debug("ACTION_BATTERY_CHANGED");
        }
    }

}
