/*
 * Process-wide holder for the UsbManager. The nested Holder class creates the single instance on
 * the first getInstance call, and getUsbManager returns null until init has been called with a
 * Context.
 */
package com.obvenia.emr.util;

import android.content.Context;
import android.hardware.usb.UsbManager;

public class UsbContext {
    private UsbManager usbManager;

    private UsbContext() {
    }

    public static UsbContext getInstance() {
        return Holder.instance;
    }

    public void init(Context context) {
        if (usbManager == null) {
            usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        }
    }

    public UsbManager getUsbManager() {
        return usbManager;
    }

    private static class Holder {
        private static final UsbContext instance = new UsbContext();
    }
}
