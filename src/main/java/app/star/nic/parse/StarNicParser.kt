/*
 * Decodes a broadcast reply into a StarNicInformation. parse waits for at least 302 bytes, finds
 * the STR_BCAST marker and an RS version string, reads the struct length at marker+24 and slices
 * the struct from the marker. parseGeneral, parseConfig, parseDeviceInfo and parseNetwork then
 * each read a two-byte section offset at a fixed struct position (26, 28, 30, 32) and the
 * section's two-byte length at that offset. Each then reads the fixed-width fields that follow in
 * order, stopping at the first field whose start is not inside the declared length. Any exception
 * thrown by these reads becomes a Failure result.
 */
package app.star.nic.parse

import android.util.Range
import app.port.command.BroadcastPackets
import app.util.TextUtils
import com.starmicronics.stario10.printerinformation.StarNicInformation
import java.math.BigInteger
import galsario.util.PrinterUtilsKt.removeChar

class StarNicParser : StatusParser {
    // map given NIC information (static) to respective properties
    fun parseGeneral(info: StarNicInformation, bytes: List<Byte>) {
        // Offsets and lengths are read as signed big-endian values. For example, bytes 0x00 0x40
        // put the section at struct index 64, and its length occupies bytes 64..65.
        val nicNameOffsetAddr = bytes.toByteArray().sliceArray(26..27)
        val nicNameOffset = BigInteger(nicNameOffsetAddr).toInt()
        var offsetTmp = nicNameOffset + 2
        val nicLength = BigInteger(bytes.toByteArray().sliceArray(nicNameOffset..<offsetTmp)).toInt()

        // offsetTmp - nicNameOffset counts the bytes consumed so far, starting at 2 for the length
        // field itself. A field is read whenever its start lies inside the declared length, even
        // if it runs past it. With a length of 20, the name (2..17) and the main version (18..25)
        // are read; then 26 is not below 20, so the method returns. An early return leaves the
        // later fields untouched.
        if (nicLength > offsetTmp - nicNameOffset) {
            val nicName = bytes.toByteArray().sliceArray(offsetTmp..<offsetTmp + 16)
            info.name = removeChar(
                nicName.toString(Charsets.US_ASCII),
                0
            )
            offsetTmp += 16
        } else return

        if (nicLength > offsetTmp - nicNameOffset) {
            val firmwareVersionMain = bytes.toByteArray().sliceArray(offsetTmp..<offsetTmp + 8)
            info.firmwareVersionMain = removeChar(
                firmwareVersionMain.toString(Charsets.US_ASCII),
                0
            )
            offsetTmp += 8
        } else return

        if (nicLength > offsetTmp - nicNameOffset) {
            val firmwareVersionBoot = bytes.toByteArray().sliceArray(offsetTmp..<offsetTmp + 8)
            info.firmwareVersionBoot = removeChar(
                firmwareVersionBoot.toString(Charsets.US_ASCII),
                0
            )
            offsetTmp += 8
        } else return

        if (nicLength > offsetTmp - nicNameOffset) {
            val firmwarePldRevision = bytes.toByteArray().sliceArray(offsetTmp..<offsetTmp + 8)
            info.pldRevision = removeChar(
                firmwarePldRevision.toString(Charsets.US_ASCII),
                0
            )
            offsetTmp += 8
        } else return

        if (nicLength > offsetTmp - nicNameOffset) {
            // Two ASCII characters are parsed as an integer. Non-digit content gives null rather
            // than failing the whole parse.
            info.ipVersion = try {
                removeChar(
                    bytes.toByteArray().sliceArray(offsetTmp..<offsetTmp + 2).toString(Charsets.US_ASCII),
                    0
                ).toInt()
            }
            catch (_: NumberFormatException) {
                null
            }
            offsetTmp += 2
        } else return

        if (nicLength > offsetTmp - nicNameOffset) {
            // %02X on a Byte prints its unsigned value, so bytes 0x00 0x11 0xA2 0x33 0x44 0x55
            // become 0011A2334455 before normalizing.
            info.macAddress = bytes.toByteArray().sliceArray(offsetTmp..<offsetTmp + 6).joinToString("") { "%02X".format(it) }
            info.macAddress = TextUtils.Helpers.normalizeMacAddress(info.macAddress)
            // the MAC address field spans 10 bytes, of which the first 6 hold the address
            offsetTmp += 10
        } else return

        if (nicLength > offsetTmp - nicNameOffset) {
            // Each byte is masked with 0xFF, so a signed byte such as -64 prints as 192. For
            // example, C0 A8 01 0A gives 192.168.1.10.
            info.ipAddress = "${bytes[offsetTmp].toInt() and 0xFF}.${bytes[offsetTmp + 1].toInt() and 0xFF}.${bytes[offsetTmp + 2].toInt() and 0xFF}.${bytes[offsetTmp + 3].toInt() and 0xFF}"
            offsetTmp += 4
        } else return

        if (nicLength > offsetTmp - nicNameOffset) {
            val ipAddressProtocol = bytes.toByteArray().sliceArray(offsetTmp..<offsetTmp + 16)
            info.ipAddressProtocol = removeChar(
                ipAddressProtocol.toString(Charsets.US_ASCII),
                0
            )
            offsetTmp += 16
        } else return

        if (nicLength > offsetTmp - nicNameOffset) {
            info.subnetMask = "${bytes[offsetTmp].toInt() and 0xFF}.${bytes[offsetTmp + 1].toInt() and 0xFF}.${bytes[offsetTmp + 2].toInt() and 0xFF}.${bytes[offsetTmp + 3].toInt() and 0xFF}"
            offsetTmp += 4
        } else return

        if (nicLength > offsetTmp - nicNameOffset) {
            info.gateway = "${bytes[offsetTmp].toInt() and 0xFF}.${bytes[offsetTmp + 1].toInt() and 0xFF}.${bytes[offsetTmp + 2].toInt() and 0xFF}.${bytes[offsetTmp + 3].toInt() and 0xFF}"
        } else return
    }

