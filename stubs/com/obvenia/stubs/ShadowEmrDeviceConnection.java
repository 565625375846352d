package com.obvenia.stubs;

import android.hardware.usb.UsbDeviceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * Stand-in for the EMR pen digitizer's side of a USB connection: it holds HID feature report 1,
 * which SET_REPORT (0x21, 9, value 0x0301) stores and GET_REPORT (0xA1, 1, value 0x0301) hands
 * back. Every session opens a new connection, so the report is static; a test clears it itself.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowEmrDeviceConnection extends ShadowUsbDeviceConnection {
    public static final byte[] report = new byte[8];

    @Implementation
    @Override
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length,
                                  int timeout) {
        if (value != 0x0301 || length > report.length || length > buffer.length) {
            return -1;
        }
        if (requestType == 0x21 && request == 9) {
            System.arraycopy(buffer, 0, report, 0, length);
            return length;
        }
        if (requestType == 0xA1 && request == 1) {
            System.arraycopy(report, 0, buffer, 0, length);
            return length;
        }
        return -1;
    }
}
