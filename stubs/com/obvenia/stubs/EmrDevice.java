package com.obvenia.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

/**
 * Stand-in for the EMR pen digitizer (vendor 3793, product 31116): a USB device with one HID-class
 * interface, plugged into Robolectric's UsbManager. Its feature report lives in
 * {@link ShadowEmrDeviceConnection}.
 */
public final class EmrDevice {
    public static final int VENDOR_ID = 3793;
    public static final int PRODUCT_ID = 31116;

    private EmrDevice() {
    }

    public static UsbDevice create(int vendorId, int productId) {
        UsbInterface hid = new UsbInterface(0, 0, "HID", UsbConstants.USB_CLASS_HID, 0, 0);
        hid.setEndpoints(new Parcelable[0]);
        UsbConfiguration configuration = new UsbConfiguration(1, "EMR", 0, 50);
        configuration.setInterfaces(new Parcelable[]{hid});
        return new UsbDevice.Builder("/dev/bus/usb/" + vendorId + "/" + productId, vendorId, productId, 0, 0, 0,
                "EMR", "EMR pen digitizer", "1.0", new UsbConfiguration[]{configuration}, "0001",
                false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    /**
     * Plugs the device in, or updates its permission when it is plugged in already.
     */
    public static UsbDevice plugIn(Context context, UsbDevice device, boolean hasPermission) {
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, hasPermission);
        return device;
    }
}
