/*
 * Demo screen that shows the device's anti-leakage setting as a switch. When the window attaches,
 * it registers a receiver and asks for USB permission for the device that EmrAntiLeakage finds.
 * The system answers with a broadcast on the same action string. A grant enables the switch, loads
 * its state from the device and wires taps to writes. A refusal shows a toast and closes the
 * activity.
 */
package com.obvenia.emrsdkdemo;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.obvenia.emr.EmrAntiLeakage;
import com.obvenia.emr.util.EmrLog;

public class MainActivity extends Activity {
    private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra defaults to false, so a broadcast without it counts as a refusal.
            boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
            if (granted) {
                EmrLog.logInfo("EMR USB permission granted!");
                setupAntiLeakageSwitch();
            } else {
                EmrLog.logInfo("EMR USB permission rejected!");
                Toast.makeText(getApplicationContext(), "EMR USB permission rejected!", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    };

    private void setupAntiLeakageSwitch() {
        Switch switchActionButton =  findViewById(R.id.anti_leakage_switch);
        switchActionButton.setEnabled(true);
        // The state is read before the listener is attached, so this setChecked sends no write.
        // The USB read runs on the main thread, where onReceive is called.
        switchActionButton.setChecked(EmrAntiLeakage.instance.isAntiLeakageEnabled(getApplicationContext()));
        switchActionButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed limits device writes to user taps; if the write fails, the switch is
                // flipped back.
                if (buttonView.isPressed() && !EmrAntiLeakage.instance.setAntiLeakageEnable(getApplicationContext(), isChecked)) {
                    buttonView.setChecked(!isChecked);
                }
            }
        });
    }



    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        // PENDING INTENT, FOR CONTROL REQUEST PERMISSION
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent("com.obvenia.emrsdk.USB_PERMISSION"), 0);
        IntentFilter intentFilter = new IntentFilter("com.obvenia.emrsdk.USB_PERMISSION");
        // The receiver is registered before requestPermission, so it is already listening when the
        // asynchronous reply arrives.
        registerReceiver(permissionReceiver, intentFilter);
        usbManager.requestPermission(EmrAntiLeakage.instance.findUsbDevice(getApplicationContext()), pi);
    }

    @Override
    public void onDetachedFromWindow() {
        // Paired with the registration in onAttachedToWindow, which runs again on each attach.
        unregisterReceiver(permissionReceiver);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
