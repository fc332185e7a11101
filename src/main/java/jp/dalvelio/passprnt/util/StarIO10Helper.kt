/*
 * Offers two static helpers: one maps a device name to an identifier string, the other reports
 * whether a GalsaRio printer can be opened and closed, blocking the calling thread until both
 * finish.
 */
package jp.dalvelio.passprnt.util

import android.os.Build
import com.starmicronics.stario10.GalsaRio
import kotlinx.coroutines.runBlocking

class StarIO10Helper {
    companion object {
        fun parseSerialNumber(deviceName: String): String {
            if (!deviceName.contains("/dev/bus/usb/")) {
                // A plain name of 8 to 16 letters or digits, e.g. ABCD1234, becomes SN:ABCD1234;
                // any other name returns 1.
                if (deviceName.matches("^[0-9a-zA-Z]{8,16}$".toRegex())) {
                    return "SN:$deviceName";
                } else {
                    return "1"
                }
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    return ""
                }
                // Convert USB device naming convention to actual connection port number.
                // e.g. /dev/bus/usb/002/002 > 2-2
                val startPath = deviceName.substring(13)
                val path = startPath.split("/")
                // Leading zeros are stripped, so 002 becomes 2, while an all-zero segment becomes
                // empty.
                val bus = path[0].replace("^0+".toRegex(), "")
                val port = path[1].replace("^0+".toRegex(), "")

                return "$bus-$port"
            }
        }

        fun canOpenClose(printer: GalsaRio): Boolean {
            var result = false
            // Any exception from open or close yields false, and if open throws, close is never
            // attempted.
            runBlocking {
                try {
                    printer.openAsync().await()
                    printer.closeAsync().await()
                    result = true
                } catch (e: Exception) {
                    result = false
                }
            }
            return result
        } // canOpenClose
    }
}
