/*
 * Lists attached USB devices and tests one against a vendor id and a product id range;
 * EmrAntiLeakage.findUsbDevice combines both to pick its device.
 */
package com.obvenia.emr.util;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Range;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsbDevices {
    /**
     * Get a list of all connected USB devices.
     */
    public static List<UsbDevice> listDevices(UsbManager usbManager) {
        List<UsbDevice> usbDeviceList = new ArrayList<>();
        // A null manager, such as one read before UsbContext.init, yields an empty list, so
        // callers find no device.
        if (usbManager == null) {
            EmrLog.logError("[UsbUtil] UsbManager is null when getDevices.");
        } else {
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            for (Map.Entry<String, UsbDevice> entry : deviceList.entrySet()) {
                usbDeviceList.add(entry.getValue());
            }
        }
        return usbDeviceList;
    }

    /**
     * Check if the USB device match the vendor ID and product ID
     */
    public static boolean matchesDevice(UsbDevice usbDevice, int vendorId, Range<Integer> productIdRange) {
        // Range.contains includes both ends, so the range 31116 to 31116 in ProductIds matches
        // only product id 31116.
        return usbDevice != null && productIdRange != null
                && usbDevice.getVendorId() == vendorId && productIdRange.contains(usbDevice.getProductId());
    }
}