    fun parseConfig(info: StarNicInformation, bytes: List<Byte>) {
        // The config section offset is in struct bytes 28..29. It uses the same
        // consumed-versus-length rule as parseGeneral.
        val nicConfigOffsetAddr = bytes.toByteArray().sliceArray(28..29)
        val nicConfigOffset = BigInteger(nicConfigOffsetAddr).toInt()
        var offsetTmp = nicConfigOffset + 2
        val configLength = BigInteger(bytes.toByteArray().sliceArray(nicConfigOffset..<offsetTmp)).toInt()

        if (configLength > offsetTmp - nicConfigOffset) {
            val configPrintSymbol = bytes.toByteArray().sliceArray(offsetTmp..<offsetTmp + 2)
            // A two-character flag: 0 maps to true, 1 to false, any other number to null, and
            // non-numeric text to null. dhcp, rarp and multiSession below use the same mapping.
            info.configPrint = try {
                when(removeChar(configPrintSymbol.toString(Charsets.US_ASCII), 0).toInt()) {
                    0 -> true
                    1 -> false
                    else -> null
                }
            }
            catch (_: NumberFormatException) {
                null
            }
            offsetTmp += 2
        } else return

        if (configLength > offsetTmp - nicConfigOffset) {
            info.configIPAddress = "${bytes[offsetTmp].toInt() and 0xFF}.${bytes[offsetTmp + 1].toInt() and 0xFF}.${bytes[offsetTmp + 2].toInt() and 0xFF}.${bytes[offsetTmp + 3].toInt() and 0xFF}"
            offsetTmp += 4
        } else return

        if (configLength > offsetTmp - nicConfigOffset) {
            info.configSubnetMask = "${bytes[offsetTmp].toInt() and 0xFF}.${bytes[offsetTmp + 1].toInt() and 0xFF}.${bytes[offsetTmp + 2].toInt() and 0xFF}.${bytes[offsetTmp + 3].toInt() and 0xFF}"
            offsetTmp += 4
        } else return

        if (configLength > offsetTmp - nicConfigOffset) {
            info.configGateway = "${bytes[offsetTmp].toInt() and 0xFF}.${bytes[offsetTmp + 1].toInt() and 0xFF}.${bytes[offsetTmp + 2].toInt() and 0xFF}.${bytes[offsetTmp + 3].toInt() and 0xFF}"
            offsetTmp += 4
        } else return

        if (configLength > offsetTmp - nicConfigOffset) {
            val dhcpSymbol = bytes.toByteArray().sliceArray(offsetTmp..<offsetTmp + 2)
            info.dhcp = try {
                when(removeChar(dhcpSymbol.toString(Charsets.US_ASCII), 0).toInt()) {
                    0 -> true
                    1 -> false
                    else -> null
                }
            }
            catch (_: NumberFormatException) {
                null
            }
            offsetTmp += 2
        } else return

        if (configLength > offsetTmp - nicConfigOffset) {
            val rarpSymbol = bytes.toByteArray().sliceArray(offsetTmp..<offsetTmp + 2)
            info.rarp = try {
                when(removeChar(rarpSymbol.toString(Charsets.US_ASCII), 0).toInt()) {
                    0 -> true
                    1 -> false
                    else -> null
                }
            }
            catch (_: NumberFormatException) {
                null
            }
            offsetTmp += 2
        } else return

        if (configLength > offsetTmp - nicConfigOffset) {
            val multiSessionSymbol = bytes.toByteArray().sliceArray(offsetTmp..<offsetTmp + 2)
            info.multiSession = try {
                when(removeChar(multiSessionSymbol.toString(Charsets.US_ASCII), 0).toInt()) {
                    0 -> true
                    1 -> false
                    else -> null
                }
            }
            catch (_: NumberFormatException) {
                null
            }
        } else return
    }

