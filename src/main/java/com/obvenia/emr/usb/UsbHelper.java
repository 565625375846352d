/*
 * A null-checking layer over UsbManager and UsbDeviceConnection used by UsbSession: find the HID
 * interface, open the device and claim the interface, then later release it and close. Each step
 * returns null or false on null input instead of throwing, so an early failure carries through the
 * later steps as null or false.
 */
package com.obvenia.emr.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

public class UsbHelper {
    private UsbManager usbManager;

    public UsbHelper(UsbManager usbManager) {
        this.usbManager = usbManager;
    }

    public UsbDeviceConnection openConnection(UsbDevice usbDevice) {
        // Opening needs USB permission granted beforehand, as MainActivity requests; without it
        // null is returned.
        if (usbDevice == null || !usbManager.hasPermission(usbDevice)) {
            return null;
        }
        return usbManager.openDevice(usbDevice);
    }

    public void closeConnection(UsbDeviceConnection connection) {
        if (connection != null) {
            connection.close();
        }
    }

    public boolean claimInterface(UsbDeviceConnection connection, UsbInterface usbInterface) {
        if (connection == null || usbInterface == null) {
            return false;
        }

        // force=true lets Android detach a kernel driver that holds the interface.
        return connection.claimInterface(usbInterface, true);
    }

    public UsbInterface findInterface(UsbDevice usbDevice) {
        if (usbDevice == null) {
            return null;
        }

        for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
            // Only the first HID-class interface is used.
            if (usbDevice.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_HID) {
                return usbDevice.getInterface(i);
            }
        }

        return null;
    }

    public boolean releaseInterface(UsbDeviceConnection connection, UsbInterface usbInterface) {
        if (connection == null || usbInterface == null) {
            return false;
        }
        return connection.releaseInterface(usbInterface);
    }
}
