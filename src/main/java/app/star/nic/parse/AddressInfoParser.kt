/*
 * Scans a received byte buffer for a fixed seven-byte prefix, then for a payload ended by LF and
 * NUL. It splits the payload on commas and maps each entry that starts with a typeKeys prefix to
 * its ConnectionType. parse stores this map in values and reports the consumed span. getAddress
 * reads that map and throws until a parse has succeeded.
 */
package app.star.nic.parse

import android.util.Range
import app.port.command.ImageCommands
import app.util.TextUtils

class AddressInfoParser : StatusParser {
    companion object {
        val typeKeys: Map<String, ConnectionType> = mapOf(
            "BtAdS=" to ConnectionType.BluetoothAddress,
            "LaNmA=" to ConnectionType.MacAddress,
            "UsSrN=" to ConnectionType.UsbSerialNumber,
        )
    }

    override fun getHeader(): List<Byte> = ImageCommands.codes.sequence

    /**
     * address map. available after success parsing
     */
    var values: Map<ConnectionType, String?>? = null

    /**
     * get connection address of [type]
     */
    fun getAddress(type: ConnectionType): String? {
        // A later Incomplete parse does not clear values, so the map from the previous success
        // stays readable.
        val values = values ?: throw IllegalStateException("Parse is not succeeded.")
        // A type that is absent and a type whose address failed the format check both return null.
        if (!values.containsKey(type))
            return null
        return values[type]
    }

    /**
     * @suppress
     */
    override fun parse(data: List<Byte>, available: Int): ParseResult {
        // Fewer than nine bytes cannot hold the seven-byte prefix plus the LF and NUL terminator.
        if (available < 9) {
            return ParseResult(ParseState.Incomplete, Range(-1, -1))
        }

        var start = -1
        var end = -1
        var connectionNic: String? = null

        // The last start checked is available - 9. If a prefix has no terminator yet, the scan
        // moves on to later positions. An LF right after the prefix gives an empty payload.
        for (i in 0 .. available - 9) {
            if (data[i] == 0x1B.toByte() &&
                data[i + 1] == 0x1D.toByte() &&
                data[i + 2] == 0x29.toByte() &&
                data[i + 3] == 0x49.toByte() &&
                data[i + 4] == 0x01.toByte() &&
                data[i + 5] == 0x00.toByte() &&
                data[i + 6] == 0x31.toByte()
            ) {
                start = i + 7
                for (j in i + 7 ..< available) {
                    if (data[j - 1] == 0x0A.toByte() && data[j] == 0x00.toByte()) {
                        // end is the last payload byte before LF. For example, a prefix at 0, "ab"
                        // at 7..8, LF at 9 and NUL at 10 give an end of 8 and a consumed Range(0,
                        // 11), header through NUL.
                        end = j - 2
                        connectionNic = data.toByteArray().sliceArray(start ..< end + 1).toString(Charsets.UTF_8)
                        break
                    }
                }
            }

            if (connectionNic != null) {
                break
            }
        }

        if (connectionNic == null) {
            return ParseResult(ParseState.Incomplete, Range(-1, -1))
        }

        val map = mutableMapOf<ConnectionType, String?>()

        // A duplicate type overwrites the earlier entry. Entries that match no key are dropped, so
        // an empty payload yields an empty map.
        connectionNic.split(',').forEach {
            for ((key, type) in typeKeys) {
                if (it.startsWith(key)) {
                    var value: String? = it.substring(key.length)

                    if (type == ConnectionType.MacAddress || type == ConnectionType.BluetoothAddress) {
                        // Six hex pairs, with an optional colon or dash after each of the first
                        // five, e.g. 00:11:22:33:44:55 or 001122334455. Anything else is stored as
                        // null. USB serial numbers skip this check.
                        value = if (value?.matches("""^([0-9A-Fa-f]{2}[:-]?){5}[0-9A-Fa-f]{2}$""".toRegex()) == true) {
                            TextUtils.Helpers.normalizeMacAddress(value)
                        }
                        else
                            null
                    }
                    map[type] = value
                    break
                }
            }
        }
        values = map
        return ParseResult(ParseState.Success, Range(start - 7, end + 3))
    }
}
