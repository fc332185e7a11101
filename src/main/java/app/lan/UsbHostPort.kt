/*
 * Drives a device connection over Android USB host mode. connect finds the device through
 * discovery when none is remembered, obtains permission, checks for IN and OUT endpoints, then
 * opens the device and claims interface 0. writeData sends bulk transfers to the OUT endpoint.
 * Each read method first calls fillBuffer, which pulls IN data into a sliding buffer that the read
 * methods then consume or inspect. Reading or writing before connect, or after disconnect, throws
 * IllegalStateException.
 */
package app.lan

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager
import android.util.Range
import app.discovery.UsbDeviceDiscoveryManager
import galsario.util.PrinterUtilsKt.getEndpointIn
import galsario.util.PrinterUtilsKt.getEndpointOut
import app.util.SlidingBuffer
import app.util.UsbPermissionRequester
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarIO10CommunicationException
import com.starmicronics.stario10.StarIO10ErrorCode
import com.starmicronics.stario10.StarIO10IllegalHostDeviceStateException
import com.starmicronics.stario10.StarIO10NotFoundException
import com.starmicronics.stario10.log.Logger

class UsbHostPort(
    identifier: String,
    val context: Context,
) : BaseConnection(identifier) {

    /**
     * Set only at the end of a successful connect and cleared on failure or disconnect; a
     * remembered device lets connect skip discovery.
     */
    var device: UsbDevice? = null
        private set
    private var connection: UsbDeviceConnection? = null

    /**
     * Bytes received but not yet consumed: fillBuffer appends, readBlocking and readBuffered move
     * past what they return, and peekData leaves them in place.
     */
    private val readBuffer = SlidingBuffer<Byte>(65535)

    override fun getInterfaceType(): InterfaceType =
        InterfaceType.Usb

    override fun connect(timeout: Int) {
        var target = device

        if (target == null) {
            try {
                target = UsbDeviceDiscoveryManager.findDevice(identifier, context)
                if (target == null) {
                    val e = StarIO10NotFoundException("Device not found.")
                    Logger.newLogEntry(this).log(NotFoundErrorLog(e))
                    throw e
                }
            } catch (e: SecurityException) {
                throw StarIO10IllegalHostDeviceStateException("USB unavailable.", StarIO10ErrorCode.UsbUnavailable)
            }
        }

        try {
            val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager

            // A refused permission ends connect with UsbUnavailable before the device is opened.
            UsbPermissionRequester(context, 5000).requestPermission(target).also {
                if (!it) {
                    throw StarIO10IllegalHostDeviceStateException(
                        "USB unavailable.",
                        StarIO10ErrorCode.UsbUnavailable
                    )
                }
            }

            // Both endpoints must exist before opening; the results are discarded here and looked
            // up again on each transfer.
            getEndpointIn(target) ?: throw StarIO10CommunicationException("Open failed.")
            getEndpointOut(target) ?: throw StarIO10CommunicationException("Open failed.")

            val connection = usbManager.openDevice(target) ?: throw StarIO10CommunicationException("Open failed.")
            connection.claimInterface(target.getInterface(0), true).also {
                if (!it) {
                    // The connection is not stored yet, so it is closed here.
                    connection.close()
                    throw StarIO10CommunicationException("Open failed.")
                }
            }

            this.connection = connection
            device = target
        } catch (e: Exception) {
            // Clearing device makes the next connect run discovery again; the original exception
            // is rethrown after logging.
            device = null
            Logger.newLogEntry(this).log { Logger.formatError(e) }
            throw e
        }
    }

    override fun disconnect() {
        // Release and close run only while a device is remembered; fields and buffer are reset
        // either way, so old bytes are not served after reconnecting.
        device?.let {
            connection?.releaseInterface(it.getInterface(0))
            connection?.close()
        }

        device = null
        connection = null
        readBuffer.clear()
    }

    // Sends in blocks of at most 16384 bytes; each transfer gets the time left, but never less than 25 ms.
    override fun writeData(data: List<Byte>, timeout: Int) {
        val startTime = System.currentTimeMillis()
        val size = data.size
        var index = 0

        val device = this.device ?: throw IllegalStateException()
        val connection = this.connection ?: throw IllegalStateException()

        while (index < size) {
            // For 40000 bytes the blocks are 16384, 16384 and 7232, if each transfer sends its
            // whole block.
            val blockSize = if (16384 < size - index) 16384 else size - index

            // With a 1000 ms timeout and 980 ms already spent, remain is 20 and is raised to 25.
            var remain = timeout - if (0L <= startTime) (System.currentTimeMillis() - startTime).toInt() else 0
            if (remain < 25) {
                remain = 25
            }

            val pack = data.subList(index, index + blockSize).toByteArray()
            val transmittedDataSize = connection.bulkTransfer(getEndpointOut(device), pack, blockSize, remain)
            if (transmittedDataSize < 0) {
                val exception = StarIO10CommunicationException("Write failed.")
                Logger.newLogEntry(this).log { Logger.formatError(exception) }
                throw exception
            }

            Logger.newLogEntry(this).log {
                Logger.formatWrite(data.subList(index, index + transmittedDataSize))
            }

            // Advancing by the count actually sent makes a short transfer resume at the first
            // unsent byte.
            index += transmittedDataSize
        }
    }

    override fun readBlocking(size: Int): List<Byte> {
        // Returns at most size bytes; if fillBuffer got fewer, the shorter list is returned and
        // head moves only by that many.
        fillBuffer(size)
        val result = readBuffer.peek(size)
        readBuffer.head += result.size

        return result.toList()
    }

    override fun getIdentifiers(): List<String> {
        val result = ArrayList<String>()

        // The identifier comes first; the serial number is added only with the device name, so
        // before connect the list holds just the identifier.
        result.add(identifier)

        val name: String? = device?.deviceName
        val serialNumber: String? = device?.serialNumber

        if (name != null) {
            result.add(name)

            if (serialNumber != null) {
                result.add(serialNumber)
            }
        }

        return result
    }

    override fun readBuffered(range: Range<Int>): List<Byte> {
        fillBuffer(range.upper)

        // Takes the range, consuming it as the other ports do.
        return readBuffer.take(range).toList()
    }

    override fun peekData(size: Int): List<Byte> {
        fillBuffer(size)
        return readBuffer.peek(size).toList()
    }

    override fun ensureReady() {
        // Only the presence of the USB system service is checked, not any device or permission.
        if (context.getSystemService(Context.USB_SERVICE) == null) {
            val e = StarIO10IllegalHostDeviceStateException("USB unavailable.", StarIO10ErrorCode.UsbUnavailable)
            Logger.newLogEntry(this).log(HostStateFaultLog(e))
            throw e
        }
    }

    // Reads the missing bytes (64 to 10240 per request) from the IN endpoint, with up to two attempts.
    private fun fillBuffer(size: Int) {
        if (readBuffer.available() < size) {
            var bufferSize = size - readBuffer.available()

            // Needing 10 more bytes requests 64; needing 20000 requests 10240, so one call can
            // still leave the buffer short of size.
            if (bufferSize < 64) {
                bufferSize = 64
            } else if (10240 < bufferSize) {
                bufferSize = 10240
            }

            val buffer = ByteArray(bufferSize)

            val device = this.device ?: throw IllegalStateException()
            val connection = this.connection ?: throw IllegalStateException()

            for (i in 0 ..< 2) {
                // Each attempt waits up to 25 ms and the loop stops at the first one returning
                // data; if both return nothing, the buffer is unchanged and no error is raised.
                val byteCount = connection.bulkTransfer(getEndpointIn(device), buffer, bufferSize, 25)

                if (byteCount > 0) {
                    val receivedData = buffer.slice(0 ..< byteCount)
                    readBuffer.addAll(receivedData)
                    Logger.newLogEntry(this).log { Logger.formatReceived(receivedData) }
                    break
                }
            }
        }
    }
}
