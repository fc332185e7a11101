/*
 * Keeps one process-wide pool of connections and hands them out through an opener that serializes
 * access with a coroutine mutex polled from blocking code. openPort waits for the mutex, then
 * reuses the pooled connection that matches the type and identifier, or creates one and adds it to
 * the pool. It refuses a connection that is already open, opens the chosen one with the time left
 * and only then unlocks. An open that throws an exception drops the connection from the pool.
 */
package app.port;

import android.content.Context;

import app.lan.Connection;
import app.lan.ConnectionFactory;

import com.starmicronics.stario10.InterfaceType;
import com.starmicronics.stario10.StarIO10InUseException;
import com.starmicronics.stario10.log.Logger;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

public final class PortPool {
    public final static PortOpener opener = new PortOpener();
    /**
     * Shared pool, looked up by interface type and identifier; openPort reads and changes it only
     * while holding lock.
     */
    public final static List<Connection> ports = new ArrayList<Connection>();
    public final static Mutex lock = MutexKt.Mutex(false);


    public static final class PortOpener {
        // Polls the shared lock until it is taken or the timeout runs out; the port is opened while the lock is held.
        public Connection openPort(InterfaceType interfaceType, String identifier, int timeout, Context context) {
            try {
                Connection connection;

                long startTime = System.currentTimeMillis();
                while (true) {
                    // tryLock does not suspend, so a plain thread can poll it instead of calling
                    // the suspending lock.
                    if (lock.tryLock(null)) {
                        try {
                            connection = null;
                            for (Connection element : ports) {
                                if (element.matchesInterface(interfaceType, identifier)) {
                                    connection = element;
                                    break;
                                }
                            }

                            if (connection == null) {
                                connection = ConnectionFactory.Companion.create(interfaceType, identifier, context);
                                ports.add(connection);
                            }

                            // An open pooled connection counts as in use; the throw reaches the
                            // catch below, which releases the lock.
                            if (connection.isOpen()) {
                                StarIO10InUseException error = new StarIO10InUseException("The device is in use by another process.");
                                Logger.Companion.newLogEntry(this).log(() -> Logger.Companion.formatError(error));
                                throw error;
                            }
                            // Leaves the loop still holding the lock; only the finally after open
                            // releases it.
                            break;
                        } catch (Throwable error) {
                            lock.unlock(null);
                            throw error;
                        }
                    } else {
                        long now = System.currentTimeMillis();
                        // Elapsed milliseconds are compared with timeout: with timeout 1000, 1005
                        // ms spent polling throws, while 995 ms sleeps and retries.
                        if (timeout < (startTime >= 0L ? now - startTime : 0L)) {
                            StarIO10InUseException error = new StarIO10InUseException("The device is in use by another process.");
                            Logger.Companion.newLogEntry(this).log(() -> Logger.Companion.formatError(error));
                            throw error;
                        }

                        Thread.sleep(10);
                    }
                }

                try {
                    long now = System.currentTimeMillis();
                    // With timeout 1000 and 40 ms spent waiting, open gets 960.
                    int elapsedTime = (int) (startTime >= 0L ? now - startTime : 0L);

                    connection.open(timeout - elapsedTime);
                } catch (Exception error) {
                    // Runs before the finally, so the pool is changed while the lock is still
                    // held.
                    releasePort(connection);
                    throw error;
                } finally {
                    lock.unlock(null);
                }

                return connection;
            } catch (Throwable error) {
                throw rethrow(error);
            }
        }

        public void releasePort(Connection port) {
            ports.remove(port);
        }

        // Lets checked exceptions pass through undeclared, as Kotlin code does.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
