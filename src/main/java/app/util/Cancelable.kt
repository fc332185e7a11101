package app.util

import com.starmicronics.stario10.StarIO10InvalidOperationException
import com.starmicronics.stario10.StarIO10UnknownException
import com.starmicronics.stario10.log.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Starts operation in an async scope and provides a cancel operation.
 */
abstract class Cancelable {

    @Volatile protected var started = false
    var delayMillis = -1
    private val job = SupervisorJob()

    protected val scope = CoroutineScope(Dispatchers.Default + job)
    private val lock = Object()
    private val state = RestartableTimer()

    protected abstract fun onStart()
    protected abstract suspend fun runOperation(timer: RestartableTimer)

    /**
     * This is true only while an operation marked expired has not yet returned.
     */
    val isRunning get() = started && state.expired

    /**
     * Starts the operation in the coroutine scope.
     * A cancelled operation that is still running is awaited for up to 10 seconds.
     */
    fun startOperation() {
        // The lock is held while waiting, so a concurrent cancel() blocks until this returns or
        // throws.
        synchronized(lock) {
            val startTime = System.currentTimeMillis()

            // Check every 10 milliseconds until the timeout is reached.
            while (isRunning) {
                val maxProcessTimeMillis = 10000L

                val processedTimeMillis =
                    if (startTime >= 0) System.currentTimeMillis() - startTime else 0L

                if (maxProcessTimeMillis <= processedTimeMillis) {
                    StarIO10UnknownException("Unknown error.").let {
                        Logger.newLogEntry(this).log(ExceptionLogProvider(it))
                        throw it
                    }
                }

                Thread.sleep(10)
            }

            // This is reached with started set only if the running operation is not expired.
            if (started) {
                StarIO10InvalidOperationException("Already started.").let {
                    Logger.newLogEntry(this).log { Logger.formatError(it) }
                    throw it
                }
            }

            // onStart runs before started is set, so if it throws, startOperation can be called
            // again.
            onStart()

            started = true
            val state = this.state
            state.reset()

            // The default of -1 schedules no FlagSetterTask.
            if (delayMillis >= 0) {
                state.timer.schedule(FlagSetterTask(state), delayMillis.toLong())
            }

            scope.launch {
                // started is cleared when runOperation returns or throws. SupervisorJob keeps the
                // scope usable if one launch fails.
                try {
                    runOperation(state)
                } finally {
                    started = false
                }
            }
        }
    }

    /**
     * Marks the current operation as cancelled.
     */
    fun cancel() {
        synchronized(lock) {
            // This only sets the flag, so runOperation has to watch its timer to stop early.
            state.expired = true
        }
    }

}