    fun parseDeviceInfo(info: StarNicInformation, bytes: List<Byte>) {
        // The device section offset comes from struct bytes 30..31. It is followed by four
        // fixed-width ASCII fields of 32, 32, 64 and 32 bytes.
        val nicDeviceOffsetAddr = bytes.toByteArray().sliceArray(30..31)
        val nicDeviceOffset = BigInteger(nicDeviceOffsetAddr).toInt()
        var offsetTmp = nicDeviceOffset + 2
        val deviceLength = BigInteger(bytes.toByteArray().sliceArray(nicDeviceOffset..<offsetTmp)).toInt()

        if (deviceLength > offsetTmp - nicDeviceOffset) {
            val deviceManufacture = bytes.toByteArray().sliceArray(offsetTmp..<offsetTmp + 32)
            // Each text field is decoded as US-ASCII and passed through removeChar with 0 before
            // it is assigned.
            info.deviceManufacture = removeChar(
                deviceManufacture.toString(Charsets.US_ASCII),
                0
            )
            offsetTmp += 32
        } else return

        if (deviceLength > offsetTmp - nicDeviceOffset) {
            val deviceCommandSet = bytes.toByteArray().sliceArray(offsetTmp..<offsetTmp + 32)
            info.deviceCommandSet = removeChar(
                deviceCommandSet.toString(Charsets.US_ASCII),
                0
            )
            offsetTmp += 32
        } else return

        if (deviceLength > offsetTmp - nicDeviceOffset) {
            val deviceModel = bytes.toByteArray().sliceArray(offsetTmp..<offsetTmp + 64)
            info.deviceModel = removeChar(
                deviceModel.toString(Charsets.US_ASCII),
                0
            )
            offsetTmp += 64
        } else return

        if (deviceLength > offsetTmp - nicDeviceOffset) {
            val deviceClass = bytes.toByteArray().sliceArray(offsetTmp..<offsetTmp + 32)
            info.deviceClass = removeChar(
                deviceClass.toString(Charsets.US_ASCII),
                0
            )
        } else return
    }

