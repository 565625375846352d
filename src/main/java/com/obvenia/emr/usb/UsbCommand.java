/*
 * Describes one HID class control request: its direction, the value field and the data buffer that
 * ControlTransfer passes to controlTransfer. createRead allocates an empty buffer of the requested
 * length for the device to fill. createWrite keeps the caller's array itself, without copying it.
 */
package com.obvenia.emr.usb;

import java.util.Locale;

/**
 * Object of USB Control Command
 */
public class UsbCommand {
    private boolean isOut;
    private int value;
    private byte data[];

    public static UsbCommand createRead(int value, int length) {
        UsbCommand usbCommand = new UsbCommand();
        usbCommand.isOut = false;
        usbCommand.value = value;
        usbCommand.data = new byte[length];
        return usbCommand;
    }

    public static UsbCommand createWrite(int value, byte data[]) {
        UsbCommand usbCommand = new UsbCommand();
        usbCommand.isOut = true;
        usbCommand.value = value;
        usbCommand.data = data;
        return usbCommand;
    }

    private String hexString(byte[] raw) {
        StringBuilder builder = new StringBuilder();
        for (byte b : raw) {
            String s = Integer.toHexString(b & 0xFF);
            builder.append("0x");
            if (s.length() == 1) {
                builder.append("0");
            }
            builder.append(s).append(" ");
        }
        return builder.toString().toUpperCase();
    }

    public boolean isOut() {
        return isOut;
    }

    public int requestType() {
        // 0x21 and 0xA1 are the host-to-device and device-to-host class requests aimed at an
        // interface. request() pairs them with SET_REPORT (9) and GET_REPORT (1) of the HID
        // standard.
        return isOut ? 0x0021 : 0x00A1;
    }

    public int request() {
        return isOut ? 9 : 1;
    }

    public int getValue() {
        return value;
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return data.length;
    }

    @Override
    public String toString() {
        // Prints the 8-byte setup packet with value and length split low byte first. For example,
        // createRead(0x0301, 8) gives [CTL] 0xA1 0x01 0x01 0x03 0x00 0x00 0x08 0x00.
        return String.format(Locale.getDefault(),
                "[CTL] 0x%02X 0x%02X 0x%02X 0x%02X 0x00 0x00 0x%02X 0x%02X \n[OUT] %s",
                requestType(), request(), value & 0xFF, (value & 0xFF00) >> 8,
                data.length & 0xFF, (data.length & 0xFF00) >> 8,
                hexString(data));
    }
}
