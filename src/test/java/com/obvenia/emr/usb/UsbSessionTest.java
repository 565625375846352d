/*
 * Drives UsbSession directly with raw UsbCommands and checks what each call returns and what it
 * logs under the EMRSDK tag. The device answers only value 0x0301, so requests for 0x0302 exercise
 * the failure paths.
 */
package com.obvenia.emr.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.obvenia.stubs.EmrDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UsbSessionTest {
    @Test
    public void rawWriteThenReadLogsTheSetupPacketAndReply() {
        Context context = RuntimeEnvironment.getApplication();
        UsbDevice emr = EmrDevice.plugIn(context, EmrDevice.create(EmrDevice.VENDOR_ID, EmrDevice.PRODUCT_ID), true);
        byte[] data = {0x01, (byte) 0xF4, (byte) 0xF3, (byte) 0xF0, 0, 1, 0, 1};

        // try-with-resources closes the session even if an assertion inside fails.
        try (UsbSession session = new UsbSession((UsbManager) context.getSystemService(Context.USB_SERVICE), emr)) {
            assertTrue(session.open());
            // A successful write yields null, and the read after it returns the same 8 bytes
            // because the report kept them.
            assertNull(session.sendCommand(UsbCommand.createWrite(0x0301, data)));
            assertArrayEquals(data, session.sendCommand(UsbCommand.createRead(0x0301, 8)));
            // The device answers only report 1; a failed transfer gives an empty array, not a result.
            assertArrayEquals(new byte[0], session.sendCommand(UsbCommand.createRead(0x0302, 8)));
            // A failed write returns something non-null, unlike a successful one.
            assertNotNull(session.sendCommand(UsbCommand.createWrite(0x0302, data)));
        }

        // The setup packet is bmRequestType 0x21 and bRequest 0x09, then wValue 0x0301 and wLength
        // 8, each as two little-endian bytes, followed by the payload.
        assertTrue(ShadowLog.getLogsForTag("EMRSDK").stream().anyMatch(log -> log.msg.equals(
                "[CTL] 0x21 0x09 0x01 0x03 0x00 0x00 0x08 0x00 \n[OUT] 0X01 0XF4 0XF3 0XF0 0X00 0X01 0X00 0X01 ")));
        // Read data is logged in Java's signed array form, so 0xF4 shows as -12.
        assertTrue(ShadowLog.getLogsForTag("EMRSDK").stream()
                .anyMatch(log -> log.msg.equals("[IN] [1, -12, -13, -16, 0, 1, 0, 1]")));
    }
}
