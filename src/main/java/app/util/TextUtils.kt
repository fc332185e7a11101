package app.util

import java.util.Locale

class TextUtils {

    companion object Helpers {

        fun normalizeMacAddress(address: String?): String {
            // A null address gives an empty string. Input that does not match the pattern is
            // returned unchanged and not uppercased.
            if (address == null) return ""

            var macAddress = address

            //Bluetooth address is viewed as 00:01:02:03:04:05 so remove ":" and normalize it such as 0001ABCD0000.
            val pattern = "^([0-9A-Fa-f]{2}[:-]?){5}[0-9A-Fa-f]{2}$"

            // Separators may be ':', '-' or none, and may be mixed: "00:1a-2B3c:4d:5e" gives
            // "001A2B3C4D5E".
            if (Regex(pattern).matches(macAddress)) {
                macAddress = macAddress.replace(":", "")
                macAddress = macAddress.replace("-", "")
                // Locale.ROOT keeps the result independent of the device locale.
                macAddress = macAddress.uppercase(Locale.ROOT)
            }

            return macAddress
        }

        /**
         * Replaces every newline separator in a string by the given string.
         * Many operating systems use different newline separators compared to other operating systems.
         *
         * @param input The string whose separators get replaced.
         * @param newValue Symbols that replace the separators.
         */
        fun replaceNewlines(input: String, newValue: String): String {
            // "\r\n" goes first so that one CRLF becomes one newValue rather than two.
            val separators = arrayOf("\r\n", "\n", "\r")

            var result = input
            separators.forEach {
                result = result.replace(it, newValue)
            }

            return result
        }


    }


}
