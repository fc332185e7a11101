/*
 * Polls a socket on the IO dispatcher until the cancel token expires, handing each chunk of bytes
 * it reads to the port's onReceive.
 */
package app.lan

import app.util.RestartableTimer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.Socket

class StartReceivingCoroutine(private val port: LanPort, private val cancelToken: RestartableTimer, private val socket: Socket)
{
    /**
     * The scope is created here with its own SupervisorJob, so the loop is not tied to the
     * caller's coroutine.
     */
    fun launch() = CoroutineScope(Dispatchers.Default + SupervisorJob()).launch { startReceiving() }

    suspend fun startReceiving()
    {
        withContext(Dispatchers.IO)
        {
            while (true)
            {
                // Expiry is checked only between reads, so a read that is still blocked delays the
                // exit.
                if (cancelToken.expired) return@withContext
                try
                {
                    val buffer = ByteArray(1024)
                    val read = socket.getInputStream().read(buffer, 0, buffer.size)
                    // A read of 37 bytes passes a 37-byte slice; a -1 end-of-stream result passes
                    // nothing, and the loop retries after the delay.
                    if (read >= 0) port.onReceive(buffer.sliceArray(0 until read))
                }
                catch (_: Exception) { }

                delay(10)
            }
        }
    }
}
