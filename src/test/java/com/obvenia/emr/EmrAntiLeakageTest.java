/*
 * Checks EmrAntiLeakage.instance against a device plugged into Robolectric's UsbManager, whose
 * connection shadow keeps one 8-byte report shared by every session. Tests write or inspect that
 * report directly to play the device side, and each test starts from a zeroed report so values
 * never carry over.
 */
package com.obvenia.emr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.obvenia.stubs.EmrDevice;
import com.obvenia.stubs.ShadowEmrDeviceConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EmrAntiLeakageTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Same array the connection shadow reads and writes, so a value stored here is what the next
     * GET_REPORT returns.
     */
    private final byte[] report = ShadowEmrDeviceConnection.report;

    @Before
    public void clearReport() {
        Arrays.fill(report, (byte) 0);
    }

    @Test
    public void findUsbDevicePassesOverOtherVendorsAndProducts() {
        assertNull(EmrAntiLeakage.instance.findUsbDevice(context));
        EmrDevice.plugIn(context, EmrDevice.create(EmrDevice.VENDOR_ID, EmrDevice.PRODUCT_ID + 1), true);
        EmrDevice.plugIn(context, EmrDevice.create(EmrDevice.VENDOR_ID + 1, EmrDevice.PRODUCT_ID), true);
        // Matching needs both ids: each of these devices differs from the EMR in only one id, by
        // 1, and neither is picked.
        assertNull(EmrAntiLeakage.instance.findUsbDevice(context));

        UsbDevice emr = EmrDevice.plugIn(context, EmrDevice.create(EmrDevice.VENDOR_ID, EmrDevice.PRODUCT_ID), true);
        assertEquals(emr, EmrAntiLeakage.instance.findUsbDevice(context));
    }

    @Test
    public void isAntiLeakageEnabledNeedsPermissionAndBothFlagBytes() {
        UsbDevice emr = EmrDevice.plugIn(context, EmrDevice.create(EmrDevice.VENDOR_ID, EmrDevice.PRODUCT_ID), false);
        // Both flags are set, yet the result is false because the device has no permission.
        report[6] = 0x01;
        report[7] = 0x01;
        assertFalse(EmrAntiLeakage.instance.isAntiLeakageEnabled(context));

        // Plugging in the same device again only updates its permission to granted.
        EmrDevice.plugIn(context, emr, true);
        assertTrue(EmrAntiLeakage.instance.isAntiLeakageEnabled(context));
        // The read is logged as eight uppercase hex bytes, each followed by a space.
        assertTrue(ShadowLog.getLogsForTag("EMRSDK").stream()
                .anyMatch(log -> log.msg.equals("result: 0X00 0X00 0X00 0X00 0X00 0X00 0X01 0X01 ")));

        // Either flag alone is not enough: 01 00 and 00 01 both read as disabled.
        report[7] = 0x00;
        assertFalse(EmrAntiLeakage.instance.isAntiLeakageEnabled(context));
        report[6] = 0x00;
        report[7] = 0x01;
        assertFalse(EmrAntiLeakage.instance.isAntiLeakageEnabled(context));
    }

    @Test
    public void setAntiLeakageEnableIsFalseWithNoDeviceOrNoPermission() {
        assertFalse(EmrAntiLeakage.instance.setAntiLeakageEnable(context, true));
        EmrDevice.plugIn(context, EmrDevice.create(EmrDevice.VENDOR_ID, EmrDevice.PRODUCT_ID), false);
        assertFalse(EmrAntiLeakage.instance.setAntiLeakageEnable(context, true));
        // The report is still all zeros, so neither refused call reached the device.
        assertArrayEquals(new byte[8], report);
    }
}
