/*
 * Holds one connection and claimed HID interface to a device for a sequence of control commands.
 * Call open first and check its result; sendCommand then uses the stored connection. release, or
 * close for try-with-resources, drops both the connection and the interface. The device is kept,
 * so open can be called again after release.
 */
package com.obvenia.emr.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.obvenia.emr.util.ControlTransfer;
import com.obvenia.emr.util.EmrLog;

import java.io.Closeable;
import java.io.IOException;

public class UsbSession implements Closeable {
    private UsbHelper usbHelper;
    private UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;

    public UsbSession(UsbManager usbManager, UsbDevice usbDevice) {
        this.usbHelper = new UsbHelper(usbManager);
        this.device = usbDevice;
    }

    public boolean open() {
        usbInterface = usbHelper.findInterface(device);
        connection = usbHelper.openConnection(device);
        usbHelper.claimInterface(connection, usbInterface);
        return isOpen();
    }

    public byte[] sendCommand(UsbCommand command) {
        try {
            // Read commands return the filled buffer and writes return null. On a failed transfer
            // the IOException is logged and an empty array is returned, which callers tell apart
            // from null.
            return ControlTransfer.sendControl(connection, command);
        } catch (IOException e) {
            EmrLog.logThrowable(e);
        }
        return new byte[0];
    }

    /**
     * Call this when you want to disconnect the device.
     * Releases the interface, closes the connection and resets both to null.
     */
    public void release() {
        EmrLog.logInfo("unLockInterface: " + usbHelper.releaseInterface(connection, usbInterface));
        usbHelper.closeConnection(connection);
        connection = null;
        usbInterface = null;
    }

    public boolean isOpen() {
        return device != null && usbInterface != null && connection != null;
    }

    @Override
    public void close() {
        this.release();
    }
}
