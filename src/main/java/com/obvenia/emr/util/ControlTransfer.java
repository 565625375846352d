package com.obvenia.emr.util;

import android.hardware.usb.UsbDeviceConnection;

import com.obvenia.emr.usb.UsbCommand;

import java.io.IOException;
import java.util.Arrays;

/**
 * Control Transfer Helper
 */
public class ControlTransfer {

    /**
     * Sends the command as a HID class control request.
     * For a read command the filled data buffer is returned, for a write command null; a failed
     * transfer throws an IOException.
     */
    public static byte[] sendControl(UsbDeviceConnection connection, UsbCommand command) throws IOException {
        // Index is always 0 and the timeout 1000 ms.
        byte[] result = null;

        EmrLog.logDebug("" + command);

        /*
         * #1 requestType Bitmap code- For Get Report:↓1010 0001 For Set Report:↓0010 0001
         * 7: 0(Hosttodevice)/1(Devicetohost) ;
         * 65: 01(class)/10(vendor)/11(reserved) ;
         * 43210:00000(reserved)/00001(interface)/00010(endpoint)/00011(other);
         * #2 request 0x09 for Host to device/ 0x01 for Device to host
         * #3 value
         * #4 index
         * #5 array byte-buffer
         * #6 length
         * #7 timeout
         */
        int ret = connection.controlTransfer(command.requestType(), command.request(), command.getValue(),
                0, command.getData(), command.getLength(), 1000);
        if (ret < 0) {
            throw new IOException("SendControl error! return: " + ret);
        }

        if (!command.isOut()) {
            EmrLog.logDebug("[IN] " + Arrays.toString(command.getData()));
            // Returns the command's own array, not a copy.
            result = command.getData();
        }
        return result;
    }
}
