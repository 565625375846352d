package com.obvenia.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;

import com.obvenia.emr.util.HexUtil;
import com.obvenia.emrsdkdemo.MainActivity;
import com.obvenia.emrsdkdemo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The start: plays the Android system's part for the demo app under Robolectric. It plugs in the
 * EMR device stand-in, launches MainActivity, answers the USB permission prompt and delivers one
 * tap on the switch, printing what a person would see.
 * Run: mvn test -Dtest=EmrDemo (add -Demr.permission=refused to refuse the prompt).
 */
@RunWith(RobolectricTestRunner.class)
public class EmrDemo {
    public static final String ACTION_USB_PERMISSION = "com.obvenia.emrsdk.USB_PERMISSION";

    /**
     * Plugs the EMR device in without permission, then launches the activity.
     */
    public static MainActivity launch() {
        EmrDevice.plugIn(RuntimeEnvironment.getApplication(),
                EmrDevice.create(EmrDevice.VENDOR_ID, EmrDevice.PRODUCT_ID), false);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The user's answer to the permission prompt: the system records it for every plugged-in
     * device and broadcasts it to the app.
     */
    public static void answerPermission(boolean granted) {
        Context context = RuntimeEnvironment.getApplication();
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            EmrDevice.plugIn(context, device, granted);
        }
        context.sendBroadcast(new Intent(ACTION_USB_PERMISSION).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A user's tap: touch down and up in the middle of the view.
     */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        boolean granted = !"refused".equals(System.getProperty("emr.permission"));
        Arrays.fill(ShadowEmrDeviceConnection.report, (byte) 0);

        MainActivity activity = launch();
        Switch antiLeakage = activity.findViewById(R.id.anti_leakage_switch);
        show("launched", antiLeakage);
        answerPermission(granted);
        show(granted ? "permission granted" : "permission refused", antiLeakage);
        if (granted) {
            tap(antiLeakage);
            show("after one tap", antiLeakage);
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("activity finished: " + activity.isFinishing());
    }

    private static void show(String when, Switch antiLeakage) {
        System.out.println(when + ": switch enabled=" + antiLeakage.isEnabled() + " checked=" + antiLeakage.isChecked()
                + "; device report " + HexUtil.toHexString(ShadowEmrDeviceConnection.report));
    }
}
