/*
 * Logs USB broadcasts and hands each one, unfiltered, to an optional ActionListener. It then picks
 * out the USB_STATE broadcast and reports its connected flag through UsbConnected. The configured
 * and function flags are read and logged only. Permission results and device or accessory attach
 * and detach intents are inspected here but not reported separately.
 */
package com.vallenix.gradepro.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.apache.log4j.Logger;

/**
 * 类描述：usb接入 拔出 广播监听接收器
 */
public class UsbBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = "UsbBroadcastReceiver.class";
    private static Logger log = Logger.getLogger(UsbBroadcastReceiver.class);

    //usb启动广播
    public static final String ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE";

    /**
     * Extra keys of the USB_STATE broadcast, each read as a boolean that is false when absent.
     */
    public static final String USB_DATA_UNLOCKED         = "unlocked";
    public static final String USB_CONNECTED             = "connected";
    public static final String USB_CONFIGURED            = "configured";
    public static final String USB_FUNCTION_NONE         = "none";
    public static final String USB_FUNCTION_ADB          = "adb";
    public static final String USB_FUNCTION_RNDIS        = "rndis";
    public static final String USB_FUNCTION_MTP          = "mtp";
    public static final String USB_FUNCTION_PTP          = "ptp";
    public static final String USB_FUNCTION_AUDIO_SOURCE = "audio_source";
    public static final String USB_FUNCTION_MIDI         = "midi";

    private ActionListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        log.debug("[" + Thread.currentThread().getName() + "] 广播接收 启动onReceive() ----->action:"+intent.getAction());
        // The listener sees every intent first, before any filtering below, including attach and
        // detach broadcasts.
        if(listener!=null)
            listener.receive(context,intent);
        // This extra is present only on intents that answer a USB permission request.
        if (intent.hasExtra(UsbManager.EXTRA_PERMISSION_GRANTED)) {
            // USB权限授予结果
            boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
        }

        // 获取具体的事件
        String action = intent.getAction();
        // A switch on a String calls hashCode on it, so an intent with no action throws
        // NullPointerException here; actions outside the listed cases pass through untouched.
        switch (action) {
            case ACTION_USB_STATE:
                // Only this flag reaches the listener. Example: an intent with connected=true and
                // no configured extra logs true, then false.
                boolean connected = intent.getBooleanExtra(USB_CONNECTED, false);
                log.debug( "connected : " + connected);
                if(listener!=null)
                    listener.UsbConnected(connected);
                boolean configured = intent.getBooleanExtra(USB_CONFIGURED, false);
                log.debug("configured : " + configured);
                boolean function_adb = intent.getBooleanExtra(USB_FUNCTION_ADB, false);
                log.debug("function_adb : " + function_adb);
                boolean function_rndis = intent.getBooleanExtra(USB_FUNCTION_RNDIS, false);
                log.debug("function_rndis : " + function_rndis);
                boolean function_mtp = intent.getBooleanExtra(USB_FUNCTION_MTP, false);
                log.debug("function_mtp : " + function_mtp);
                boolean usb_function_ptp = intent.getBooleanExtra(USB_FUNCTION_PTP, false);
                log.debug("usb_function_ptp : " + usb_function_ptp);
                boolean function_audio_source = intent.getBooleanExtra(USB_FUNCTION_AUDIO_SOURCE, false);
                log.debug("function_audio_source : " + function_audio_source);
                boolean function_midi = intent.getBooleanExtra(USB_FUNCTION_MIDI, false);
                log.debug("function_midi : " + function_midi);
                break;
            // The attach and detach cases read the accessory or device extra and stop there; the
            // listener learns of them only through receive.
            case UsbManager.ACTION_USB_ACCESSORY_DETACHED:
                UsbAccessory usbAccessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                break;
            case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                break;
            case UsbManager.ACTION_USB_DEVICE_DETACHED:
                UsbDevice usbDevice1 = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                break;
            case UsbManager.ACTION_USB_ACCESSORY_ATTACHED:
                UsbAccessory usbAccessory1 = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                break;
        }
    }

    /**
     * Replaces any earlier listener; passing null turns off both callbacks.
     */
    public void setListener(ActionListener listener) {
        this.listener = listener;
    }


    /**
     * UsbConnected carries the USB_STATE connected flag; receive is given every intent as it
     * arrives.
     */
    public interface ActionListener {
        void UsbConnected(boolean connected);
        void receive(Context context, Intent intent);
    }
}
