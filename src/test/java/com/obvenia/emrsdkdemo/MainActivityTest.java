/*
 * Runs MainActivity under Robolectric, using EmrDemo helpers that plug in the device, broadcast
 * the user's permission answer and tap the switch. The switch stays disabled until permission is
 * granted. After that, its checked state follows report bytes 6 and 7 as read from the device, and
 * each tap writes the new state back. A refusal shows a toast and finishes the activity.
 */
package com.obvenia.emrsdkdemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.widget.Switch;

import com.obvenia.stubs.EmrDemo;
import com.obvenia.stubs.EmrDevice;
import com.obvenia.stubs.ShadowEmrDeviceConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The activity's sessions read and write this array through the connection shadow. Tests
     * preset it to give the device a current state, and it is zeroed before each test.
     */
    private final byte[] report = ShadowEmrDeviceConnection.report;

    @Before
    public void clearReport() {
        Arrays.fill(report, (byte) 0);
    }

    /**
     * Launches the activity and grants permission, leaving the switch ready for reads and taps.
     */
    private static Switch grantedSwitch() {
        MainActivity activity = EmrDemo.launch();
        EmrDemo.answerPermission(true);
        return activity.findViewById(R.id.anti_leakage_switch);
    }

    @Test
    public void openingShowsADisabledSwitchAndAsksForPermission() {
        MainActivity activity = EmrDemo.launch();
        assertFalse(((Switch) activity.findViewById(R.id.anti_leakage_switch)).isEnabled());
        Intent permission = new Intent(EmrDemo.ACTION_USB_PERMISSION);
        // FLAG_NO_CREATE gives null unless a matching PendingIntent already exists, so a non-null
        // result shows that the activity built one for its permission request.
        assertNotNull(PendingIntent.getBroadcast(activity, 0, permission, PendingIntent.FLAG_NO_CREATE));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(permission));
    }

    @Test
    public void closingUnregistersThePermissionReceiver() {
        // Plugs the device in before building the activity, as launch() does.
        EmrDevice.plugIn(RuntimeEnvironment.getApplication(), EmrDevice.create(EmrDevice.VENDOR_ID, EmrDevice.PRODUCT_ID), false);
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(EmrDemo.ACTION_USB_PERMISSION)));
    }

    @Test
    public void grantedShowsTheDeviceStateWithoutWritingIt() {
        report[6] = 0x01;
        report[7] = 0x01;
        Switch antiLeakage = grantedSwitch();
        assertTrue(antiLeakage.isEnabled());
        assertTrue(antiLeakage.isChecked());
        // Only the preset flags are set; a write would have put the header into bytes 0 to 3, so
        // the activity only read.
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 0, 1, 1}, report);
    }

    @Test
    public void refusedShowsAToastAndFinishes() {
        MainActivity activity = EmrDemo.launch();
        EmrDemo.answerPermission(false);
        assertEquals("EMR USB permission rejected!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapsWriteTheStateToTheDevice() {
        Switch antiLeakage = grantedSwitch();
        assertTrue(antiLeakage.isEnabled());
        assertFalse(antiLeakage.isChecked());

        EmrDemo.tap(antiLeakage);
        assertTrue(antiLeakage.isChecked());
        // Checking writes the header and then 1 in bytes 4 to 7; unchecking writes the same header
        // with zeros.
        assertArrayEquals(new byte[]{0x01, (byte) 0xF4, (byte) 0xF3, (byte) 0xF0, 1, 1, 1, 1}, report);

        EmrDemo.tap(antiLeakage);
        assertFalse(antiLeakage.isChecked());
        assertArrayEquals(new byte[]{0x01, (byte) 0xF4, (byte) 0xF3, (byte) 0xF0, 0, 0, 0, 0}, report);
    }

    @Test
    public void tapWithTheDeviceUnpluggedFlipsTheSwitchBack() {
        Switch antiLeakage = grantedSwitch();
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            // Removes every device, so the tap finds none to write to.
            shadowOf(usbManager).removeUsbDevice(device);
        }

        EmrDemo.tap(antiLeakage);
        // The tap is undone and the report stays all zeros.
        assertFalse(antiLeakage.isChecked());
        assertArrayEquals(new byte[8], report);
    }
}
