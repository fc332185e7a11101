/*
 * Copies bytes from an input stream into a UsbPort on the IO dispatcher until the session timer
 * reports expiry, so each chunk read is passed on as soon as it arrives.
 */
package app.lan

import app.util.RestartableTimer
import java.io.FileInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class ReceiveLoop(
    private val receiver: UsbPort,
    private val session: RestartableTimer,
    private val stream: FileInputStream,
) {
    // Polls the accessory stream every 10 ms until the session has expired; read errors are ignored.
    suspend fun run() {
        withContext(Dispatchers.IO) {
            while (!session.expired) {
                try {
                    val buf = ByteArray(1024)
                    val len = stream.read(buf, 0, buf.size)
                    // A negative length marks end of stream; nothing is appended and polling
                    // continues.
                    if (len >= 0) {
                        val chunk = buf.sliceArray(0 ..< len)
                        receiver.appendReceived(chunk)
                    }
                } catch (_: Exception) {
                }
                delay(10)
            }
        }
    }
}
