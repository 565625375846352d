/*
 * Reads and writes an on/off setting on a USB device picked by vendor id 3793 and
 * ProductIds.productIdRange. Each public call finds the device, opens a fresh UsbSession, sends
 * HID control commands on value 0x0301 and releases the session before returning. findUsbDevice
 * must run before UsbContext.getInstance().getUsbManager(), since it is what calls
 * UsbContext.init, and both public methods keep that order. Failures are logged and reported as
 * false.
 */
package com.obvenia.emr;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.obvenia.emr.config.ProductIds;
import com.obvenia.emr.usb.UsbCommand;
import com.obvenia.emr.usb.UsbSession;
import com.obvenia.emr.util.EmrLog;
import com.obvenia.emr.util.HexUtil;
import com.obvenia.emr.util.UsbContext;
import com.obvenia.emr.util.UsbDevices;

import java.util.List;

public class EmrAntiLeakage {
    /**
     * Eager singleton: the private constructor allows no other instances, and the class holds no
     * other state.
     */
    public static final EmrAntiLeakage instance = new EmrAntiLeakage();

    private EmrAntiLeakage() {
    }


    //----------------------------------------------------------------------------
    // private methods
    // get current anti-leakage state
    private static boolean readAntiLeakageState(UsbSession usbSession) {
        boolean state = false;
        byte[] result;

        UsbCommand command = UsbCommand.createRead(0x0301, 8);
        EmrLog.logInfo("send command to get whether anti-leakage enabled: " +
                command.toString());
        result = usbSession.sendCommand(command);
        EmrLog.logInfo("result: " + HexUtil.toHexString(result));
        // A failed transfer comes back as an empty array, so it reads as disabled, the same as a
        // device that reports off.
        if (result == null || result.length < 8) {
            return false;
        } else {
            // For example, bytes 6 and 7 of 0x01 0x01 give true, while 0x01 0x00 gives false.
            if (result[6] == 0x01 && result[7] == 0x01) {
                state = true;
            }
        }
        return state;
    }

    // set anti-leakage state
    private static boolean sendAntiLeakageState(UsbSession usbSession, boolean enable) {
        byte[] result;
        // Four fixed bytes are followed by the flag repeated four times: true sends 01 F4 F3 F0 01
        // 01 01 01, and false ends in four 00 bytes.
        byte data[] = new byte[]{0x01, (byte) 0xF4, (byte) 0xF3, (byte) 0xF0,
                (byte) (enable ? 0x01 : 0x00), (byte) (enable ? 0x01 : 0x00), (byte) (enable ? 0x01 : 0x00), (byte) (enable ? 0x01 : 0x00)};
        UsbCommand command = UsbCommand.createWrite(0x0301, data);
        EmrLog.logInfo("send command to set anti-leakage enable: " + enable + ", packet: "
                + command.toString());
        result = usbSession.sendCommand(command);
        EmrLog.logInfo("result: " + HexUtil.toHexString(result));
        // A write that went through returns null; a failed transfer returns an empty array.
        return result == null;
    }


    //----------------------------------------------------------------------------
    // public methods
    public boolean isAntiLeakageEnabled(Context context) {
        // False also covers a missing device or a failed open, so callers cannot tell "off" from
        // "unreachable".
        UsbDevice usbDevice = findUsbDevice(context);
        if (usbDevice != null) {
            UsbSession usbSession = new UsbSession(UsbContext.getInstance().getUsbManager(), usbDevice);
            if (usbSession.open()) {
                boolean result = readAntiLeakageState(usbSession);
                usbSession.release();
                return result;
            } else {
                EmrLog.logError("connecting to UsbDevice failed" +
                        "(isAntiLeakageEnabled).");
            }
        } else {
            EmrLog.logError("cannot find UsbDevice(isAntiLeakageEnabled).");
        }
        return false;
    }

    /**
     * Returns true when the session opened and the write went through.
     */
    public boolean setAntiLeakageEnable(Context context, boolean enable) {
        UsbDevice usbDevice = findUsbDevice(context);
        if (usbDevice != null) {
            UsbSession usbSession = new UsbSession(UsbContext.getInstance().getUsbManager(), usbDevice);
            if (usbSession.open()) {
                boolean result = sendAntiLeakageState(usbSession, enable);
                /* Read back the state; the results are only logged. */
                readAntiLeakageState(usbSession);
                readAntiLeakageState(usbSession);
                // Released only after both read-backs, which reuse the open session.
                usbSession.release();
                return result;
            } else {
                EmrLog.logError("connecting to UsbDevice failed" +
                        "(setAntiLeakageEnable).");
            }
        } else {
            EmrLog.logError("cannot find UsbDevice(setAntiLeakageEnable).");
        }
        return false;
    }

    // get connected device
    public UsbDevice findUsbDevice(Context context) {
        // UsbContext fetches the UsbManager only while it has none, so a Context passed on a later
        // call changes nothing.
        UsbContext.getInstance().init(context);

        UsbManager usbManager = UsbContext.getInstance().getUsbManager();
        List<UsbDevice> usbDeviceList = UsbDevices.listDevices(usbManager);
        // Returns the first match. The list comes from a HashMap, so with several matching devices
        // which one wins is not fixed.
        for (UsbDevice usbDevice : usbDeviceList) {
            if (UsbDevices.matchesDevice(usbDevice, 3793, ProductIds.productIdRange)) {
                return usbDevice;
            }
        }
        return null;
    }
}