    fun parseNetwork(info: StarNicInformation, bytes: List<Byte>) {
        // The network section offset comes from struct bytes 32..33. Its fields are 64, 2, 4, 32,
        // 64 and 32 bytes wide.
        val nicNetworkOffsetAddr = bytes.toByteArray().sliceArray(32..33)
        val nicNetworkOffset = BigInteger(nicNetworkOffsetAddr).toInt()
        var offsetTmp = nicNetworkOffset + 2
        val networkLength = BigInteger(bytes.toByteArray().sliceArray(nicNetworkOffset..<offsetTmp)).toInt()

        if (networkLength > offsetTmp - nicNetworkOffset) {
            val networkHostName = bytes.toByteArray().sliceArray(offsetTmp..<offsetTmp + 64)
            info.hostName = removeChar(
                networkHostName.toString(Charsets.US_ASCII),
                0
            )
            offsetTmp += 64
        } else return

        if (networkLength > offsetTmp - nicNetworkOffset) {
            // The port is read as unsigned big-endian, so 0x23 0x8C gives 9100, and a high first
            // byte cannot make it negative.
            info.usedPort = BigInteger(1, bytes.toByteArray().sliceArray(offsetTmp..<offsetTmp + 2)).toInt()
            offsetTmp += 2
        } else return

        if (networkLength > offsetTmp - nicNetworkOffset) {
            info.usedIPAddress = "${bytes[offsetTmp].toInt() and 0xFF}.${bytes[offsetTmp + 1].toInt() and 0xFF}.${bytes[offsetTmp + 2].toInt() and 0xFF}.${bytes[offsetTmp + 3].toInt() and 0xFF}"
            offsetTmp += 4
        } else return

        if (networkLength > offsetTmp - nicNetworkOffset) {
            val deviceStatus = bytes.toByteArray().sliceArray(offsetTmp..<offsetTmp + 32)
            // It is stored as the raw 32 bytes with no decoding.
            info.deviceStatus = deviceStatus.toList()
            offsetTmp += 32
        } else return

        if (networkLength > offsetTmp - nicNetworkOffset) {
            val nameDetail = bytes.toByteArray().sliceArray(offsetTmp..<offsetTmp + 64)
            info.nameDetail = removeChar(
                nameDetail.toString(Charsets.US_ASCII),
                0
            )
            offsetTmp += 64
        } else return

        if (networkLength > offsetTmp - nicNetworkOffset) {
            val productSerialNumber = bytes.toByteArray().sliceArray(offsetTmp..<offsetTmp + 32)
            info.productSerialNumber = removeChar(
                productSerialNumber.toString(Charsets.US_ASCII),
                0
            )
        } else return
    }

    override fun getHeader(): List<Byte> = BroadcastPackets.builder.buildPacket("1.0.0")

    /**
     * parsed NIC Information object. Available after success parsing
     */
    var nicInformation: StarNicInformation? = null

    /**
     * @suppress
     */
    override fun parse(data: List<Byte>, available: Int): ParseResult {
        // Buffers shorter than 302 bytes are reported Incomplete before any search, even if the
        // marker is already present.
        val expectedStructLength = 302
        if (available < expectedStructLength) {
            return ParseResult(ParseState.Incomplete, Range(-1, -1))
        }

        // nicBytes starts at this marker, so every section offset read by the parse helpers counts
        // from here.
        // ISO-8859-1 maps each byte to one char, so the char index is the byte index.
        val headerIndex = data.toByteArray().toString(Charsets.ISO_8859_1).indexOf("STR_BCAST")
        if (headerIndex == -1) {
            return ParseResult(ParseState.Incomplete, Range(-1, -1))
        }

        // find response version
        val regex = """RS[0-9]+(\.[0-9]+)+""".toRegex()
        // The version is searched for anywhere in the buffer and needs at least one dotted part,
        // so RS1 alone keeps the result Incomplete. Later, substring(2) turns RS1.2 into 1.2.
        val responseVersion = regex.find(
            data.toByteArray().toString(Charsets.UTF_8)
        )?.value ?: return ParseResult(
            ParseState.Incomplete, Range(-1, -1)
        )

        // The two struct length bytes must have arrived before they are read.
        if (available < headerIndex + 26) return ParseResult(ParseState.Incomplete, Range(-1, -1))
        // The length is counted from the marker. A marker at 10 with a length of 300 gives an end
        // of 310, which is also the exclusive end of the reported range.
        val offsetStructNicEnd = ((headerIndex + 24)
            .let { BigInteger(data.toByteArray().sliceArray(it..<it + 2)).toInt() }
                + headerIndex)
        // Waits until the whole struct has arrived rather than parsing part of one.
        if (available < offsetStructNicEnd) return ParseResult(ParseState.Incomplete, Range(-1, -1))
        val nicBytes = data.toByteArray().sliceArray(headerIndex..<offsetStructNicEnd).toList()

        // A section offset or field that points past the struct makes a slice or index throw
        // inside the helpers. The new object is stored only after all four sections finish, so a
        // Failure keeps the previous nicInformation.
        try {
            val newNicInformation = StarNicInformation()
            newNicInformation.responseVersion = responseVersion.substring(2)
            parseGeneral(newNicInformation, nicBytes)
            parseConfig(newNicInformation, nicBytes)
            parseDeviceInfo(newNicInformation, nicBytes)
            parseNetwork(newNicInformation, nicBytes)
            nicInformation = newNicInformation
        }
        catch (e: Exception) {
            return ParseResult(ParseState.Failure, Range(-1, -1))
        }

        // Bytes before the marker fall outside the reported range.
        return ParseResult(ParseState.Success, Range(headerIndex, offsetStructNicEnd))
    }
}
