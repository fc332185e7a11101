/*
 * Connects to a USB accessory and reads and writes its data through streams built on one shared
 * file descriptor. connect finds the accessory, asks for permission, opens it and starts a
 * background receive loop. Incoming bytes go through appendReceived into a sliding buffer, and
 * readBuffered, peekData and readBlocking read from that buffer. disconnect expires the cancel
 * token to stop the loop, then closes the streams and empties the buffer.
 */
package app.lan

import android.content.Context
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.ParcelFileDescriptor
import android.util.Range
import app.discovery.UsbAccessoryDiscoveryManager
import app.port.command.CashDrawerCommands
import app.util.RestartableTimer
import app.util.SlidingBuffer
import app.util.UsbPermissionRequester
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarIO10CommunicationException
import com.starmicronics.stario10.StarIO10ErrorCode
import com.starmicronics.stario10.StarIO10IllegalHostDeviceStateException
import com.starmicronics.stario10.StarIO10NotFoundException
import com.starmicronics.stario10.log.Logger
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class UsbPort(identifier: String, val context: Context) : BaseConnection(identifier)
{
    var receiveBuffer = SlidingBuffer<Byte>(65535)
    val cancelToken = RestartableTimer()
    var accessory: UsbAccessory? = null
    var parcelFileDescriptor: ParcelFileDescriptor? = null
    var inputStream: FileInputStream? = null
    var outputStream: FileOutputStream? = null

    /**
     * Before the accessory is known, the list holds only the identifier. After that, model and
     * serial are appended only when they are non-null.
     */
    override fun getIdentifiers(): List<String>
    {
        return ArrayList<String>().apply {
            add(identifier)
            accessory?.model?.let { add(it) }
            accessory?.serial?.let { add(it) }
        }
    }

    override fun ensureReady()
    {
        if (context.getSystemService(Context.USB_SERVICE) == null)
        {
            val error = StarIO10IllegalHostDeviceStateException("USB unavailable.", StarIO10ErrorCode.UsbUnavailable)
            Logger.newLogEntry(this).log(UsbAccessoryUnavailableLog(error))
            throw error
        }
    }

    override fun connect(timeout: Int)
    {
        // A cached accessory from an earlier connect is reused; otherwise discovery looks it up by
        // identifier.
        val accessory = accessory ?: UsbAccessoryDiscoveryManager.findAccessory(identifier, context) ?: run {
            val error = StarIO10NotFoundException("Device not found.")
            Logger.newLogEntry(this).log(NotFoundLog(error))
            throw error
        }

        try
        {
            val manager = context.getSystemService(Context.USB_SERVICE) as UsbManager
            val permissionRequester = UsbPermissionRequester(context, 5000)

            if (!permissionRequester.requestPermission(accessory))
                throw StarIO10IllegalHostDeviceStateException("USB unavailable.", StarIO10ErrorCode.UsbUnavailable)

            // The input and output streams share this descriptor, and disconnect closes the
            // descriptor after both streams.
            val descriptor = manager.openAccessory(accessory) ?: throw StarIO10CommunicationException("Open failed.")
            val fileDescriptor = descriptor.fileDescriptor
            val stream = FileInputStream(fileDescriptor)
            val outStream = FileOutputStream(fileDescriptor)
            this.parcelFileDescriptor = descriptor
            this.inputStream = stream
            this.outputStream = outStream
            this.accessory = accessory

            // disconnect leaves the token expired, so it must be reset before the new loop starts,
            // or the loop would exit at once.
            cancelToken.reset()
            // Incoming data is read on a background coroutine until the token expires.
            CoroutineScope(Dispatchers.Default + SupervisorJob()).launch {
                ReceiveLoop(this@UsbPort, cancelToken, stream).run()
            }
        }
        catch(e: Exception)
        {
            // Clearing the cached accessory makes the next connect run discovery again.
            this.accessory = null
            Logger.newLogEntry(this).log { Logger.formatError(e) }
            throw e
        }
    }

    override fun writeData(data: List<Byte>, timeout: Int)
    {
        val array = data.toByteArray()
        try
        {
            // When not connected, the output stream is null and the write is skipped without
            // error. Any exception thrown by the write reaches the caller as a
            // StarIO10CommunicationException.
            this.outputStream?.write(array, 0, array.size)
        }
        catch (e: Exception)
        {
            val error = StarIO10CommunicationException("Write failed.")
            Logger.newLogEntry(this).log { Logger.formatError(error) }
            throw error
        }
    }

    override fun readBuffered(range: Range<Int>): List<Byte>
    {
        return receiveBuffer.take(range).toList()
    }

    override fun peekData(count: Int): List<Byte>
    {
        return receiveBuffer.peek(count).toList()
    }

    override fun readBlocking(size: Int): List<Byte>
    {
        val result = receiveBuffer.peek(size)
        // Advancing head past the peeked bytes consumes them, so a later peek starts after them.
        // Asking for 10 bytes when 4 are buffered returns and consumes 4.
        receiveBuffer.head += result.size
        return result.toList()
    }

    override fun disconnect()
    {
        // This is set first so the receive loop stops before the streams it reads from are closed.
        cancelToken.expired = true

        if(Build.VERSION.SDK_INT <= 28)
            // On API level 28 and below, a cash-drawer command sequence is written before closing,
            // and any failure is ignored.
            try{ writeData(CashDrawerCommands.codes.getSequence(), 0) }catch(_: Exception){}

        inputStream?.close()
        outputStream?.close()
        parcelFileDescriptor?.close()
        parcelFileDescriptor = null
        inputStream = null
        outputStream = null
        // Clearing the buffer keeps bytes from this session out of the next connection. The
        // accessory stays cached for a later connect.
        receiveBuffer.clear()
    }

    override fun getInterfaceType(): InterfaceType
    {
        return InterfaceType.Usb
    }

    fun appendReceived(data: ByteArray)
    {
        // These bytes are what the read methods return, in arrival order.
        receiveBuffer.addAll(data.toList())
        Logger.newLogEntry(this).log { Logger.formatReceived(data.toList()) }
    }
}
