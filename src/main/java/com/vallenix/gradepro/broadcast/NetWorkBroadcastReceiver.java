/*
 * Reports Wi-Fi and mobile connectivity to an optional ActionListener on every broadcast it gets,
 * whatever the action. Before Lollipop it reads the Wi-Fi, mobile and ethernet NetworkInfo by type
 * and calls the listener twice per broadcast. From Lollipop on it walks getAllNetworks and calls
 * the listener once. With no listener set, the results are only logged.
 */
package com.vallenix.gradepro.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import org.apache.log4j.Logger;

/**
 * 类描述：网络连接状态广播监听接收器
 */
public class NetWorkBroadcastReceiver extends BroadcastReceiver {

    public  static final String TAG = "NetWorkBroadcastReceiver.class";
    private static Logger log = Logger.getLogger(NetWorkBroadcastReceiver.class);
    private ActionListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        log.debug("[" + Thread.currentThread().getName() + "] 广播接收 启动onReceive() ----->action:"+action);
        // Type-based getNetworkInfo is used only on pre-Lollipop devices; newer ones are read
        // through Network objects.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo networkInfo_mobile = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo networkInfo_ethernet = conManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);//以太网
            // A type that the device lacks has no NetworkInfo, and counts as disconnected.
            boolean wifi = networkInfo != null && networkInfo.isConnected();
            boolean mobile = networkInfo_mobile != null && networkInfo_mobile.isConnected();
            // All four branches pass exactly the wifi and mobile pair; they differ only in the
            // order of logging and notifying.
            if (wifi && mobile) {
                if(listener!=null)
                    listener.NetWorkConnected(true,true);
                log.debug("WIFI已连接,移动数据已连接");
            } else if (wifi && !mobile) {
                if(listener!=null)
                    listener.NetWorkConnected(true,false);
               log.debug("WIFI已连接,移动数据已断开");
            } else if (!wifi && mobile) {
               log.debug("WIFI已断开,移动数据已连接");
                if(listener!=null)
                    listener.NetWorkConnected(false,true);
            } else {
               log.debug("WIFI已断开,移动数据已断开");
                if(listener!=null)
                    listener.NetWorkConnected(false,false);
            }
            // The listener is called a second time here: a connected ethernet sets both flags, else
            // the wifi and mobile state stands.
            if (networkInfo_ethernet != null && networkInfo_ethernet.isConnected()) {
                if(listener!=null)
                    listener.NetWorkConnected(true,true);
                log.debug("以太网已连接" );
            } else {
                if(listener!=null)
                    listener.NetWorkConnected(wifi,mobile);
                log.debug("以太网已断开");
            }
        }else{
            ConnectivityManager connectivityManager= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks=connectivityManager.getAllNetworks();
            StringBuilder sb=new StringBuilder();
            boolean wifi_result=false;
            boolean mobile_result=false;
            // Any network whose type name is not "WIFI", ethernet included, counts as mobile, and
            // a later network overwrites an earlier result of its kind. Example: [WIFI connected,
            // MOBILE connected, ETHERNET disconnected] ends with wifi true and mobile false.
            for (int i=0;i<networks.length;i++){
                NetworkInfo networkInfo=connectivityManager.getNetworkInfo(networks[i]);
               sb.append(networkInfo.getTypeName()+" connect is "+networkInfo.isConnected());
                // Matches the exact upper-case type name, so only that spelling sets the Wi-Fi
                // flag.
                if("WIFI".equals(networkInfo.getTypeName())){
                    wifi_result=networkInfo.isConnected();
                }else{
                    mobile_result= networkInfo.isConnected();
                }
            }
            // With no networks the loop never runs and both flags reach the listener as false.
            if(listener!=null)
                listener.NetWorkConnected(wifi_result,mobile_result);
            log.debug("API level > 23=====>" +sb.toString()+wifi_result+" "+mobile_result);

        }



    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }


    /**
     * This class only ever calls NetWorkConnected; receive is part of the contract that
     * implementers must supply.
     */
    public interface ActionListener {
        void NetWorkConnected(boolean wifiConnected,boolean mobileConnected);
        void receive(Context context, Intent intent);
    }
}
